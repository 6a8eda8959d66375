/*
 * Builds one survey question as a grid of sub-question rows and records the respondent's answers
 * in the shared surveyList held on the TmsSurveyApp application object. onCreate reads the
 * question and respondent id from the fragment arguments, and onViewCreated fills the header views
 * and then calls generateOptionView, which creates every row in code. Each row's input widgets
 * write straight to surveyList as the user types or checks, removing the earlier entry for that
 * sub-question before adding the new one. The Next button only advances once surveyList holds some
 * entry for this question, while the Skip menu item deletes this respondent's entries for it and
 * advances. Page changes are delegated to the host activity through OnViewPagerActionListener.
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
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.TmsSurveyApp
import com.cyrivex.tmssurvey.models.AnswerDto
import com.cyrivex.tmssurvey.models.Question
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.AnswerUtility
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible

/**
 * The host activity must implement OnViewPagerActionListener for Next, Previous and Skip to change
 * page; without it those actions still read or edit surveyList but never move the pager.
 */
class QuestionSixteenFragmentV2 : Fragment() {

    private var question: Question? = null
    /**
     * Stays null when the host context does not implement the interface, so every call made
     * through it does nothing in that case.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null

    /**
     * Defaults to 0 when the argument is absent; every AnswerDto written here is stamped with this
     * id, and Skip deletes only entries that carry it.
     */
    private var respondentId: Int = 0

    /**
     * The host is kept as the pager listener only if it implements the interface; otherwise no
     * error is raised and the field stays null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Read with KEY_QUESTION, while the respondent id below uses its own literal key; both
        // keys must match the ones the creator of this fragment puts in the arguments.
        question = arguments?.getParcelable(KEY_QUESTION)

        respondentId = arguments?.getInt("KEY_RESPONDENT_ID")?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question_sixteen_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        view.findViewById<TextView>(R.id.tvQuestionText).text =
            String.format("%s. %s", question?.questionNumber, question?.title)

        // The sub-header is hidden both when it is null and when it holds the literal text "null",
        // so either form from the data shows no sub-header.
        if (question?.subHeader != null) {
            if (question?.subHeader != "null") {
                view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
                view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader
            } else {
                view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
            }
        } else {
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        }

        generateOptionView(view)

        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {

            // Counts surveyList entries whose principalQuestionId equals this question's id; the
            // match uses the question id only, not the respondent id. Any count above zero lets
            // the pager move on, otherwise a dialog asks for an answer.
            var flag = 0
            val application = (activity?.application as TmsSurveyApp)
            for (answers in application.surveyList) {
                val principalQuestionId = answers.principalQuestionId
                if (question != null && principalQuestionId == question?.id)
                    flag++
            }

            if (flag > 0)
                onViewPagerActionListener?.onNextClicked()
            else {
                // activity!! throws if the fragment has been detached when the click arrives.
                AlertDialog.Builder(activity!!)
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                    .create().show()
            }
        }

        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    /**
     * Inflates menu_set_1, whose action_skip item is handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // On confirmation, removes this respondent's entries for this question and advances;
            // Cancel leaves surveyList untouched.
            R.id.action_skip -> {
                AlertDialog.Builder(context!!)
                    .setMessage("Do you want to skip this question?")
                    .setPositiveButton("Yes") { dialog, _ ->
                        val iterator = (activity?.application as TmsSurveyApp).surveyList.iterator()
                        while (iterator.hasNext()) {
                            val dto = iterator.next()
                            if (dto.respondentId == respondentId) {
                                val principalQuestionId = dto.principalQuestionId
                                if (question != null && principalQuestionId == question?.id)
                                    iterator.remove()
                            }
                        }
                        // Advances whether or not any entry was removed.
                        onViewPagerActionListener?.onNextClicked()
                        dialog.dismiss()
                    }
                    .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
                    .create().show()
            }
        }
        // Always returns the superclass result, even after handling action_skip, so the item is
        // not reported as consumed here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds one horizontal LinearLayout per sub-question and appends it to llContainer in list
     * order. Each row holds a number cell, a title or text-box cell, and then either three blank
     * cells or a first-choice radio, a second-choice radio and a free-text box. The width weights
     * are 12 + 43 + 10 + 10 + 25 = 100, matching weightSum, so the columns line up from row to
     * row.
     */
    private fun generateOptionView(root: View) {
        // Only level-1 sub-questions are numbered; for levels 1, 2, 2, 1 the number cells read 1,
        // blank, blank, 2.
        var srNo = 0

        val dimen2dp = this.resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dimen1dp = this.resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dimen8dp = this.resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        // Both !! operators throw if the question or its subQuestionList is null, so the arguments
        // must carry a question with a sub-question list.
        for (index in 0 until question?.subQuestionList!!.size) {
            val subQuestion = question!!.subQuestionList!![index]

            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            llQuestion.orientation = LinearLayout.HORIZONTAL
            llQuestion.weightSum = 100f
            // The row is black and every cell sits inside 1dp or 2dp margins, so the black shows
            // through as grid lines: two neighbouring cells give 1dp + 1dp = 2dp between them,
            // matching the 2dp at the row's outer start and end.
            llQuestion.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))

            if (subQuestion.level == 1) {
                val tvSno = TextView(context)
                val lp = LayoutParams(0, LayoutParams.MATCH_PARENT, 12f)
                lp.topMargin = dimen1dp
                lp.marginStart = dimen2dp
                lp.marginEnd = dimen1dp
                lp.bottomMargin = dimen1dp
                tvSno.layoutParams = lp
                // Pre-increment, so the first level-1 row shows 1, not 0.
                tvSno.text = String.format("%d", ++srNo)
                tvSno.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                val emptyView = View(context)
                val lpEmptyView = LayoutParams(0, LayoutParams.MATCH_PARENT, 12f)
                lpEmptyView.topMargin = dimen1dp
                lpEmptyView.marginStart = dimen2dp
                lpEmptyView.marginEnd = dimen1dp
                lpEmptyView.bottomMargin = dimen1dp
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            }

            // A "TextBox" sub-question is answered by typing into its title cell, with the title
            // shown as the hint; any other answer type shows the title as bold, read-only text.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val lpQues = LayoutParams(0, LayoutParams.MATCH_PARENT, 43f)
                lpQues.topMargin = dimen1dp
                lpQues.marginStart = dimen1dp
                lpQues.marginEnd = dimen1dp
                lpQues.bottomMargin = dimen1dp
                etQuestion.layoutParams = lpQues
                // Titles below level 1 get a bullet prefix and go through Html.fromHtml, so markup
                // in those titles is rendered, while level-1 titles are shown as plain text.
                etQuestion.hint = if (subQuestion.level == 1)
                    String.format("%s", subQuestion.title)
                else
                    Html.fromHtml("\u2022 ${subQuestion.title}")
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                etQuestion.addTextChangedListener(object : TextWatcher {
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
                        // Runs on every keystroke: if AnswerUtility reports a stored entry for
                        // this sub-question, the entry at the index it returns is removed, and
                        // then a fresh entry with the whole current text is added. The stored text
                        // therefore tracks the box's full content rather than each change.
                        val resultTriple = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (resultTriple.first)
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(resultTriple.second)

                        // An empty box stores nothing, so deleting all the text removes the answer
                        // instead of saving an empty string.
                        if (s == null || s.isEmpty())
                            return

                        (activity?.application as TmsSurveyApp)
                            .surveyList.add(
                                AnswerDto().apply {
                                    this.respondentId = this@QuestionSixteenFragmentV2.respondentId
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    questionId = subQuestion.id
                                    respondentAnswer = s.toString()
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                    }
                })
                llQuestion.addView(etQuestion)
            } else {
                val tvQues = TextView(context)
                val lpQues = LayoutParams(0, LayoutParams.MATCH_PARENT, 43f)
                lpQues.topMargin = dimen1dp
                lpQues.marginStart = dimen1dp
                lpQues.marginEnd = dimen1dp
                lpQues.bottomMargin = dimen1dp
                tvQues.layoutParams = lpQues
                tvQues.text = if (subQuestion.level == 1)
                    String.format("%s", subQuestion.title)
                else
                    Html.fromHtml("\u2022 ${subQuestion.title}")
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }

            // Sub-questions without answer options get three blank cells with the same weights as
            // the radio and text columns (10, 10, 25), keeping the row total at 100.
            if (subQuestion.answerOptionList.isEmpty()) {
                val emptyView1 = View(context)
                val lpEmptyView1 = LayoutParams(0, LayoutParams.MATCH_PARENT, 10f)
                lpEmptyView1.topMargin = dimen1dp
                lpEmptyView1.marginStart = dimen1dp
                lpEmptyView1.marginEnd = dimen1dp
                lpEmptyView1.bottomMargin = dimen1dp
                emptyView1.layoutParams = lpEmptyView1
                emptyView1.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView1.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView1)

                val emptyView2 = View(context)
                val lpEmptyView2 = LayoutParams(0, LayoutParams.MATCH_PARENT, 10f)
                lpEmptyView2.topMargin = dimen1dp
                lpEmptyView2.marginStart = dimen1dp
                lpEmptyView2.marginEnd = dimen1dp
                lpEmptyView2.bottomMargin = dimen1dp
                emptyView2.layoutParams = lpEmptyView2
                emptyView2.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView2.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView2)

                val emptyView3 = View(context)
                val lpEmptyView3 = LayoutParams(0, LayoutParams.MATCH_PARENT, 25f)
                lpEmptyView3.topMargin = dimen1dp
                lpEmptyView3.marginStart = dimen1dp
                lpEmptyView3.marginEnd = dimen2dp
                lpEmptyView3.bottomMargin = dimen1dp
                emptyView3.layoutParams = lpEmptyView3
                emptyView3.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView3.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView3)

            } else {

                // Created before the radio buttons because both radio listeners refer to it, even
                // though it is added to the row last.
                val etIfYes = EditText(context)

                // These two buttons are not in a RadioGroup, so each listener unchecks the other
                // by hand to keep only one selected.
                val rbYes = RadioButton(context)
                val rbNo = RadioButton(context)

                val lpOptionYes = LayoutParams(0, LayoutParams.MATCH_PARENT, 10f)
                lpOptionYes.topMargin = dimen1dp
                lpOptionYes.marginStart = dimen1dp
                lpOptionYes.marginEnd = dimen1dp
                lpOptionYes.bottomMargin = dimen1dp
                rbYes.layoutParams = lpOptionYes
                rbYes.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbYes.gravity = Gravity.CENTER
                rbYes.setBackgroundColor(getBackgroundColor())
                rbYes.setTextColor(Color.parseColor("#212121"))
                // Option index 0 is treated as the first choice, index 1 as the second, and index
                // 2 as the free-text answer. Any non-empty answerOptionList therefore needs at
                // least three entries, or the lookups throw.
                rbYes.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        if (isChecked) {
                            // Unchecking rbNo runs its listener with isChecked false, which does
                            // nothing there.
                            rbNo.isChecked = false
                            // Uses the same remove-then-add pattern as the text box, storing
                            // option 0's id with no respondentAnswer.
                            val resultTriple = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                            if (resultTriple.first)
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(resultTriple.second)

                            (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                                this.respondentId = this@QuestionSixteenFragmentV2.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                answerOptionId = subQuestion.answerOptionList[0].id
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            })
                        }
                        // Runs for both states: checking the first choice enables the free-text
                        // box, and unchecking it, for example when the second choice is picked,
                        // disables it again.
                        etIfYes.isEnabled = isChecked
                    }
                })
                llQuestion.addView(rbYes)

                val lpOptionNo = LayoutParams(0, LayoutParams.MATCH_PARENT, 10f)
                lpOptionNo.topMargin = dimen1dp
                lpOptionNo.marginStart = dimen1dp
                lpOptionNo.marginEnd = dimen1dp
                lpOptionNo.bottomMargin = dimen1dp
                rbNo.layoutParams = lpOptionNo
                rbNo.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbNo.gravity = Gravity.CENTER
                rbNo.setBackgroundColor(getBackgroundColor())
                rbNo.setTextColor(Color.parseColor("#212121"))
                rbNo.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        if (isChecked) {
                            // Clearing the text first fires the free-text watcher, which drops any
                            // stored option-2 answer and stores nothing for the empty text;
                            // unchecking rbYes next then disables the box.
                            etIfYes.setText("")
                            rbYes.isChecked = false
                            val resultTriple = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                            if (resultTriple.first)
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(resultTriple.second)

                            (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                                this.respondentId = this@QuestionSixteenFragmentV2.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                answerOptionId = subQuestion.answerOptionList[1].id
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            })
                        }
                    }
                })
                llQuestion.addView(rbNo)

                val lpOptionIfYes = LayoutParams(0, LayoutParams.MATCH_PARENT, 25f)
                lpOptionIfYes.topMargin = dimen1dp
                lpOptionIfYes.marginStart = dimen1dp
                lpOptionIfYes.marginEnd = dimen2dp
                lpOptionIfYes.bottomMargin = dimen1dp
                etIfYes.layoutParams = lpOptionIfYes
                etIfYes.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                etIfYes.gravity = Gravity.TOP
                etIfYes.setBackgroundColor(getBackgroundColor())
                etIfYes.setTextColor(Color.parseColor("#212121"))
                etIfYes.setLines(3)
                // Starts disabled; only checking the first-choice radio enables it.
                etIfYes.isEnabled = false
                etIfYes.addTextChangedListener(object : TextWatcher {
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
                        // The free-text answer is looked up by the option-2 id through the
                        // multi-select check, so it is kept as its own entry beside the radio
                        // answer for the same sub-question.
                        val resultTriple = AnswerUtility.doesMultiSelectAnswerExist(
                            activity!!,
                            subQuestion.answerOptionList[2].id,
                            respondentId
                        )
                        if (resultTriple.first)
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(resultTriple.second)

                        // As with the text box above, an empty box ends with the option-2 entry
                        // removed and none added.
                        if (s == null || s.isEmpty())
                            return

                        (activity?.application as TmsSurveyApp)
                            .surveyList.add(
                                AnswerDto().apply {
                                    this.respondentId = this@QuestionSixteenFragmentV2.respondentId
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    questionId = subQuestion.id
                                    answerOptionId =
                                        subQuestion.answerOptionList[2].id
                                    respondentAnswer = s.toString()
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                    }
                })
                llQuestion.addView(etIfYes)
            }

            // llContainer's child count grows by one with each row added here, and
            // getBackgroundColor reads that count when styling the next row.
            val linearLayout = root.findViewById<LinearLayout>(R.id.llContainer)
            linearLayout.addView(llQuestion)
        }
    }

    /**
     * Alternates row colours from the number of rows already in llContainer. While row 0 is built
     * the count is 0, giving white; row 1 sees 1, giving the blue tint; row 2 sees 2 and is white
     * again. Every cell of a row gets the same colour because the row is only added after all its
     * cells are styled. It reads this.view!!, so it must run only once the fragment's view exists,
     * as it does when called from onViewCreated.
     */
    private fun getBackgroundColor(): Int {
        val childCount = this.view!!.findViewById<LinearLayout>(R.id.llContainer).childCount
        return if (childCount % 2 != 0) Color.parseColor("#c4e3ed")
        else Color.WHITE
    }

    companion object {
        const val KEY_QUESTION = "KEY_QUESTION"
    }
}
