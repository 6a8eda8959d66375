/*
 * Shows one survey question whose sub-questions are built at runtime as a table of rows, each
 * holding a number cell, a text field or label, and an optional checkbox. Answers go straight into
 * the shared surveyList on the application object as AnswerDto entries: text fields replace their
 * entry on each edit, and the checkbox adds or removes the entry for its first answer option. Next
 * moves on only when the list already holds an entry for this principal question. Skip first
 * deletes this respondent's entries for the question, then moves on. Paging itself is handed to
 * the host activity through OnViewPagerActionListener.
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

/**
 * Fragment arguments must carry the question under KEY_QUESTION and the respondent under
 * "KEY_RESPONDENT_ID"; both are read once in onCreate.
 */
class QuestionSeventeenFragmentV2 : Fragment() {

    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    private var question: Question? = null
    /**
     * Falls back to 0 when the argument is absent, and every AnswerDto this screen creates or
     * deletes is then tied to respondent 0.
     */
    private var respondentId = 0

    companion object {
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is kept only when the host implements the interface; otherwise the Next,
        // Previous and Skip paging calls do nothing.
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment at all.
        setHasOptionsMenu(true)
        // May stay null; generateOptionView dereferences subQuestionList with !!, so a missing
        // question throws once the view is created.
        question = arguments?.getParcelable(KEY_QUESTION)
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_question_seventeen_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        //Init question header
        val tvQuestionHeader: TextView = view.findViewById(R.id.tvQuestionHeader)
        tvQuestionHeader.text = question?.questionCategory

        //Init question title
        val tvQuestionText: TextView = view.findViewById(R.id.tvQuestionText)
        // With a null question this shows "null. null", because String.format prints null
        // arguments as text.
        tvQuestionText.text = String.format("%s. %s", question?.questionNumber, question?.title)

        val tvSubHeader: TextView = view.findViewById(R.id.tvSubHeader)
        // The sub-header is hidden both when it is null and when it holds the literal text "null";
        // only other values are shown.
        if (question?.subHeader != null) {
            if (question?.subHeader != "null") {
                tvSubHeader.setVisible(true)
                tvSubHeader.text = question?.subHeader
            } else {
                tvSubHeader.setGone(true)
            }
        } else {
            tvSubHeader.setGone(true)
        }

        // Must run after the view exists, since getBackgroundColor looks up llContainer through
        // requireView().
        generateOptionView(view)

        val btnNext: MaterialButton = view.findViewById(R.id.btnNext)
        btnNext.setOnClickListener {
            // Counts every surveyList entry whose principalQuestionId equals this question's id,
            // so one answer from any sub-question is enough to continue.
            var count: Int = 0
            (activity?.application as TmsSurveyApp).surveyList.forEach {
                if (it.principalQuestionId == question?.id) {
                    count += 1
                }
            }
            if (count > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {
                // Uses activity!!, so this throws if the fragment is no longer attached when the
                // button is tapped.
                AlertDialog.Builder(activity!!)
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create().show()
            }
        }

        val btnPrevious: MaterialButton = view.findViewById(R.id.btnPrevious)
        btnPrevious.setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the skip item is handled; the superclass result is still returned afterwards, even
        // for skip.
        if (item.itemId == R.id.action_skip) {
            AlertDialog.Builder(context!!)
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes") { dialog, _ ->
                    val surveyList: MutableList<AnswerDto> = (activity?.application as TmsSurveyApp).surveyList
                    // An explicit iterator is used because removing from a MutableList inside a
                    // for-each loop would throw ConcurrentModificationException.
                    val iterator = surveyList.iterator()
                    while (iterator.hasNext()) {
                        val answer = iterator.next()
                        // Only entries matching both this respondent and this principal question
                        // are removed; answers to other questions stay.
                        if (answer.respondentId == respondentId) {
                            if (answer.principalQuestionId == question?.id) {
                                iterator.remove()
                            }
                        }
                    }
                    // Paging happens before the dialog is dismissed, after the list has been
                    // pruned.
                    onViewPagerActionListener?.onNextClicked()
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog.dismiss()
                }
                .create().show()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun generateOptionView(root: View) {
        // Dimension resources are read as whole pixel sizes, so the 1dp and 2dp margins become the
        // visible grid-line widths.
        val space2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val space1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val space8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        // Numbers only level-1 sub-questions. For levels 1, 2, 2, 1 the rows show 1, blank, blank,
        // 2.
        var sNo = 0

        // Each row's cell weights are 12 + 73 + 15 = 100, matching weightSum, so the three columns
        // line up across rows.
        for (subQuestion: SubQuestion in question?.subQuestionList!!) {
            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            llQuestion.orientation = LinearLayout.HORIZONTAL
            llQuestion.weightSum = 100f
            // The black row background shows through the 1dp/2dp margins around each cell, which
            // draws the table borders.
            llQuestion.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))

            // Non-level-1 rows get an empty cell of the same weight and margins, so their text
            // column still lines up with numbered rows.
            if (subQuestion.level == 1) {
                sNo++
                val tvSno = TextView(context)
                val lpSno = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12f)
                lpSno.topMargin = space1dp
                lpSno.marginStart = space2dp
                lpSno.marginEnd = space1dp
                lpSno.bottomMargin = space1dp
                tvSno.layoutParams = lpSno
                tvSno.text = String.format("%d", sNo)
                tvSno.setPadding(space8dp, space8dp, space8dp, space8dp)
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)

                llQuestion.addView(tvSno)
            } else {
                val emptyView = View(context)
                val lpEmptyView = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12f)
                lpEmptyView.topMargin = space1dp
                lpEmptyView.marginStart = space2dp
                lpEmptyView.marginEnd = space1dp
                lpEmptyView.bottomMargin = space1dp
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(space8dp, space8dp, space8dp, space8dp)
                emptyView.setBackgroundColor(getBackgroundColor())

                llQuestion.addView(emptyView)
            }

            // Only the exact string "TextBox" produces an editable field; any other answerType
            // gives a bold read-only label.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val lpQues = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 73f)
                lpQues.topMargin = space1dp
                lpQues.marginStart = space1dp
                lpQues.marginEnd = space1dp
                lpQues.bottomMargin = space1dp
                etQuestion.layoutParams = lpQues
                // Level-1 titles are shown as-is. Deeper levels get a bullet prefix, and
                // Html.fromHtml also interprets any markup in the title.
                etQuestion.hint = if (subQuestion.level == 1) {
                    String.format("%s", subQuestion.title)
                } else {
                    Html.fromHtml("\u2022 ${subQuestion.title}")
                }
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(space8dp, space8dp, space8dp, space8dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                etQuestion.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    // Each text change first removes the entry at the index the lookup reports,
                    // then adds a fresh AnswerDto with the whole current text. Typing therefore
                    // keeps replacing a single entry rather than piling up new ones.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        val activity = requireActivity()
                        // The returned pair is used as (found, index into surveyList); the index
                        // is only trusted when first is true.
                        val pair: Pair<Boolean, Int> = AnswerUtility.doesSingleSelectAnswerExist(
                            activity, subQuestion, respondentId
                        )
                        if (pair.first) {
                            ((activity.application) as TmsSurveyApp).surveyList.removeAt(pair.second)
                        }

                        // Emptying the field stops here, after the removal, so a cleared text box
                        // leaves no answer behind.
                        if (s == null || s.isEmpty()) return else {
                            val surveyList = ((activity.application) as TmsSurveyApp).surveyList
                            val dto = AnswerDto().apply {
                                this.respondentId = this@QuestionSeventeenFragmentV2.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                respondentAnswer = s.toString()
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                            surveyList.add(dto)
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                })

                llQuestion.addView(etQuestion)
            } else {
                val tvQues = TextView(context)
                val lpQues = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 73f)
                lpQues.topMargin = space1dp
                lpQues.marginStart = space1dp
                lpQues.marginEnd = space1dp
                lpQues.bottomMargin = space1dp
                tvQues.layoutParams = lpQues
                tvQues.text = if (subQuestion.level == 1) {
                    String.format("%s", subQuestion.title)
                } else {
                    Html.fromHtml("\u2022 ${subQuestion.title}")
                }
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(space8dp, space8dp, space8dp, space8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)

                llQuestion.addView(tvQues)
            }

            // Sub-questions without answer options get a blank 15-weight filler, so the row still
            // totals 100.
            if (subQuestion.answerOptionList.isEmpty()) {
                val emptyView = View(context)
                val lpEmptyView = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 15f)
                lpEmptyView.topMargin = space1dp
                lpEmptyView.marginStart = space1dp
                lpEmptyView.marginEnd = space2dp
                lpEmptyView.bottomMargin = space1dp
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(space8dp, space8dp, space8dp, space8dp)
                emptyView.setBackgroundColor(getBackgroundColor())

                llQuestion.addView(emptyView)
            } else {

                // The checkbox stands only for answerOptionList[0]; any further options of the
                // sub-question are not shown.
                val cbTick = CheckBox(context)
                val lpOptionTick = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 15f)
                lpOptionTick.topMargin = space1dp
                lpOptionTick.marginStart = space1dp
                lpOptionTick.marginEnd = space2dp
                lpOptionTick.bottomMargin = space1dp
                cbTick.layoutParams = lpOptionTick
                cbTick.setPadding(space8dp, space8dp, space8dp, space8dp)
                cbTick.gravity = Gravity.CENTER
                cbTick.setBackgroundColor(getBackgroundColor())
                cbTick.setTextColor(Color.parseColor("#212121"))
                cbTick.setOnCheckedChangeListener { _, isChecked ->
                    val activity = requireActivity()
                    // The lookup is by option id and respondent, not by sub-question, and runs on
                    // every check change.
                    val pair: Pair<Boolean, Int> = AnswerUtility.doesMultiSelectAnswerExist(
                        activity, subQuestion.answerOptionList[0].id, respondentId
                    )
                    if (isChecked) {
                        // An entry is added only when none is found, which prevents duplicates if
                        // the listener fires for an already stored option.
                        if (!pair.first) {
                            val surveyList = ((activity.application) as TmsSurveyApp).surveyList
                            val dto = AnswerDto().apply {
                                this.respondentId = this@QuestionSeventeenFragmentV2.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                answerOptionId = subQuestion.answerOptionList[0].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                            surveyList.add(dto)
                        }
                    } else {
                        // Unchecking removes the stored entry at the reported index; unchecking
                        // with nothing stored changes nothing.
                        if (pair.first) {
                            ((activity.application) as TmsSurveyApp).surveyList.removeAt(pair.second)
                        }
                    }
                }
                llQuestion.addView(cbTick)
            }

            // Rows are appended only after all their cells are built, so every cell of one row
            // read the same child count and shares one colour.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    /**
     * Alternates row colours by the number of children llContainer holds when a cell is built.
     * With 0 existing children the colour is white, with 1 it is light blue, with 2 white again.
     */
    private fun getBackgroundColor(): Int {
        val layout = requireView().findViewById<LinearLayout>(R.id.llContainer)
        return if ((layout.childCount % 2) != 0) {
            Color.parseColor("#c4e3ed")
        } else {
            Color.WHITE
        }
    }
}
