/*
 * Shows one principal survey question as a grid of sub-question rows and records the answers in
 * the surveyList held by the TmsSurveyApp application. Each row is a horizontal LinearLayout with
 * a serial-number cell, a text or text-input cell and two option cells. Every edit or check
 * replaces this respondent's entry for that sub-question. The Next button moves on through the
 * OnViewPagerActionListener host only when at least one stored answer belongs to this question.
 * The Skip menu item removes this respondent's answers for the question and then moves on.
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
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.TmsSurveyApp
import com.cyrivex.tmssurvey.models.AnswerDto
import com.cyrivex.tmssurvey.models.Question
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.AnswerUtility
import com.cyrivex.tmssurvey.utils.log
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible
import kotlinx.android.synthetic.main.fragment_question_one_v2.*
import kotlinx.android.synthetic.main.fragment_question_one_v2.view.*

const val KEY_RESPONDENT_ID = "KEY_RESPONDENT_ID"

class QuestionOneFragmentV2 : Fragment() {

    private var question: Question? = null
    /**
     * Set only when the hosting activity implements the interface; otherwise Next, Previous and
     * Skip do not move the pager.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    private var respondentId: Int = 0

    companion object {
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener)
            onViewPagerActionListener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        question = arguments?.getParcelable(KEY_QUESTION)
        // The literal matches the KEY_RESPONDENT_ID constant declared above; a missing key gives
        // 0.
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_question_one_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.tvQuestionHeader.text = question?.questionCategory
        view.tvQuestionText.text = String.format("%s. %s", question?.questionNumber, question?.title)
        // Both a real null and the text "null" hide the sub-header, so a value that was turned
        // into the string "null" counts as absent.
        if (question?.subHeader != null) {
            if (question?.subHeader != "null") {
                view.tvSubHeader.setVisible(true)
                view.tvSubHeader.text = question?.subHeader
            } else view.tvSubHeader.setGone(true)
        } else view.tvSubHeader.setGone(true)

        generateOptionView(view)

        view.btnNext.setOnClickListener {
            // Counts every stored answer whose principal question is this one, whichever
            // respondent it belongs to; one is enough to move on.
            var count = 0
            // The cast needs the application to be TmsSurveyApp; surveyList is the one answer list
            // shared by all question screens.
            val list = (activity?.application as TmsSurveyApp).surveyList
            for (answer in list)
                if (answer.principalQuestionId == question?.id)
                    ++count

            if (count > 0)
                onViewPagerActionListener?.onNextClicked()
            else
                AlertDialog.Builder(activity ?: throw NullPointerException())
                    .setMessage("Please input any one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") { dialogInterface, _ -> dialogInterface.dismiss() }
                    .create()
                    .show()
        }

        view.btnPrevious.setOnClickListener { onViewPagerActionListener?.onPreviousClick() }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_skip)
            AlertDialog.Builder(context ?: throw NullPointerException())
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes") { dialogInterface, _ ->
                    val list = (activity?.application as TmsSurveyApp).surveyList
                    // Removing through the iterator lets entries be dropped while the list is
                    // walked, without a ConcurrentModificationException.
                    val iterator = list.iterator()
                    while (iterator.hasNext()) {
                        val currentAnswer = iterator.next()
                        // Only this respondent's answers to this principal question are removed;
                        // the pager then moves on as if Next had been pressed.
                        if (currentAnswer.respondentId == respondentId && currentAnswer.principalQuestionId == question?.id)
                            iterator.remove()
                    }
                    onViewPagerActionListener?.onNextClicked()
                    dialogInterface.dismiss()
                }
                .setNegativeButton("Cancel") { dialogInterface, _ -> dialogInterface.dismiss() }
                .create()
                .show()

        // The super result is returned for every item, including skip, once the dialog has been
        // shown.
        return super.onOptionsItemSelected(item)
    }

    private fun generateOptionView(root: View) {
        log(javaClass, "Question category id: ${question?.questionCategoryId}")
        val dp2 = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dp1 = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dp8 = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        // Number shown in the first cell; it counts level 1 sub-questions only.
        var sNo = 0
        // Builds one row per sub-question, with `it` as its index into the list; an absent list
        // throws.
        repeat(question?.subQuestionList?.size ?: throw NullPointerException()) {

            val subQuestion = question?.subQuestionList ?: throw NullPointerException()

            val llQuestion = LinearLayout(context)
            val lpLlQuestion = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            llQuestion.layoutParams = lpLlQuestion
            llQuestion.setOrientation(LinearLayout.HORIZONTAL)
            // The cell weights 15 + 55 + 15 + 15 add up to this sum of 100, so the cells take 15%,
            // 55%, 15% and 15% of the row width.
            llQuestion.weightSum = 100f
            // The black row background shows through the 1 px margins around each cell and draws
            // grid lines; the start of the first cell and the end of the last cell use dp2, which
            // gives a thicker outer edge.
            llQuestion.setBackgroundColor(ContextCompat.getColor(context ?: throw NullPointerException(), android.R.color.black))

            // Levels 1, 2, 2, 1 give the numbers 1, blank, blank, 2; rows at any other level get
            // an empty cell instead of a number.
            if (subQuestion[it].level == 1) {
                ++sNo
                val tvSno = TextView(context)
                val tvSnoParam = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15f)
                tvSnoParam.topMargin = dp1
                tvSnoParam.marginStart = dp2
                tvSnoParam.marginEnd = dp1
                tvSnoParam.bottomMargin = dp1
                tvSno.layoutParams = tvSnoParam
                tvSno.text = String.format("%d", sNo)
                tvSno.setPadding(dp8, dp8, dp8, dp8)
                tvSno.setBackgroundColor(backgroundColor)
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                val emptyView = View(context)
                val lpEmptyView = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15f)
                lpEmptyView.topMargin = dp1
                lpEmptyView.marginStart = dp2
                lpEmptyView.marginEnd = dp1
                lpEmptyView.bottomMargin = dp1
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(dp8, dp8, dp8, dp8)
                emptyView.setBackgroundColor(backgroundColor)
                llQuestion.addView(emptyView)
            }

            // "TextBox" rows take free text in a five-line EditText whose hint is the title; any
            // other type shows the title as bold text.
            if (subQuestion[it].answerType == "TextBox") {
                val etQuestion = EditText(context)
                val lpQues = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 55f)
                lpQues.topMargin = dp1
                lpQues.marginStart = dp1
                lpQues.marginEnd = dp1
                lpQues.bottomMargin = dp1
                etQuestion.layoutParams = lpQues
                // Level 1 titles appear as they are; deeper titles get a bullet prefix and pass
                // through Html.fromHtml, so markup in the title is rendered.
                etQuestion.hint = if (subQuestion[it].level == 1) String.format("%s", subQuestion[it].title) else Html.fromHtml("\u2022 ${subQuestion[it].title}")
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(backgroundColor)
                etQuestion.setPadding(dp8, dp8, dp8, dp8)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                etQuestion.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(editable: Editable?) {
                    }

                    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    // On each change, if AnswerUtility reports an entry for this sub-question and
                    // respondent (first value true), the second value is used as the index to
                    // remove. A new entry holding the whole current text is then added, so an
                    // emptied field adds nothing back.
                    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                        var pair = AnswerUtility.doesSingleSelectAnswerExist(activity ?: throw NullPointerException(), subQuestion[it], respondentId)
                        if (pair.first) (activity?.application as TmsSurveyApp).surveyList.removeAt(pair.second)

                        if (text != null && text.isNotEmpty()) {
                            val list = (activity?.application as TmsSurveyApp).surveyList
                            val answer = AnswerDto()
                            answer.respondentId = respondentId
                            answer.questionnaireId = question?.questionnaireId ?: 0
                            answer.principalQuestionId = question?.id ?: 0
                            answer.questionId = subQuestion[it].id
                            answer.respondentAnswer = "$text"
                            answer.questionCategoryId = question?.questionCategoryId ?: 0
                            list.add(answer)
                        }
                    }
                })
                llQuestion.addView(etQuestion)
            } else {
                val tvQues = TextView(context)
                val lpQues = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 55f)
                lpQues.topMargin = dp1
                lpQues.marginStart = dp1
                lpQues.marginEnd = dp1
                lpQues.bottomMargin = dp1
                tvQues.layoutParams = lpQues
                tvQues.text = if (subQuestion[it].level == 1) String.format("%s", subQuestion[it].title) else Html.fromHtml("\u2022 ${subQuestion[it].title}")
                tvQues.setBackgroundColor(backgroundColor)
                tvQues.setPadding(dp8, dp8, dp8, dp8)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }

            // Rows without options get two blank cells so that every row keeps the same four
            // columns.
            if (subQuestion[it].answerOptionList.isEmpty()) {
                var emptyView = View(context)
                var lpEmptyView = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15f)
                lpEmptyView.topMargin = dp1
                lpEmptyView.marginStart = dp1
                lpEmptyView.marginEnd = dp1
                lpEmptyView.bottomMargin = dp1
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(dp8, dp8, dp8, dp8)
                emptyView.setBackgroundColor(backgroundColor)
                llQuestion.addView(emptyView)

                emptyView = View(context)
                lpEmptyView = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15f)
                lpEmptyView.topMargin = dp1
                lpEmptyView.marginStart = dp1
                lpEmptyView.marginEnd = dp2
                lpEmptyView.bottomMargin = dp1
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(dp8, dp8, dp8, dp8)
                emptyView.setBackgroundColor(backgroundColor)
                llQuestion.addView(emptyView)
            } else {
                // The two buttons are not inside a RadioGroup, so each listener unchecks the other
                // to keep a single choice.
                val rbYes = RadioButton(context)
                val rbNo = RadioButton(context)

                var lpOptionYes = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15f)
                lpOptionYes.topMargin = dp1
                lpOptionYes.marginStart = dp1
                lpOptionYes.marginEnd = dp1
                lpOptionYes.bottomMargin = dp1
                rbYes.layoutParams = lpOptionYes
                rbYes.setPadding(dp8, dp8, dp8, dp8)
                rbYes.gravity = Gravity.CENTER
                rbYes.setBackgroundColor(backgroundColor)
                rbYes.setTextColor(Color.parseColor("#212121"))
                rbYes.setOnCheckedChangeListener { compoundButton, b ->
                    if (b) {
                        rbNo.isChecked = false

                        // Replaces any earlier choice for this sub-question with option index 0.
                        var pair = AnswerUtility.doesSingleSelectAnswerExist(activity ?: throw NullPointerException(), subQuestion[it], respondentId)
                        if (pair.first) (activity?.application as TmsSurveyApp).surveyList.removeAt(pair.second)

                        val list = (activity?.application as TmsSurveyApp).surveyList
                        val answer = AnswerDto()
                        answer.respondentId = respondentId
                        answer.questionnaireId = question?.questionnaireId ?: 0
                        answer.principalQuestionId = question?.id ?: 0
                        answer.questionId = subQuestion[it].id
                        answer.answerOptionId = subQuestion[it].answerOptionList[0].id
                        answer.questionCategoryId = question?.questionCategoryId ?: 0
                        list.add(answer)
                    }
                }
                llQuestion.addView(rbYes)

                var lpOptionNo = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15f)
                lpOptionNo.topMargin = dp1
                lpOptionNo.marginStart = dp1
                lpOptionNo.marginEnd = dp2
                lpOptionNo.bottomMargin = dp1
                rbNo.layoutParams = lpOptionNo
                rbNo.setPadding(dp8, dp8, dp8, dp8)
                rbNo.gravity = Gravity.CENTER
                rbNo.setBackgroundColor(backgroundColor)
                rbNo.setTextColor(Color.parseColor("#212121"))
                rbNo.setOnCheckedChangeListener { compoundButton, b ->
                    if (b) {
                        rbYes.isChecked = false

                        // This button stores option index 1, so any row that has options needs at
                        // least two of them.
                        var pair = AnswerUtility.doesSingleSelectAnswerExist(activity ?: throw NullPointerException(), subQuestion[it], respondentId)
                        if (pair.first) (activity?.application as TmsSurveyApp).surveyList.removeAt(pair.second)

                        val list = (activity?.application as TmsSurveyApp).surveyList
                        val answer = AnswerDto()
                        answer.respondentId = respondentId
                        answer.questionnaireId = question?.questionnaireId ?: 0
                        answer.principalQuestionId = question?.id ?: 0
                        answer.questionId = subQuestion[it].id
                        answer.answerOptionId = subQuestion[it].answerOptionList[1].id
                        answer.questionCategoryId = question?.questionCategoryId ?: 0
                        list.add(answer)
                    }
                }
                llQuestion.addView(rbNo)
            }

            // The row is added only after all its cells are built, so every cell reads the same
            // container child count for its colour: rows 0, 2 and 4 are white and rows 1 and 3 get
            // the #c4e3ed colour.
            root.llContainer.addView(llQuestion)
        }

    }

    // Alternates row colours based on how many rows are already in the container
    private val backgroundColor: Int get() = if (llContainer.childCount % 2 != 0) Color.parseColor("#c4e3ed") else Color.WHITE

}
