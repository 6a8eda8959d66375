/*
 * Shows one survey question as a grid of sub-question rows and writes each answer straight into
 * the `surveyList` held by the `TmsSurveyApp` application object. `onCreate` reads the question
 * and respondent id from the arguments. `onViewCreated` fills in the header texts, builds the rows
 * through `generateOptionView` and wires the Next and Previous buttons. Each row holds a number
 * cell, a text box or a title cell, and either two radio buttons or two blank cells. Next moves on
 * only when some answer for this question exists. The skip menu item deletes this respondent's
 * answers for the question and then advances.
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
import androidx.core.view.setPadding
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

class QuestionTwoFragmentV2 : Fragment() {
    /**
     * Stays null when the host context does not implement the interface; every call through it is
     * null-safe, so navigation then silently does nothing.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    /**
     * Filled from the arguments in onCreate; generateOptionView throws if it or its sub-question
     * list is still null.
     */
    private var question: Question? = null
    /**
     * Defaults to 0 when the argument is absent; it is stamped on every answer this fragment
     * creates and used to match answers when skipping.
     */
    private var respondentId: Int = 0

    companion object {
        /**
         * Argument key for the Parcelable question; the respondent id uses the separate literal
         * key read in onCreate.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is taken from the host only when the host implements it, so a plain
        // activity host is accepted without error.
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the skip menu from onCreateOptionsMenu would not be shown and
        // onOptionsItemSelected would never see action_skip.
        setHasOptionsMenu(true)
        // Read here, before any view exists, because onViewCreated and the row builder both depend
        // on the question being set.
        question = arguments?.getParcelable(KEY_QUESTION)
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(

            inflater: LayoutInflater, container: ViewGroup?,

            savedInstanceState: Bundle?

    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_question_two_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text =
                question?.questionCategory
        // Joins number and title, e.g. number 3 and title "Income" give "3. Income"; a null
        // question prints as "null. null".
        view.findViewById<TextView>(R.id.tvQuestionText).text = String.format("%s. %s", question?.questionNumber, question?.title)
        // The sub-header can arrive as the literal text "null" as well as a real null; both cases
        // hide the view, and anything else is shown.
        if (this.question?.subHeader != null && question?.subHeader != "null") {
            view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
            view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader
        } else {
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)

        }

        generateOptionView(view)

        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {

            // A non-null cast, so a fragment with no activity throws here instead of skipping the
            // check.
            val surveyList: MutableList<AnswerDto> =
                    (activity?.application as TmsSurveyApp).surveyList
            // Counts answers of any sub-question of this question, for any respondent; one text or
            // radio answer is enough to allow Next.
            var count = 0
            for (answer in surveyList) {
                if (answer.principalQuestionId == question?.id) {
                    count++
                }
            }
            if (count > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {

                // With no answer the user stays on this page; the dialog only dismisses itself and
                // does not navigate.
                AlertDialog.Builder(activity ?: throw NullPointerException())
                        .setMessage("Please input one answer to continue otherwise skip this question")
                        .setPositiveButton("OK") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create()
                        .show()
            }
        }

        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // This menu is expected to supply the action_skip item handled below.
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the skip item is handled; the super result is returned in every case, even after
        // the dialog is shown.
        if (item.itemId == R.id.action_skip) {
            AlertDialog.Builder(context ?: throw NullPointerException())
                    .setMessage("Do you want to skip this question?")
                    .setPositiveButton("Yes") { dialog, _ ->
                        val iterator =
                                (activity?.application as TmsSurveyApp).surveyList.iterator()
                        while (iterator.hasNext()) {
                            val answer = iterator.next()
                            // Unlike the Next check, this matches both respondent and question, so
                            // other respondents' answers to the same question are kept.
                            if (answer.respondentId == respondentId && answer.principalQuestionId == question?.id) {
                                iterator.remove()
                            }
                        }
                        // Advances even when nothing was removed, so skipping works on an
                        // unanswered question too.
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
        // Numbers only level-1 sub-questions; levels [1, 2, 2, 1] show 1, blank, blank, 2, because
        // deeper rows get an empty cell instead.
        var sNo = 0
        val margin2 = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val margin1 = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val padding8 = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        // Throws if the question or its sub-question list is null; an empty list just builds no
        // rows.
        for (j in 0 until (question?.subQuestionList?.size ?: throw NullPointerException())) {
            val subQuestion: SubQuestion =
                    question?.subQuestionList?.get(j) ?: throw NullPointerException()
            val context: Context = context ?: throw NullPointerException()

            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams =
                    LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    )
            llQuestion.orientation = LinearLayout.HORIZONTAL
            // Cell weights add up to this total: 15 for the number, 55 for the text, and 15 plus
            // 15 for the two answer cells.
            llQuestion.weightSum = 100f
            // The black row background shows through the cell margins as grid lines; margin2 on
            // the outer edges draws a thicker frame.
            llQuestion.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black))
            if (subQuestion.level == 1) {
                sNo++
                val tvSno = TextView(context)
                tvSno.layoutParams =
                        LinearLayout.LayoutParams(
                                0,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                15f
                        ).apply {
                            topMargin = margin1
                            marginStart = margin2
                            marginEnd = margin1
                            bottomMargin = margin1
                        }
                tvSno.text = String.format("%d", sNo)
                tvSno.setPadding(padding8)
                // The row is not in the container yet, so every cell in it reads the same child
                // count and gets the same colour.
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                val emptyView = View(context)
                emptyView.layoutParams =
                        LinearLayout.LayoutParams(
                                0,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                15f
                        ).apply {
                            topMargin = margin1
                            marginStart = margin2
                            marginEnd = margin1
                            bottomMargin = margin1
                        }
                emptyView.setPadding(padding8)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            }
            // Only the exact answer type "TextBox" gets an editable cell; any other value gets a
            // read-only title cell.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context)
                etQuestion.layoutParams =
                        LinearLayout.LayoutParams(
                                0,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                55f
                        ).apply {
                            topMargin = margin1
                            marginStart = margin1
                            marginEnd = margin1
                            bottomMargin = margin1
                        }
                // Level-1 titles show as plain text; deeper levels get a bullet prefix and go
                // through Html.fromHtml, so markup in the title is rendered.
                etQuestion.hint = if (subQuestion.level == 1) String.format("%s", subQuestion.title) else Html.fromHtml(
                        "" + "\u2022 " + subQuestion.title
                )
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(padding8)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                etQuestion.addTextChangedListener(object : TextWatcher {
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
                        // The code treats the pair as (found, index into surveyList); removing the
                        // old entry first keeps at most one text answer per sub-question.
                        val pair = AnswerUtility.doesSingleSelectAnswerExist(
                                activity
                                        ?: throw NullPointerException(),
                                subQuestion, respondentId
                        )
                        if (pair.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(pair.second)
                        }
                        // Clearing the box leaves no answer for this sub-question, because the
                        // earlier entry was already removed above.
                        if (!s.isNullOrEmpty()) {
                            val answer = AnswerDto()
                            answer.respondentId = respondentId
                            answer.questionnaireId = question?.questionnaireId ?: 0
                            answer.principalQuestionId = question?.id ?: 0
                            answer.questionId = subQuestion.id
                            // Text answers carry the typed text and leave answerOptionId unset;
                            // radio answers do the opposite.
                            answer.respondentAnswer = s.toString()
                            answer.questionCategoryId = question?.questionCategoryId ?: 0

                            (activity?.application as TmsSurveyApp).surveyList.add(
                                    answer
                            )
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                })
                llQuestion.addView(etQuestion)
            } else {
                val tvQues = TextView(context)
                tvQues.layoutParams =
                        LinearLayout.LayoutParams(
                                0,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                55f
                        ).apply {
                            topMargin = margin1
                            marginStart = margin1
                            marginEnd = margin1
                            bottomMargin = margin1
                        }
                tvQues.text = if (subQuestion.level == 1) String.format("%s", subQuestion.title) else Html.fromHtml(
                        "" + "\u2022 " + subQuestion.title
                )
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(padding8)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }

            // A sub-question with no options gets two blank 15-weight cells, so its row lines up
            // with the radio columns of other rows.
            if (subQuestion.answerOptionList.isEmpty()) {
                val emptyView = View(context)
                emptyView.layoutParams =
                        LinearLayout.LayoutParams(
                                0,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                15f
                        ).apply {
                            topMargin = margin1
                            marginStart = margin1
                            marginEnd = margin1
                            bottomMargin = margin1
                        }
                emptyView.setPadding(padding8)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)

                val emptyView2 = View(context)
                emptyView2.layoutParams =
                        LinearLayout.LayoutParams(
                                0,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                15f
                        ).apply {
                            topMargin = margin1
                            marginStart = margin1
                            marginEnd = margin2
                            bottomMargin = margin1
                        }
                emptyView2.setPadding(padding8)
                emptyView2.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView2)
            } else {
                // The two buttons are not in a RadioGroup, so each listener unchecks the other one
                // by hand to keep them exclusive.
                val rbYes = RadioButton(context)
                val rbNo = RadioButton(context)
                rbYes.layoutParams =
                        LinearLayout.LayoutParams(
                                0,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                15f
                        ).apply {
                            topMargin = margin1
                            marginStart = margin1
                            marginEnd = margin1
                            bottomMargin = margin1
                        }
                rbYes.setPadding(padding8)
                rbYes.gravity = Gravity.CENTER
                rbYes.setBackgroundColor(getBackgroundColor())
                rbYes.setTextColor(Color.parseColor("#212121"))
                rbYes.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        // Unchecking the other button fires its listener with isChecked false,
                        // which does nothing, so this does not recurse.
                        rbNo.isChecked = false
                        // Removing the old entry before adding keeps one answer per sub-question
                        // when the choice switches between the two buttons.
                        val pair = AnswerUtility.doesSingleSelectAnswerExist(
                                activity
                                        ?: throw NullPointerException(),
                                subQuestion, respondentId
                        )
                        if (pair.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(pair.second)
                        }

                        val answer = AnswerDto()
                        answer.respondentId = respondentId
                        answer.questionnaireId = question?.questionnaireId ?: 0
                        answer.principalQuestionId = question?.id ?: 0
                        answer.questionId = subQuestion.id
                        // The first button always maps to the first answer option, whatever the
                        // option's text.
                        answer.answerOptionId = subQuestion.answerOptionList.first().id
                        answer.questionCategoryId = question?.questionCategoryId ?: 0


                        (activity?.application as TmsSurveyApp).surveyList.add(
                                answer
                        )
                    }
                }
                llQuestion.addView(rbYes)
                rbNo.layoutParams =
                        LinearLayout.LayoutParams(
                                0,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                15f
                        ).apply {
                            topMargin = margin1
                            marginStart = margin1
                            // The wider end margin closes the row's right edge, matching margin2
                            // at the start of the number cell.
                            marginEnd = margin2
                            bottomMargin = margin1
                        }
                rbNo.setPadding(padding8)
                rbNo.gravity = Gravity.CENTER
                rbNo.setBackgroundColor(getBackgroundColor())
                rbNo.setTextColor(Color.parseColor("#212121"))
                // Same steps as the first button, but it records the answer option at index 1.
                rbNo.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbYes.isChecked = false
                        val pair = AnswerUtility.doesSingleSelectAnswerExist(
                                activity
                                        ?: throw NullPointerException(),
                                subQuestion, respondentId
                        )
                        if (pair.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(pair.second)
                        }

                        val answer = AnswerDto()
                        answer.respondentId = respondentId
                        answer.questionnaireId = question?.questionnaireId ?: 0
                        answer.principalQuestionId = question?.id ?: 0
                        answer.questionId = subQuestion.id
                        // Needs at least two answer options; with only one, selecting this button
                        // throws an index error.
                        answer.answerOptionId = subQuestion.answerOptionList[1].id
                        answer.questionCategoryId = question?.questionCategoryId ?: 0


                        (activity?.application as TmsSurveyApp).surveyList.add(
                                answer
                        )
                    }
                }
                llQuestion.addView(rbNo)
            }

            // Adding the row raises the container's child count, which flips the colour that
            // getBackgroundColor returns for the next row.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    // Alternates the row colour by the number of rows already in the container
    private fun getBackgroundColor(): Int {
        // Needs the fragment view to exist, so it can only be used once the view has been created,
        // as during onViewCreated.
        val container = requireView().findViewById<LinearLayout>(R.id.llContainer)
        val childCount: Int = container.childCount
        // With 0 rows in the container the colour is white; with 1 row it is the light blue; with
        // 2 rows it is white again.
        return if (childCount % 2 == 0) Color.WHITE else Color.parseColor(
                "#c4e3ed"
        )
    }
}
