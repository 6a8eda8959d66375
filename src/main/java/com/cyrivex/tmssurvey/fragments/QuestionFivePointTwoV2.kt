/*
 * Shows one survey question as a grid with one row per sub-question, and writes the answers
 * straight into the application-wide surveyList as the user types or ticks. onCreate reads the
 * Question and respondent id from the arguments. onViewCreated fills in the header text, then
 * generateOptionView builds each row: a number or blank cell, a text box or label, and either two
 * radio buttons or two blank cells. Every edit first removes the entry that
 * AnswerUtility.doesSingleSelectAnswerExist reports for that sub-question, then adds a fresh
 * AnswerDto. Next moves on only once this question has at least one entry. Skip deletes this
 * respondent's entries for the question and then moves on.
 */
package com.cyrivex.tmssurvey.fragments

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
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.content.Context

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton
import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.TmsSurveyApp
import com.cyrivex.tmssurvey.models.AnswerDto
import com.cyrivex.tmssurvey.models.Question
import com.cyrivex.tmssurvey.models.SubQuestion
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.AnswerUtility
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible

class QuestionFivePointTwoV2 : Fragment() {

    companion object {
        /**
         * Argument key for the parcelable Question read in onCreate; the respondent id uses a
         * literal key instead.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    /**
     * Stays null until onCreate reads the arguments. Most uses go through safe calls, but
     * generateOptionView forces subQuestionList with !!, so a missing question throws there.
     */
    private var question: Question? = null
    /**
     * Falls back to 0 when the arguments carry no respondent id, and answers are then stored under
     * respondent 0.
     */
    private var respondentId = 0
    /**
     * Stays null unless the host context implements the interface, in which case Next, Previous
     * and Skip update the list but never change page.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements the interface is kept; any other context is ignored without
        // error.
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is not invoked, so the skip action never appears.
        setHasOptionsMenu(true)
        question = arguments?.getParcelable(KEY_QUESTION)
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_question_five_point_two_v2, container, false)

    /**
     * The static texts are set first, then the rows are built, then the buttons are wired;
     * generateOptionView must run no earlier than here because getBackgroundColor calls
     * requireView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val mTvQuestionHeader = view.findViewById<TextView>(R.id.tvQuestionHeader)
        mTvQuestionHeader.text = question?.questionCategory
        val mTvQuestionText = view.findViewById<TextView>(R.id.tvQuestionText)
        mTvQuestionText.text = String.format("%s. %s", question?.questionNumber, question?.title)
        val mTvSubHeader = view.findViewById<TextView>(R.id.tvSubHeader)
        // Hides the sub-header both for a real null and for the literal string "null", so either
        // form of missing value leaves no empty text on screen.
        if (question?.subHeader != null && question?.subHeader != "null") {
            mTvSubHeader.setVisible(true)
            mTvSubHeader.text = question?.subHeader
        } else {
            mTvSubHeader.setGone(true)
        }
        generateOptionView(view)
        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // Counts entries for this question across all respondents, without filtering by
            // respondentId. A single answered sub-question makes the count 1 and is enough to
            // advance.
            var count = 0
            (activity?.application as TmsSurveyApp).surveyList.forEach {
                if (it.principalQuestionId == question?.id) count++
            }
            if (count > 0)
                onViewPagerActionListener?.onNextClicked()
            else
                AlertDialog.Builder(activity!!)
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK")
                    { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    }.create().show()

        }
        // Moving back needs no answer check.
        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // This menu supplies the action_skip item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_skip) {
            // Skipping only asks for confirmation; the answers already stored are removed only
            // when the user chooses Yes.
            AlertDialog.Builder(context!!)
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes")
                { dialogInterface, _ ->
                    val answerDto = (activity?.application as TmsSurveyApp).surveyList
                    // Removing through the iterator instead of the list keeps the loop valid while
                    // entries are dropped during the walk.
                    val iterator = answerDto.iterator()

                    while (iterator.hasNext()) {
                        val element = iterator.next()
                        // Matches on both respondent and question, which is stricter than the
                        // count behind the Next button.
                        if (element.respondentId == respondentId && element.principalQuestionId == question?.id) {
                            iterator.remove()
                        }
                    }
                    // Moves on only after this question's entries are cleared, so a skipped
                    // question leaves no partial answers behind.
                    onViewPagerActionListener?.onNextClicked()
                    dialogInterface.dismiss()
                }
                .setNegativeButton("Cancel")
                { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }.create().show()
        }
        // Returns the superclass result even when the skip item was handled here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds one horizontal row per sub-question and appends each to llContainer. The cell weights
     * are 15 + 55 + 15 + 15 = 100, which matches the row's weightSum. The counter numbers only
     * level-1 rows: levels [1, 2, 2, 1] show 1, blank, blank, 2.
     */
    private fun generateOptionView(view: View) {
        val context = requireContext()
        val width2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val width1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val width8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        var counter = 0
        for (index in 0 until question?.subQuestionList!!.size) {
            val item = question?.subQuestionList!![index]
            val llQuestion = LinearLayout(context)
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            llQuestion.layoutParams = lp
            llQuestion.orientation = LinearLayout.HORIZONTAL
            llQuestion.weightSum = 100f
            // The row's black background shows through the 1dp and 2dp cell margins and draws the
            // grid lines.
            llQuestion.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black))
            if (item.level == 1) {
                counter += 1
                val tvSno = TextView(context)
                val lpSno = LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 15f
                )
                lpSno.topMargin = width1dp
                lpSno.marginStart = width2dp
                lpSno.marginEnd = width1dp
                lpSno.bottomMargin = width1dp
                tvSno.layoutParams = lpSno
                tvSno.text = String.format("%d", counter)
                tvSno.setPadding(width8dp, width8dp, width8dp, width8dp)
                // The row is not yet in the container while its cells are built, so every cell in
                // the row gets the same colour, based on how many rows were added before it.
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                // A level other than 1 gets an empty cell of the same weight, so the columns still
                // line up with the numbered rows.
                val view1 = View(context)
                val lpSno = LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 15f
                )
                lpSno.topMargin = width1dp
                lpSno.marginStart = width2dp
                lpSno.marginEnd = width1dp
                lpSno.bottomMargin = width1dp
                view1.layoutParams = lpSno
                view1.setPadding(width8dp, width8dp, width8dp, width8dp)
                view1.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(view1)
            }

            // Only the exact answerType "TextBox" gives an editable cell; any other value shows
            // the title as a bold label.
            if (item.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val lpQues = LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 55f
                )
                lpQues.topMargin = width1dp
                lpQues.marginStart = width1dp
                lpQues.marginEnd = width1dp
                lpQues.bottomMargin = width1dp
                etQuestion.layoutParams = lpQues
                if (item.level == 1) {
                    etQuestion.hint = String.format("%s", item.title)
                } else {
                    // Sub-level hints get a bullet, and because of Html.fromHtml any markup in the
                    // title is interpreted rather than shown literally.
                    etQuestion.hint = Html.fromHtml("\u2022 ${item.title}")
                }
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(width8dp, width8dp, width8dp, width8dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                etQuestion.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {}

                    override fun beforeTextChanged(
                        s: CharSequence?, start: Int, count: Int, after: Int
                    ) {
                    }

                    // Runs on every change. Say the user types "ab": after "a" an entry "a" is
                    // added; after "b" that entry is removed by index and "ab" is added. If the
                    // text is cleared, the entry is removed and nothing is added back.
                    override fun onTextChanged(
                        s: CharSequence?, start: Int, before: Int, count: Int
                    ) {
                        val answerCheckPair = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, item, respondentId
                        )
                        // The second value of the pair is used as the index to remove from
                        // surveyList.
                        if (answerCheckPair.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(answerCheckPair.second)
                        }
                        // Empty text does not store an answer, so a cleared box counts as
                        // unanswered for the Next check.
                        if (!s.isNullOrEmpty()) {
                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    respondentId = this@QuestionFivePointTwoV2.respondentId
                                    questionnaireId =
                                        this@QuestionFivePointTwoV2.question?.questionnaireId ?: 0
                                    principalQuestionId =
                                        this@QuestionFivePointTwoV2.question?.id ?: 0
                                    questionId = item.id
                                    respondentAnswer = s.toString()
                                    questionCategoryId =
                                        this@QuestionFivePointTwoV2.question?.questionCategoryId
                                        ?: 0
                                })
                        }
                    }
                })
                llQuestion.addView(etQuestion)
            } else {
                val tvQues = TextView(context)
                val lpQues = LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 55f
                )
                lpQues.topMargin = width1dp
                lpQues.marginStart = width1dp
                lpQues.marginEnd = width1dp
                lpQues.bottomMargin = width1dp
                tvQues.layoutParams = lpQues
                if (item.level == 1) {
                    tvQues.text = String.format("%s", item.title)
                } else {
                    tvQues.text = Html.fromHtml("\u2022 ${item.title}")
                }
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(width8dp, width8dp, width8dp, width8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }

            // Without answer options, two blank cells fill the last 30 of the weight so the row
            // keeps its width.
            if (item.answerOptionList.isEmpty()) {
                val view1 = View(context)
                var lpSno = LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 15f
                )
                lpSno.topMargin = width1dp
                lpSno.marginStart = width1dp
                lpSno.marginEnd = width1dp
                lpSno.bottomMargin = width1dp
                view1.layoutParams = lpSno
                view1.setPadding(width8dp, width8dp, width8dp, width8dp)
                view1.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(view1)

                val view2 = View(context)
                lpSno = LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 15f
                )
                lpSno.topMargin = width1dp
                lpSno.marginStart = width1dp
                // The 2dp end margin on the last cell matches the 2dp start margin on the first,
                // so the outer border is thicker than the inner lines.
                lpSno.marginEnd = width2dp
                lpSno.bottomMargin = width1dp
                view2.layoutParams = lpSno
                view2.setPadding(width8dp, width8dp, width8dp, width8dp)
                view2.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(view2)
            } else {
                // The two buttons are not in a RadioGroup, so each listener unchecks the other to
                // keep the choice exclusive.
                val rbYes = RadioButton(context)
                val rbNo = RadioButton(context)
                val lpYesNo = LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 15f
                )
                lpYesNo.topMargin = width1dp
                lpYesNo.marginStart = width1dp
                lpYesNo.marginEnd = width1dp
                lpYesNo.bottomMargin = width1dp
                rbYes.layoutParams = lpYesNo
                rbYes.setPadding(width8dp, width8dp, width8dp, width8dp)
                rbYes.gravity = Gravity.CENTER
                rbYes.setBackgroundColor(getBackgroundColor())
                rbYes.setTextColor(Color.parseColor("#212121"))
                rbYes.setOnCheckedChangeListener { _, isCheckd ->
                    if (isCheckd) {
                        // Unchecking rbNo fires its listener with false, and that path does
                        // nothing, so the two listeners do not call each other in a loop.
                        rbNo.isChecked = false
                        val answerCheckPair = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, item, respondentId
                        )
                        if (answerCheckPair.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(answerCheckPair.second)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionFivePointTwoV2.respondentId
                                questionnaireId =
                                    this@QuestionFivePointTwoV2.question?.questionnaireId ?: 0
                                principalQuestionId = this@QuestionFivePointTwoV2.question?.id ?: 0
                                questionId = item.id
                                // Yes is stored as the first answer option's id, and No below as
                                // the second, so a non-empty answerOptionList must hold at least
                                // two entries.
                                answerOptionId = item.answerOptionList[0].id
                                questionCategoryId =
                                    this@QuestionFivePointTwoV2.question?.questionCategoryId ?: 0
                            })
                    }
                }
                llQuestion.addView(rbYes)

                var lpSno = LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 15f
                )
                lpSno.topMargin = width1dp
                lpSno.marginStart = width1dp
                lpSno.marginEnd = width2dp
                lpSno.bottomMargin = width1dp
                rbNo.layoutParams = lpSno
                rbNo.setPadding(width8dp, width8dp, width8dp, width8dp)
                rbNo.gravity = Gravity.CENTER
                rbNo.setBackgroundColor(getBackgroundColor())
                rbNo.setTextColor(Color.parseColor("#212121"))
                rbNo.setOnCheckedChangeListener { _, isCheckd ->
                    if (isCheckd) {
                        rbYes.isChecked = false
                        val answerCheckPair = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, item, respondentId
                        )
                        if (answerCheckPair.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(answerCheckPair.second)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionFivePointTwoV2.respondentId
                                questionnaireId =
                                    this@QuestionFivePointTwoV2.question?.questionnaireId ?: 0
                                principalQuestionId = this@QuestionFivePointTwoV2.question?.id ?: 0
                                questionId = item.id
                                // Index 1 is the option paired with the No button.
                                answerOptionId = item.answerOptionList[1].id
                                questionCategoryId =
                                    this@QuestionFivePointTwoV2.question?.questionCategoryId ?: 0
                            })
                    }
                }
                llQuestion.addView(rbNo)
            }
            // Adding the row raises the container's child count, which switches the colour that
            // getBackgroundColor returns for the next row.
            view.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    private fun getBackgroundColor(): Int {
        // Alternate row colours by the number of rows already in the container
        val parentLayout =
            requireView().findViewById<LinearLayout>(R.id.llContainer)
        // With 0 rows already added the next row is white, with 1 it is the blue tint, with 2
        // white again.
        return if (parentLayout.childCount % 2 == 0) {
            Color.WHITE
        } else {
            Color.parseColor("#c4e3ed")
        }
    }
}
