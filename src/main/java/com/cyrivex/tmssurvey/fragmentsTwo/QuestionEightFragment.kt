/*
 * Shows one survey question as a grid with one row per sub-question, and records the respondent's
 * answers in the shared surveyList held by TmsSurveyApp. onCreate reads the Question and
 * respondent id from the arguments. onViewCreated fills the header text and then calls
 * generateOptionView. That method builds each row from a number cell, a label or text box, and
 * five radio or filler cells, all sized by layout weight. Typing or checking an option replaces
 * that sub-question's entry in surveyList. Next moves on only when the question has at least one
 * stored entry, while Skip removes this respondent's entries; both go through the host's
 * OnViewPagerActionListener.
 */
package com.cyrivex.tmssurvey.fragmentsTwo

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
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.AnswerUtility
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible

/**
 * Answer state lives only in the application-wide surveyList, and the views are always built
 * empty, so recreating the view shows no previously typed text or checked options.
 */
class QuestionEightFragment : Fragment() {
    /**
     * Set only when the attaching context implements the interface. While it is null, every
     * navigation call below is skipped through the safe call.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    private var question: Question? = null
    /**
     * Stays 0 when the arguments lack the entry. It is stamped into every AnswerDto and also
     * limits which entries the skip action removes.
     */
    private var respondentId: Int = 0
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the skip action never appears.
        setHasOptionsMenu(true)
        question = arguments?.getParcelable(KEY_QUESTION)
        // The question is read under KEY_QUESTION, but the respondent id uses this literal key
        // text, so callers must store it under exactly that string.
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_set_two_question_eight, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        view.findViewById<TextView>(R.id.tvQuestionText).text = String.format("%s. %s", question?.questionNumber, question?.title)
        // A missing sub-header and the literal text "null" are both treated as absent and hide the
        // view; any other value is shown.
        if (question?.subHeader == null) {
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        } else {
            if (question?.subHeader == "null") {
                view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
            } else {
                view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
                view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader
            }
        }

        // Must run here and not in onCreateView, because getBackgroundColor reads getView(), which
        // is set only after onCreateView has returned.
        generateOptionView(view)

        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // Counts entries across the whole shared surveyList whose principal question matches
            // this one, whatever their respondent id. A single text or radio answer on any
            // sub-question is enough to move on.
            var questionVisitedCount = 0
            (activity?.application as TmsSurveyApp).surveyList.forEach {
                if (it.principalQuestionId == question?.id){
                    questionVisitedCount++
                }
            }
            if (questionVisitedCount > 0){
                onViewPagerActionListener?.onNextClicked()
            } else {
                // activity!! assumes the fragment is still attached when the click arrives.
                AlertDialog.Builder(activity!!)
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") { d, _ ->
                        d.dismiss()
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
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    /**
     * The dialog does not block, so this method returns at once. The removal and the advance run
     * later, and only if Yes is tapped.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_skip) {
            AlertDialog.Builder(context!!)
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes") { d, _ ->
                    (activity?.application as TmsSurveyApp).surveyList.removeAll {
                        // Removes every stored answer for this respondent under this principal
                        // question, across all its sub-questions, so a skipped question leaves
                        // none of this respondent's entries behind.
                        it.respondentId == respondentId && it.principalQuestionId == question?.id
                    }
                    onViewPagerActionListener?.onNextClicked()
                    d.dismiss()
                }
                .setNegativeButton("Cancel") { d, _ ->
                    d.dismiss()
                }
                .create()
                .show()
        }
        // Returns the superclass result even when the skip item was handled here, so this method
        // does not itself report the item as consumed.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds one horizontal row per sub-question and appends it to llContainer. Each row's
     * weightSum of 100 is split as 12 for the number cell, 48 for the label or text box, and 8 for
     * each of five option cells: 12 + 48 + 5 × 8 = 100. It throws if question or its sub-question
     * list is null, so the arguments must carry a question that has a sub-question list.
     */
    private fun generateOptionView(root: View) {
        // three is read from the 2dp dimension and two from the 1dp one. three is used only for a
        // row's outer start and end margins, and two for every other margin.
        val three = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val two = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val padding = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        // Serial number for the first column. Only level-1 sub-questions advance it, so rows with
        // levels 1, 2, 2, 1 display 1, blank, blank, 2.
        var sno = 0
        for (i in 0 until question?.subQuestionList?.size!!) {
            val subQuestion = question?.subQuestionList!![i]
            val llQuestion = LinearLayout(context)
            val lpLLQuestion = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            llQuestion.layoutParams = lpLLQuestion
            llQuestion.orientation = LinearLayout.HORIZONTAL
            llQuestion.weightSum = 100f
            // The black row background shows through every cell margin, which draws the grid lines
            // around and between cells.
            llQuestion.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))
            if (subQuestion.level == 1) {
                sno++
                val tvSno = TextView(context)
                val lpTVSno = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12f)
                lpTVSno.topMargin = two
                lpTVSno.marginStart = three
                lpTVSno.bottomMargin = two
                lpTVSno.marginEnd = two
                tvSno.layoutParams = lpTVSno
                tvSno.text = String.format("%d", sno)
                tvSno.setPadding(padding)
                // All cells in a row get the same colour. The row is added to the container only
                // after its cells are built, so childCount stays fixed while the row is assembled.
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                // Rows at any level other than 1 get an empty cell of the same weight and margins,
                // so their columns line up with the numbered rows.
                val tvSno = View(context)
                val lpTVSno = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12f)
                lpTVSno.topMargin = two
                lpTVSno.marginStart = three
                lpTVSno.bottomMargin = two
                lpTVSno.marginEnd = two
                tvSno.layoutParams = lpTVSno
                tvSno.setPadding(padding)
                tvSno.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(tvSno)
            }

            // Only the exact answerType text TextBox gets an editable field. Any other type gets a
            // bold read-only label in the same 48-weight column.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val lpETQues = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 48f)
                lpETQues.topMargin = two
                lpETQues.marginStart = two
                lpETQues.bottomMargin = two
                lpETQues.marginEnd = two
                etQuestion.layoutParams = lpETQues
                // Level-1 titles show as plain text. Other levels get a bullet prefix, and the
                // whole string goes through Html.fromHtml, so any markup in the title is rendered.
                val s: CharSequence =
                    if (subQuestion.level == 1)
                        String.format("%s", subQuestion.title)
                    else
                        Html.fromHtml("\u2022 ${subQuestion.title}")
                etQuestion.hint = s
                // The field is five lines tall with text starting at the top, for free-form
                // answers.
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(padding)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                etQuestion.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    // Runs on every keystroke. The entry reported for this sub-question and
                    // respondent is removed first, then a new AnswerDto with the full current text
                    // is added. Typing "ab" therefore replaces the "a" entry with "ab", and
                    // clearing the field removes the entry without adding a new one.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        val singleSelectExists = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, subQuestion, respondentId
                        )
                        // The pair's first value says whether an entry was found, and its second
                        // is that entry's index in surveyList, which removeAt uses.
                        if (singleSelectExists.first)
                            (activity?.application as TmsSurveyApp).surveyList
                                .removeAt(singleSelectExists.second)
                        if (!s.isNullOrEmpty()) {
                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    this.respondentId = this@QuestionEightFragment.respondentId
                                    // If the question or any of these fields is missing, the
                                    // stored value falls back to 0.
                                    this.questionnaireId = question?.questionnaireId ?: 0
                                    this.principalQuestionId = question?.id ?: 0
                                    this.questionId = subQuestion.id
                                    this.respondentAnswer = s.toString()
                                    this.questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }

                })
                llQuestion.addView(etQuestion)
            } else {
                val tvQues = TextView(context)
                val lpTVQues = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 48f)
                lpTVQues.topMargin = two
                lpTVQues.marginStart = two
                lpTVQues.bottomMargin = two
                lpTVQues.marginEnd = two
                tvQues.layoutParams = lpTVQues
                val s: CharSequence =
                    if (subQuestion.level == 1)
                        String.format("%s", subQuestion.title)
                    else
                        Html.fromHtml("\u2022 ${subQuestion.title}")
                tvQues.text = s
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(padding)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }
            // With no answer options, the row gets five blank cells of weight 8 instead, so it
            // keeps the same columns as rows with radio buttons.
            if (subQuestion.answerOptionList.isEmpty()) {
                val option1 = View(context)
                val lpOption1 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOption1.topMargin = two
                lpOption1.marginStart = two
                lpOption1.bottomMargin = two
                lpOption1.marginEnd = two
                option1.layoutParams = lpOption1
                option1.setPadding(padding)
                option1.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(option1)

                val option2 = View(context)
                val lpOption2 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOption2.topMargin = two
                lpOption2.marginStart = two
                lpOption2.bottomMargin = two
                lpOption2.marginEnd = two
                option2.layoutParams = lpOption2
                option2.setPadding(padding)
                option2.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(option2)

                val option3 = View(context)
                val lpOption3 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOption3.topMargin = two
                lpOption3.marginStart = two
                lpOption3.bottomMargin = two
                lpOption3.marginEnd = two
                option3.layoutParams = lpOption3
                option3.setPadding(padding)
                option3.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(option3)

                val option4 = View(context)
                val lpOption4 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOption4.topMargin = two
                lpOption4.marginStart = two
                lpOption4.bottomMargin = two
                lpOption4.marginEnd = two
                option4.layoutParams = lpOption4
                option4.setPadding(padding)
                option4.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(option4)

                val option5 = View(context)
                val lpOption5 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOption5.topMargin = two
                lpOption5.marginStart = two
                lpOption5.bottomMargin = two
                // The last cell uses three as its end margin, matching the wider outer edge set on
                // the first cell's start.
                lpOption5.marginEnd = three
                option5.layoutParams = lpOption5
                option5.setPadding(padding)
                option5.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(option5)
            } else {
                // All five buttons are created up front because each listener below refers to the
                // other four. They are not in a RadioGroup, so each listener keeps them exclusive
                // by unchecking the rest when its button is checked.
                val rbOption1 = RadioButton(context)
                val rbOption2 = RadioButton(context)
                val rbOption3 = RadioButton(context)
                val rbOption4 = RadioButton(context)
                val rbOption5 = RadioButton(context)


                val lpROption1 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpROption1.topMargin = two
                lpROption1.marginStart = two
                lpROption1.bottomMargin = two
                lpROption1.marginEnd = two
                rbOption1.layoutParams = lpROption1
                rbOption1.setPadding(padding)
                rbOption1.gravity = Gravity.CENTER
                rbOption1.setBackgroundColor(getBackgroundColor())
                rbOption1.setTextColor(Color.parseColor("#212121"))
                // Unchecking the other buttons runs their listeners with isChecked false, which do
                // nothing, so only the newly checked button writes an answer.
                rbOption1.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbOption2.isChecked = false
                        rbOption3.isChecked = false
                        rbOption4.isChecked = false
                        rbOption5.isChecked = false

                        // The stored entry for this sub-question is replaced, not added to.
                        // Switching from the second button to the fourth leaves one entry, holding
                        // the fourth option's id.
                        val singleSelectExists = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, subQuestion, respondentId
                        )
                        if (singleSelectExists.first)
                            (activity?.application as TmsSurveyApp).surveyList
                                .removeAt(singleSelectExists.second)

                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionEightFragment.respondentId
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = subQuestion.id
                                // Button k records answerOptionList[k-1]. The list is expected to
                                // hold at least five options, since checking a button whose index
                                // is past the end of the list throws.
                                this.answerOptionId =
                                    subQuestion.answerOptionList[0].id
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )

                    }
                }
                llQuestion.addView(rbOption1)

                val lpRoption2 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpRoption2.topMargin = two
                lpRoption2.marginStart = two
                lpRoption2.bottomMargin = two
                lpRoption2.marginEnd = two
                rbOption2.layoutParams = lpRoption2
                rbOption2.setPadding(padding)
                rbOption2.gravity = Gravity.CENTER
                rbOption2.setBackgroundColor(getBackgroundColor())
                rbOption2.setTextColor(Color.parseColor("#212121"))
                // Same flow as the first button, but it clears the other four and records the
                // option at index 1.
                rbOption2.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbOption1.isChecked = false
                        rbOption3.isChecked = false
                        rbOption4.isChecked = false
                        rbOption5.isChecked = false

                        val singleSelectExists = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, subQuestion, respondentId
                        )
                        if (singleSelectExists.first)
                            (activity?.application as TmsSurveyApp).surveyList
                                .removeAt(singleSelectExists.second)

                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionEightFragment.respondentId
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId =
                                    subQuestion.answerOptionList[1].id
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )

                    }
                }
                llQuestion.addView(rbOption2)

                val lpRoption3 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpRoption3.topMargin = two
                lpRoption3.marginStart = two
                lpRoption3.bottomMargin = two
                lpRoption3.marginEnd = two
                rbOption3.layoutParams = lpRoption3
                rbOption3.setPadding(padding)
                rbOption3.gravity = Gravity.CENTER
                rbOption3.setBackgroundColor(getBackgroundColor())
                rbOption3.setTextColor(Color.parseColor("#212121"))
                // Same flow again, recording the option at index 2.
                rbOption3.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbOption1.isChecked = false
                        rbOption2.isChecked = false
                        rbOption4.isChecked = false
                        rbOption5.isChecked = false

                        val singleSelectExists = AnswerUtility.doesSingleSelectAnswerExist(
                        activity!!, subQuestion, respondentId
                    )
                        if (singleSelectExists.first)
                        (activity?.application as TmsSurveyApp).surveyList
                        .removeAt(singleSelectExists.second)

                        (activity?.application as TmsSurveyApp).surveyList.add(
                    AnswerDto().apply {
                        this.respondentId = this@QuestionEightFragment.respondentId
                        this.questionnaireId = question?.questionnaireId ?: 0
                        this.principalQuestionId = question?.id ?: 0
                        this.questionId = subQuestion.id
                        this.answerOptionId =
                            subQuestion.answerOptionList[2].id
                        this.questionCategoryId = question?.questionCategoryId ?: 0
                    }
                    )

                    }
                }
                llQuestion.addView(rbOption3)

                val lpRoption4 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpRoption4.topMargin = two
                lpRoption4.marginStart = two
                lpRoption4.bottomMargin = two
                lpRoption4.marginEnd = two
                rbOption4.layoutParams = lpRoption4
                rbOption4.setPadding(padding)
                rbOption4.gravity = Gravity.CENTER
                rbOption4.setBackgroundColor(getBackgroundColor())
                rbOption4.setTextColor(Color.parseColor("#212121"))
                // Same flow again, recording the option at index 3.
                rbOption4.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbOption1.isChecked = false
                        rbOption2.isChecked = false
                        rbOption3.isChecked = false
                        rbOption5.isChecked = false

                        val singleSelectExists = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, subQuestion, respondentId
                        )
                        if (singleSelectExists.first)
                            (activity?.application as TmsSurveyApp).surveyList
                                .removeAt(singleSelectExists.second)

                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionEightFragment.respondentId
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId =
                                    subQuestion.answerOptionList[3].id
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )

                    }
                }
                llQuestion.addView(rbOption4)

                val lpRoption5 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpRoption5.topMargin = two
                lpRoption5.marginStart = two
                lpRoption5.bottomMargin = two
                // The fifth button is the last cell in the row, so it takes the outer end margin
                // three.
                lpRoption5.marginEnd = three
                rbOption5.layoutParams = lpRoption5
                rbOption5.setPadding(padding)
                rbOption5.gravity = Gravity.CENTER
                rbOption5.setBackgroundColor(getBackgroundColor())
                rbOption5.setTextColor(Color.parseColor("#212121"))
                // Same flow again, recording the option at index 4, the last option a row can
                // store.
                rbOption5.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbOption1.isChecked = false
                        rbOption2.isChecked = false
                        rbOption3.isChecked = false
                        rbOption4.isChecked = false

                        val singleSelectExists = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, subQuestion, respondentId
                        )
                        if (singleSelectExists.first)
                            (activity?.application as TmsSurveyApp).surveyList
                                .removeAt(singleSelectExists.second)

                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionEightFragment.respondentId
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId =
                                    subQuestion.answerOptionList[4].id
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )

                    }
                }
                llQuestion.addView(rbOption5)
            }
            // Adding the row only now, after all its cells exist, raises childCount and so flips
            // the colour that getBackgroundColor returns for the next row.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    // Alternates row colours by the number of rows already in the container
    private fun getBackgroundColor() : Int {
        // Needs the fragment view, since getView() is null before onCreateView returns. With an
        // empty container, the first row sees childCount 0 and is white, the second sees 1 and is
        // tinted, and the third sees 2 and is white again.
        val container = view!!.findViewById<LinearLayout>(R.id.llContainer)
        return if (container.childCount % 2 != 0) Color.parseColor("#c4e3ed") else Color.WHITE
    }

    companion object {
        /**
         * Argument key for the Question parcelable read in onCreate. The respondent id uses its
         * own literal key instead of a constant here.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }
}
