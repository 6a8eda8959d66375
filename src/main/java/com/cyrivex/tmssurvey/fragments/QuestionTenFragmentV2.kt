/*
 * Shows one survey question as a table with one row per sub-question, and writes the answers into
 * the shared surveyList held by TmsSurveyApp. onCreate reads the question and respondent id from
 * the arguments, and onViewCreated fills the header views and then builds the rows with
 * generateOptionView. Each radio check or text edit first removes the earlier entry that
 * AnswerUtility finds for that sub-question, then appends a new AnswerDto. The Next button needs
 * at least one stored entry for the question, and the Skip menu item deletes this respondent's
 * entries for it. Both then move on through the OnViewPagerActionListener taken from the host
 * activity.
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
 * Expects arguments holding a Parcelable Question under KEY_QUESTION and an Int under the literal
 * key "KEY_RESPONDENT_ID". If no question arrives, building the rows throws on the non-null
 * assertion of its sub-question list.
 */
class QuestionTenFragmentV2 : Fragment() {
    /**
     * Set only in onAttach, when the host context implements the interface. Otherwise it stays
     * null, and every safe call on it does nothing, so Next, Previous and Skip then leave the
     * pager where it is.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    private var question: Question? = null
    /**
     * Copied into every AnswerDto this fragment writes and used to filter the entries Skip
     * deletes. It stays 0 when the argument is missing.
     */
    private var respondentId: Int = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements the listener is kept; any other context is ignored without
        // an error.
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onCreateOptionsMenu is called and the Skip item appears.
        setHasOptionsMenu(true)
        // Read in onCreate, before onViewCreated uses it to fill views. It is null when the key is
        // absent or the arguments bundle is null.
        question = arguments?.getParcelable(KEY_QUESTION)
        // The key is a string literal, not a companion constant, so the caller must put the id
        // under exactly this spelling or it falls back to 0.
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question_ten_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        // With questionNumber 4 and title "Diet" this shows "4. Diet". A null field prints as the
        // text "null" through String.format.
        view.findViewById<TextView>(R.id.tvQuestionText).text =
            String.format("%s. %s", question?.questionNumber, question?.title)
        // Both a real null and the literal string "null" hide the sub-header, so a sub-header
        // stored as the text "null" is never shown.
        if (question?.subHeader != null) {

            when (question?.subHeader) {
                "null" -> {
                    view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
                }
                else -> {
                    view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
                    view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader
                }
            }
        } else {
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        }
        // Rows are built right after the header. Their colours depend only on the child count of
        // llContainer, not on the header views.
        generateOptionView(view)

        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // Counts every stored entry whose principalQuestionId equals this question's id,
            // whatever its respondentId. One text or radio answer from any sub-question is enough
            // to go on.
            var questionCount = 0
            (activity?.application as TmsSurveyApp).surveyList.map {
                if (it.principalQuestionId == question?.id) {
                    questionCount++
                }
            }
            if (questionCount > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {
                // activity!! throws if the fragment is no longer attached when the button is
                // pressed.
                AlertDialog.Builder(activity!!).setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") { obj, _ ->
                        obj.dismiss()
                    }.create().show()
            }
        }
        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            // Previous moves back without any answer check.
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the Skip item is handled here; all other items go straight to the superclass.
        if (item.itemId == R.id.action_skip) {
            // Nothing is deleted until the user confirms with Yes; Cancel only closes the dialog.
            AlertDialog.Builder(context!!).setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes") { obj, _ ->
                    val iterator =
                        (activity?.application as TmsSurveyApp).surveyList.iterator()
                    // The explicit iterator lets iterator.remove delete the current entry during
                    // the walk. Calling remove on the list inside a for-each loop would throw
                    // ConcurrentModificationException.
                    while (iterator.hasNext()) {
                        val value = iterator.next()
                        // Unlike the Next check, this matches on respondent as well as question,
                        // so it drops all of this respondent's answers to every sub-question of
                        // this question.
                        if (value.respondentId == respondentId) {
                            if (value.principalQuestionId == question?.id) {
                                iterator.remove()
                            }
                        }
                    }
                    // Moves on after the loop even when no entry was removed.
                    onViewPagerActionListener?.onNextClicked()
                    obj.dismiss()
                }.setNegativeButton("Cancel") { obj, _ ->
                    obj.dismiss()
                }.create().show()
        }
        // Returns the superclass result even after the Skip dialog is shown.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds one horizontal row per sub-question and appends it to llContainer. The cell weights
     * add up to the row's weightSum of 100: 12 for the number cell, 48 for the title or text
     * field, and 8 for each of five option cells (5 × 8 = 40). When a sub-question has no options,
     * five blank cells of weight 8 keep the columns lined up with rows that have radios.
     */
    private fun generateOptionView(root: View) {
        // The dimension resources are turned into pixels once and reused for every cell of every
        // row.
        val margin2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val margin1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val padding8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        // Counts only level-1 sub-questions. For levels 1, 2, 2, 1 the first column shows 1,
        // blank, blank, 2.
        var sNo = 0
        // Throws a NullPointerException if question or its subQuestionList is null. An empty list
        // adds no rows.
        for (i in 0 until question?.subQuestionList!!.size) {
            val subQuestion = question?.subQuestionList!![i]
            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            llQuestion.orientation = LinearLayout.HORIZONTAL
            llQuestion.weightSum = 100F
            // The black row background shows through the 1dp and 2dp cell margins and so draws
            // grid lines. The first cell's start margin and the last cell's end margin are 2dp,
            // which makes the outer edge thicker.
            llQuestion.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))
            // Level-1 sub-questions get a bold running number. Every other level gets a blank cell
            // of the same weight and margins, so the columns still line up.
            if (subQuestion.level == 1) {
                sNo++
                val tvSno = TextView(context)
                val lpSno = LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT
                    , 12f
                )
                lpSno.topMargin = margin1dp
                lpSno.marginStart = margin2dp
                lpSno.marginEnd = margin1dp
                lpSno.bottomMargin = margin1dp
                tvSno.layoutParams = lpSno
                val s = String.format("%d", sNo)
                tvSno.text = s
                tvSno.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                // getBackgroundColor counts the rows already in llContainer. The current row is
                // added only at the end of its loop pass, so every cell in one row gets the same
                // colour.
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                val emptyView = View(context)
                val lpEmptyView =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f)
                lpEmptyView.topMargin = margin1dp
                lpEmptyView.marginStart = margin2dp
                lpEmptyView.marginEnd = margin1dp
                lpEmptyView.bottomMargin = margin1dp
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            }
            // Exact, case-sensitive comparison with "TextBox". Any other answerType, null
            // included, gets a bold read-only title instead of an input field.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val lpQues = LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT
                    , 48f
                )
                lpQues.topMargin = margin1dp
                lpQues.marginStart = margin1dp
                lpQues.marginEnd = margin1dp
                lpQues.bottomMargin = margin1dp
                etQuestion.layoutParams = lpQues
                // A level-1 title is shown as it stands. Deeper levels get a bullet prefix and
                // pass through Html.fromHtml, so HTML tags in the title are rendered, not shown as
                // text. The title is only a hint here and vanishes once the user types.
                etQuestion.hint = if (subQuestion.level == 1) String.format(
                    "%s", subQuestion.title
                ) else Html.fromHtml("\u2022 ${subQuestion.title}")
                // Five lines high and aligned to the top, so longer answers stay readable inside
                // the row.
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                // Only onTextChanged does any work; the other two callbacks are empty.
                etQuestion.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?, start: Int, count: Int, after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?, start: Int, before: Int, count: Int
                    ) {
                        // Runs on every keystroke. answerId is passed to removeAt, so it is used
                        // as a position in surveyList, and the lookup must work on that same list.
                        val (isAnswerExist, answerId) = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, subQuestion, respondentId
                        )
                        if (isAnswerExist) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                answerId
                            )
                        }
                        // Removing and then adding replaces the stored text with the latest value.
                        // Typing "ab" first stores "a", then swaps it for "ab". Clearing the field
                        // leaves this sub-question with no text entry.
                        if (!s.isNullOrEmpty()) {
                            val list: ArrayList<AnswerDto> =
                                (activity?.application as TmsSurveyApp).surveyList
                            val dto = AnswerDto()
                            dto.respondentId = respondentId
                            // Any missing question field falls back to 0 in the stored answer.
                            dto.questionnaireId = question?.questionnaireId ?: 0
                            dto.principalQuestionId = question?.id ?: 0
                            dto.questionId = subQuestion.id
                            // Text answers fill respondentAnswer and leave answerOptionId unset;
                            // radio answers do the opposite.
                            dto.respondentAnswer = s.toString()
                            dto.questionCategoryId = question?.questionCategoryId ?: 0
                            list.add(dto)
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                })
                llQuestion.addView(etQuestion)
            } else {
                val tvQues = TextView(context)
                val lpQues = LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT
                    , 48f
                )
                lpQues.topMargin = margin1dp
                lpQues.marginStart = margin1dp
                lpQues.marginEnd = margin1dp
                lpQues.bottomMargin = margin1dp
                tvQues.layoutParams = lpQues
                tvQues.text = if (subQuestion.level == 1) String.format(
                    "%s", subQuestion.title
                ) else Html.fromHtml("\u2022 ${subQuestion.title}")
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }
            // A sub-question without options gets five blank cells in place of radios. They use
            // the same weight and margins, so both kinds of row keep the same column edges.
            if (subQuestion.answerOptionList.isEmpty()) {
                val emptyView1 = View(context)
                val lpEmptyView1 =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView1.topMargin = margin1dp
                lpEmptyView1.marginStart = margin1dp
                lpEmptyView1.marginEnd = margin1dp
                lpEmptyView1.bottomMargin = margin1dp
                emptyView1.layoutParams = lpEmptyView1
                emptyView1.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                emptyView1.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView1)

                val emptyView2 = View(context)
                val lpEmptyView2 =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView2.topMargin = margin1dp
                lpEmptyView2.marginStart = margin1dp
                lpEmptyView2.marginEnd = margin1dp
                lpEmptyView2.bottomMargin = margin1dp
                emptyView2.layoutParams = lpEmptyView2
                emptyView2.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                emptyView2.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView2)

                val emptyView3 = View(context)
                val lpEmptyView3 =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView3.topMargin = margin1dp
                lpEmptyView3.marginStart = margin1dp
                lpEmptyView3.marginEnd = margin1dp
                lpEmptyView3.bottomMargin = margin1dp
                emptyView3.layoutParams = lpEmptyView3
                emptyView3.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                emptyView3.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView3)

                val emptyView4 = View(context)
                val lpEmptyView4 =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView4.topMargin = margin1dp
                lpEmptyView4.marginStart = margin1dp
                lpEmptyView4.marginEnd = margin1dp
                lpEmptyView4.bottomMargin = margin1dp
                emptyView4.layoutParams = lpEmptyView4
                emptyView4.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                emptyView4.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView4)

                val emptyView5 = View(context)
                val lpEmptyView5 =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView5.topMargin = margin1dp
                lpEmptyView5.marginStart = margin1dp
                // Only the last blank cell takes the 2dp end margin, matching rbFive so the outer
                // border is the same width in both kinds of row.
                lpEmptyView5.marginEnd = margin2dp
                lpEmptyView5.bottomMargin = margin1dp
                emptyView5.layoutParams = lpEmptyView5
                emptyView5.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                emptyView5.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView5)
            } else {
                //region Radio 1*****************************************
                val rbOne = RadioButton(context)
                // All five buttons are created before any listener is attached, so each listener
                // can uncheck the other four. They are not in a RadioGroup, and that manual
                // unchecking is what keeps the choice single.
                val rbTwo = RadioButton(context)
                val rbThree = RadioButton(context)
                val rbFour = RadioButton(context)
                val rbFive = RadioButton(context)
                val lpOptionOne =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpOptionOne.topMargin = margin1dp
                lpOptionOne.marginStart = margin1dp
                lpOptionOne.marginEnd = margin1dp
                lpOptionOne.bottomMargin = margin1dp
                rbOne.layoutParams = lpOptionOne
                rbOne.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                rbOne.gravity = Gravity.CENTER
                rbOne.setBackgroundColor(getBackgroundColor())
                rbOne.setTextColor(Color.parseColor("#212121"))
                // Unchecking the others fires their listeners with isChecked false, and those do
                // nothing, so only the newly checked button writes an answer.
                rbOne.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        // Any stored answer for this sub-question is removed by position before
                        // the new one is appended. Going from option 1 to option 3 therefore
                        // leaves one entry, holding the third option's id, as long as the lookup
                        // finds the earlier entry.
                        val (isAnswerExist, answerId) = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, subQuestion, respondentId
                        )
                        if (isAnswerExist) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                answerId
                            )
                        }
                        val list: ArrayList<AnswerDto> =
                            (activity?.application as TmsSurveyApp).surveyList
                        val dto = AnswerDto()
                        dto.respondentId = respondentId
                        dto.questionnaireId = question?.questionnaireId ?: 0
                        dto.principalQuestionId = question?.id ?: 0
                        dto.questionId = subQuestion.id
                        // Index 0 for the first radio, up to 4 for the fifth. A non-empty option
                        // list needs at least five entries, or checking a later radio throws
                        // IndexOutOfBoundsException. Options beyond the fifth are never shown.
                        dto.answerOptionId = subQuestion.answerOptionList[0].id
                        dto.questionCategoryId = question?.questionCategoryId ?: 0
                        list.add(dto)
                    }
                }
                llQuestion.addView(rbOne)
                //endregion *****************************************

                //region Radio 2*****************************************
                val lpOptionTwo =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpOptionTwo.topMargin = margin1dp
                lpOptionTwo.marginStart = margin1dp
                lpOptionTwo.marginEnd = margin1dp
                lpOptionTwo.bottomMargin = margin1dp
                rbTwo.layoutParams = lpOptionTwo
                rbTwo.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                rbTwo.gravity = Gravity.CENTER
                rbTwo.setBackgroundColor(getBackgroundColor())
                rbTwo.setTextColor(Color.parseColor("#212121"))
                // Same as rbOne's listener, except that it clears the other four buttons and
                // stores the option at index 1.
                rbTwo.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbOne.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        val (isAnswerExist, answerId) = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, subQuestion, respondentId
                        )
                        if (isAnswerExist) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                answerId
                            )
                        }
                        val list: ArrayList<AnswerDto> =
                            (activity?.application as TmsSurveyApp).surveyList
                        val dto = AnswerDto()
                        dto.respondentId = respondentId
                        dto.questionnaireId = question?.questionnaireId ?: 0
                        dto.principalQuestionId = question?.id ?: 0
                        dto.questionId = subQuestion.id
                        // Second option's id.
                        dto.answerOptionId = subQuestion.answerOptionList[1].id
                        dto.questionCategoryId = question?.questionCategoryId ?: 0
                        list.add(dto)
                    }
                }
                llQuestion.addView(rbTwo)
                //endregion *****************************************

                //region Radio 3*****************************************
                val lpOptionThree =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpOptionThree.topMargin = margin1dp
                lpOptionThree.marginStart = margin1dp
                lpOptionThree.marginEnd = margin1dp
                lpOptionThree.bottomMargin = margin1dp
                rbThree.layoutParams = lpOptionThree
                rbThree.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                rbThree.gravity = Gravity.CENTER
                rbThree.setBackgroundColor(getBackgroundColor())
                rbThree.setTextColor(Color.parseColor("#212121"))
                // Same pattern as the first two, storing the option at index 2.
                rbThree.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbOne.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        val (isAnswerExist, answerId) = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, subQuestion, respondentId
                        )
                        if (isAnswerExist) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                answerId
                            )
                        }
                        val list: ArrayList<AnswerDto> =
                            (activity?.application as TmsSurveyApp).surveyList
                        val dto = AnswerDto()
                        dto.respondentId = respondentId
                        dto.questionnaireId = question?.questionnaireId ?: 0
                        dto.principalQuestionId = question?.id ?: 0
                        dto.questionId = subQuestion.id
                        // Third option's id.
                        dto.answerOptionId = subQuestion.answerOptionList[2].id
                        dto.questionCategoryId = question?.questionCategoryId ?: 0
                        list.add(dto)
                    }
                }
                llQuestion.addView(rbThree)
                //endregion *****************************************

                //region Radio 4*****************************************
                val lpOptionFour =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpOptionFour.topMargin = margin1dp
                lpOptionFour.marginStart = margin1dp
                lpOptionFour.marginEnd = margin1dp
                lpOptionFour.bottomMargin = margin1dp
                rbFour.layoutParams = lpOptionFour
                rbFour.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                rbFour.gravity = Gravity.CENTER
                rbFour.setBackgroundColor(getBackgroundColor())
                rbFour.setTextColor(Color.parseColor("#212121"))
                // Same pattern, storing the option at index 3.
                rbFour.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbOne.isChecked = false
                        rbFive.isChecked = false
                        val (isAnswerExist, answerId) = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, subQuestion, respondentId
                        )
                        if (isAnswerExist) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                answerId
                            )
                        }
                        val list: ArrayList<AnswerDto> =
                            (activity?.application as TmsSurveyApp).surveyList
                        val dto = AnswerDto()
                        dto.respondentId = respondentId
                        dto.questionnaireId = question?.questionnaireId ?: 0
                        dto.principalQuestionId = question?.id ?: 0
                        dto.questionId = subQuestion.id
                        // Fourth option's id.
                        dto.answerOptionId = subQuestion.answerOptionList[3].id
                        dto.questionCategoryId = question?.questionCategoryId ?: 0
                        list.add(dto)
                    }
                }
                llQuestion.addView(rbFour)
                //endregion *****************************************

                //region Radio 5*****************************************
                val lpOptionFive =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpOptionFive.topMargin = margin1dp
                lpOptionFive.marginStart = margin1dp
                // The last cell in the row takes the 2dp end margin for the outer border.
                lpOptionFive.marginEnd = margin2dp
                lpOptionFive.bottomMargin = margin1dp
                rbFive.layoutParams = lpOptionFive
                rbFive.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                rbFive.gravity = Gravity.CENTER
                rbFive.setBackgroundColor(getBackgroundColor())
                rbFive.setTextColor(Color.parseColor("#212121"))
                // Same pattern, storing the option at index 4.
                rbFive.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbOne.isChecked = false
                        val (isAnswerExist, answerId) = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, subQuestion, respondentId
                        )
                        if (isAnswerExist) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                answerId
                            )
                        }
                        val list: ArrayList<AnswerDto> =
                            (activity?.application as TmsSurveyApp).surveyList
                        val dto = AnswerDto()
                        dto.respondentId = respondentId
                        dto.questionnaireId = question?.questionnaireId ?: 0
                        dto.principalQuestionId = question?.id ?: 0
                        dto.questionId = subQuestion.id
                        // Fifth option's id.
                        dto.answerOptionId = subQuestion.answerOptionList[4].id
                        dto.questionCategoryId = question?.questionCategoryId ?: 0
                        list.add(dto)
                    }
                }
                llQuestion.addView(rbFive)
                //endregion *****************************************
            }
            // The row is attached only after all its cells exist. That keeps llContainer's child
            // count, and so getBackgroundColor, the same while the row is being built.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    /**
     * Returns light blue when llContainer holds an odd number of children and white when the
     * number is even. With an empty container the rows come out white, blue, white, and so on.
     * view!! needs the fragment's view to exist, which is true when this runs from onViewCreated.
     */
    private fun getBackgroundColor(): Int {
        val llContainer = view!!.findViewById<LinearLayout>(R.id.llContainer)
        return if (llContainer.childCount % 2 != 0) Color.parseColor("#c4e3ed")
        else Color.WHITE
    }

    companion object {
        /**
         * Argument key for the Parcelable Question read in onCreate.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }
}
