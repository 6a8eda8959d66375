/*
 * Renders a question's sub questions as a table of rows built in code and writes the respondent's
 * input straight into the app-wide surveyList held by TmsSurveyApp. Each row holds a serial-number
 * cell, a text box or bold label, and a tick box or blank cell. The question and respondent id are
 * read from the fragment arguments in onCreate, so they must be set before onViewCreated builds
 * the rows. Typing replaces the sub question's stored answer, ticking adds or removes an answer
 * for its first option, and the skip menu item removes this respondent's answers for the question.
 * Page navigation goes through the host activity when it implements OnViewPagerActionListener.
 */
package com.cyrivex.tmssurvey.fragments

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.TmsSurveyApp
import com.cyrivex.tmssurvey.models.AnswerDto
import com.cyrivex.tmssurvey.models.Question
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.AnswerUtility
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible
import kotlinx.android.synthetic.main.fragment_question_seventeen_point_one_v2.view.*

/**
 * Shows the sub questions of a question as rows, each with a text box or a tick box.
 */
class QuestionSeventeenPointOneFragmentV2 : Fragment() {
    // Nullable, but generateOptionView throws NullPointerException if it or its sub question list
    // is null, so the arguments must carry a question.
    private var question: Question? = null
    // Stays 0 when no argument is given; it tags every answer written here and filters the answers
    // removed on skip.
    private var respondentId: Int = 0
    // Set only when the host implements the interface; otherwise the next, previous and skip
    // navigation calls do nothing.
    private var onViewPagerActionListener: OnViewPagerActionListener? = null

    companion object {
        /**
         * Argument key for the Parcelable question; the respondent id is read with the literal key
         * "KEY_RESPONDENT_ID" instead.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the skip item never appears.
        setHasOptionsMenu(true)
        question = arguments?.getParcelable(KEY_QUESTION)
        // getInt already returns 0 for a missing key, so the elvis only covers a null arguments
        // bundle.
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_question_seventeen_point_one_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.tvQuestionHeader.text = question?.questionCategory
        view.tvQuestionText.text = String.format("%s. %s", question?.questionNumber, question?.title)
        // The sub header can arrive as the text "null" as well as a real null, and both hide the
        // view.
        if (question?.subHeader == null || question?.subHeader == "null") {
            view.tvSubHeader.setGone(true)
        } else {
            view.tvSubHeader.setVisible(true)
            view.tvSubHeader.text = this.question?.subHeader
        }
        // Cell colours are read through getView(), which is already set when onViewCreated runs,
        // so rows can be built here.
        generateOptionView(view)
        view.btnNext.setOnClickListener {
            var count = 0
            // Counts every stored entry whose principalQuestionId equals this question's id,
            // whatever its respondentId. The cast throws if the application is not a TmsSurveyApp.
            for (myDto in (activity?.application as TmsSurveyApp).surveyList) {
                if (myDto.principalQuestionId == question?.id) {
                    count++
                }
            }
            // Any stored answer lets the pager advance; with none, a dialog asks for an answer or
            // a skip and the page stays.
            if (count > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {
                AlertDialog.Builder(activity ?: throw NullPointerException())
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create()
                    .show()
            }
        }
        view.btnPrevious.setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // menu_set_1 supplies the action_skip item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        if (item.itemId == R.id.action_skip) {
            // Only the skip item gets a dialog; every item still returns the superclass result,
            // whatever the user picks.
            AlertDialog.Builder(context ?: throw NullPointerException())
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes") { dialog, _ ->
                    val iterator = (activity?.application as TmsSurveyApp).surveyList.iterator()

                    // Removing through the iterator lets entries be deleted while walking the
                    // list, which a for-each loop with list removal would not allow.
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        // Both ids must match, so entries for other respondents or other questions
                        // are kept.
                        if (next.respondentId == respondentId && next.principalQuestionId == question?.id) {
                            iterator.remove()
                        }
                    }
                    // Advances after clearing even when nothing was removed.
                    onViewPagerActionListener?.onNextClicked()
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()

        }
        return super.onOptionsItemSelected(item)
    }

    private fun generateOptionView(root: View) {
        val dimen2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dimen1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dimen8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        // Only level-1 sub questions take a number. For example, levels 1, 2, 2, 1 show 1, blank,
        // blank, 2.
        var sNo = 0
        // Throws if the question or its list is null; an empty list adds no rows.
        for (subQuestionIndex in 0 until (question?.subQuestionList?.size ?: throw NullPointerException())) {
            val subQuestion = question?.subQuestionList?.get(subQuestionIndex) ?: throw NullPointerException()
            val llQuestion = LinearLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                orientation = LinearLayout.HORIZONTAL
                // The cell weights 12, 73 and 15 add up to this 100, with zero widths, so the
                // cells take 12%, 73% and 15% of the row. The row's black background shows through
                // the 1dp and 2dp cell margins as grid lines.
                weightSum = 100f
                setBackgroundColor(ContextCompat.getColor(context ?: throw NullPointerException(), android.R.color.black))
            }
            if (subQuestion.level == 1) {
                sNo++
                llQuestion.addView(
                    TextView(context ?: throw NullPointerException()).apply {
                        layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f).apply {
                            topMargin = dimen1dp
                            marginStart = dimen2dp
                            marginEnd = dimen1dp
                            bottomMargin = dimen1dp
                        }
                        text = String.format("%d", sNo)
                        setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                        setBackgroundColor(getBackgroundColor())
                        gravity = Gravity.CENTER
                        setTextColor(Color.parseColor("#212121"))
                        setTypeface(null, Typeface.BOLD)
                    }
                )
            } else {
                // A blank cell of the same weight keeps the columns aligned for rows without a
                // number.
                llQuestion.addView(
                    View(context).apply {
                        layoutParams =
                            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f).apply {
                                topMargin = dimen1dp
                                marginStart = dimen2dp
                                marginEnd = dimen1dp
                                bottomMargin = dimen1dp
                            }
                        setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                        setBackgroundColor(getBackgroundColor())
                    }
                )
            }
            // Only the exact string "TextBox" gives an editable cell; any other answer type shows
            // the title as a bold label.
            if (subQuestion.answerType == "TextBox") {
                llQuestion.addView(
                    EditText(context).apply {
                        layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 73f).apply {
                            topMargin = dimen1dp
                            marginStart = dimen1dp
                            marginEnd = dimen1dp
                            bottomMargin = dimen1dp
                        }
                        // Non-level-1 titles get a bullet entity parsed by Html.fromHtml, so any
                        // markup in the title is parsed too.
                        hint = if (subQuestion.level == 1) {
                            String.format("%s", subQuestion.title)
                        } else {
                            Html.fromHtml("&bull; ${subQuestion.title}")
                        }
                        // Five lines with top gravity give a tall box that fills from the top.
                        setLines(5)
                        setHintTextColor(Color.parseColor("#212121"))
                        setBackgroundColor(getBackgroundColor())
                        setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                        setTextColor(Color.parseColor("#212121"))
                        gravity = Gravity.TOP
                        addTextChangedListener(object : TextWatcher {
                            override fun afterTextChanged(s: Editable?) {

                            }

                            override fun beforeTextChanged(
                                s: CharSequence?,
                                start: Int,
                                count: Int,
                                after: Int
                            ) {

                            }

                            override fun onTextChanged(
                                s: CharSequence?,
                                start: Int,
                                before: Int,
                                count: Int
                            ) {
                                // Runs on every text change. It looks up this sub question's
                                // stored answer for the respondent; the pair's first value says
                                // whether one exists and its second is used as the index into
                                // surveyList.
                                val dto = AnswerUtility.doesSingleSelectAnswerExist(
                                    activity ?: throw NullPointerException(),
                                    subQuestion,
                                    respondentId
                                )
                                // Removing before adding keeps at most the latest text. For
                                // example, typing "ab" first stores "a", then replaces it with
                                // "ab"; clearing the field removes the entry and adds nothing.
                                if (dto.first) {
                                    (activity?.application as TmsSurveyApp).surveyList.removeAt(dto.second)
                                }
                                if (!s.isNullOrEmpty()) {
                                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                                        this.respondentId = this@QuestionSeventeenPointOneFragmentV2.respondentId
                                        this.questionnaireId = question?.questionnaireId ?: 0
                                        this.principalQuestionId = question?.id ?: 0
                                        // questionId is the sub question, while
                                        // principalQuestionId is the parent question that the Next
                                        // check and skip filter use.
                                        this.questionId = subQuestion.id
                                        this.respondentAnswer = s.toString()
                                        this.questionCategoryId = question?.questionCategoryId ?: 0
                                    })
                                }
                            }

                        })
                    }
                )
            } else {
                llQuestion.addView(
                    TextView(context ?: throw NullPointerException()).apply {
                        layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 73f).apply {
                            topMargin = dimen1dp
                            marginStart = dimen1dp
                            marginEnd = dimen1dp
                            bottomMargin = dimen1dp
                        }
                        // Same level-based title formatting as the text box hint.
                        text = if (subQuestion.level == 1) {
                            String.format("%s", subQuestion.title)
                        } else {
                            Html.fromHtml("&bull; ${subQuestion.title}")
                        }
                        setBackgroundColor(getBackgroundColor())
                        setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                        setTextColor(Color.parseColor("#212121"))
                        setTypeface(null, Typeface.BOLD)
                    }
                )
            }
            // Rows with no answer options get a blank last cell; otherwise the tick box stands for
            // the first option only.
            if (subQuestion.answerOptionList.isEmpty()) {
                llQuestion.addView(
                    View(context).apply {
                        layoutParams =
                            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15f).apply {
                                topMargin = dimen1dp
                                marginStart = dimen1dp
                                marginEnd = dimen2dp
                                bottomMargin = dimen1dp
                            }
                        setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                        setBackgroundColor(getBackgroundColor())
                    }
                )
            } else {
                llQuestion.addView(
                    CheckBox(context ?: throw NullPointerException()).apply {
                        layoutParams =
                            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15f).apply {
                                topMargin = dimen1dp
                                marginStart = dimen1dp
                                marginEnd = dimen2dp
                                bottomMargin = dimen1dp
                            }
                        setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                        gravity = Gravity.CENTER
                        setBackgroundColor(getBackgroundColor())
                        setTextColor(Color.parseColor("#212121"))
                        // The lookup key is the first option's id and the respondent, not the sub
                        // question.
                        setOnCheckedChangeListener { _, isChecked ->
                            val dto = AnswerUtility.doesMultiSelectAnswerExist(
                                activity ?: throw NullPointerException(),
                                subQuestion.answerOptionList[0].id,
                                respondentId
                            )
                            if (isChecked) {
                                // Adding only when no entry exists avoids a duplicate if the box
                                // is ticked again.
                                if (!dto.first) {
                                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                                        this.respondentId =
                                            this@QuestionSeventeenPointOneFragmentV2.respondentId
                                        this.questionnaireId = question?.questionnaireId
                                            ?: 0
                                        this.principalQuestionId =
                                            question?.id ?: 0
                                        this.questionId = subQuestion.id
                                        this.answerOptionId =
                                            subQuestion.answerOptionList[0].id
                                        this.questionCategoryId =
                                            question?.questionCategoryId ?: 0
                                    })
                                }
                            } else {
                                // Unticking removes the entry at the index the lookup returned,
                                // and does nothing when none exists.
                                if (dto.first) {
                                    (activity?.application as TmsSurveyApp).surveyList.removeAt(dto.second)
                                }
                            }
                        }
                    }
                )
            }
            (root.llContainer).addView(llQuestion)
        }
    }

    @ColorInt
    private fun getBackgroundColor(): Int {
        // Each row is added to llContainer only after all its cells are built, so every cell in a
        // row gets the same colour and the child count grows by one per row.
        val linearLayout = view?.llContainer
        // With an empty container, the first row sees 0 (even) and is white, and the second sees 1
        // (odd) and gets the light blue. This throws if the view or container is null, so it can
        // only run once the view exists.
        return if ((linearLayout?.childCount ?: throw NullPointerException()) % 2 != 0) {
            Color.parseColor("#c4e3ed")
        } else {
            Color.WHITE
        }
    }
}
