/*
 * Shows one survey question as a grid of sub-questions built row by row in code, and writes each
 * answer straight into the surveyList held by TmsSurveyApp. onCreate reads the question and
 * respondent id from the arguments. onViewCreated fills the header texts, calls generateOptionView
 * to add one row per sub-question, and wires Next and Previous to the host's
 * OnViewPagerActionListener. Each answer change first removes the sub-question's stored entry,
 * then adds a new AnswerDto. The skip menu item deletes this respondent's answers to the question
 * and moves on.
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
import com.cyrivex.tmssurvey.models.SubQuestion
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.AnswerUtility
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible

/**
 * Page that keeps no answer state of its own: every control writes into app.surveyList, and the
 * controls are always built unchecked and empty, whatever the list already holds.
 */
class QuestionNineFragmentV2: Fragment() {

    companion object {
        /**
         * Argument key for the Parcelable Question read in onCreate; the respondent id is read
         * under the separate literal key KEY_RESPONDENT_ID.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    /**
     * Null until onCreate reads the arguments; generateOptionView dereferences it and its
     * subQuestionList with !!, so the fragment must be given a question that has a sub-question
     * list.
     */
    private var question: Question? = null
    /**
     * Stamped on every AnswerDto this page creates and matched when skip removes entries; it stays
     * 0 when the argument is missing.
     */
    private var respondentId: Int = 0
    /**
     * Set only when the host activity implements the listener; otherwise the Next, Previous and
     * skip navigation calls do nothing because they use safe calls.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is not invoked, and the skip item never appears.
        setHasOptionsMenu(true)
        question = arguments?.getParcelable(KEY_QUESTION)
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question_nine_v2, container, false)
    }

    /**
     * Relies on onCreate having run, since every text and row comes from question.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        // Example: questionNumber 9 and title "Rate the services" give "9. Rate the services"; a
        // null question prints "null. null".
        view.findViewById<TextView>(R.id.tvQuestionText).text = String.format(
            "%s. %s",
            question?.questionNumber,
            question?.title
        )
        // The sub-header counts as absent both when it is null and when it is the four-letter text
        // "null".
        if (question?.subHeader == null || question?.subHeader == "null") {
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        } else {
            view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
            view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader
        }
        // Rows must exist before the buttons are used, because the answers that Next counts are
        // added only by the row listeners.
        generateOptionView(view)
        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // Counts the shared-list entries whose principalQuestionId equals this question's id;
            // a single answered sub-question is enough to move on.
            var size = 0
            // The cast assumes the application object is a TmsSurveyApp; any other application
            // class makes it throw ClassCastException.
            val app = activity?.application as TmsSurveyApp
            for (answer in app.surveyList) {
                if (answer.principalQuestionId == question?.id) {
                    size += 1
                }
            }
            if (size > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {
                // With no answer recorded, the user stays on this page and is pointed to the skip
                // menu item instead.
                AlertDialog.Builder(activity!!).setMessage("Please input one answer to continue otherwise skip this question").setPositiveButton(
                    "OK") { dialog, _ ->
                    dialog.dismiss()
                }.create().show()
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
     * Handles only the skip item. The super result is returned in every case, so the item is not
     * reported as consumed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_skip) {
            AlertDialog.Builder(context!!).apply {
                setMessage("Do you want to skip this question?")
                setPositiveButton("Yes") {dialog, _ ->
                    val app = activity?.application as TmsSurveyApp
                    // Removal goes through the iterator so that entries can be dropped while the
                    // list is being walked.
                    val iterator = app.surveyList.iterator()
                    while (iterator.hasNext()) {
                        val answer = iterator.next()
                        // Drops only entries that match both this respondent and this question;
                        // answers to other questions stay.
                        if (answer.respondentId == respondentId && answer.principalQuestionId == question?.id) {
                            iterator.remove()
                        }
                    }
                    // Moves forward only after the answers are cleared, so the skipped question
                    // leaves no entries behind.
                    onViewPagerActionListener?.onNextClicked()
                    dialog.dismiss()
                }
                setNegativeButton("Cancel") {dialog, _ ->
                    dialog.dismiss()
                }
            }.create().show()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Adds one horizontal row per sub-question to llContainer. Cell widths are weights summing to
     * the row's weightSum: index 12, question 48, then five cells of 8, and 12 + 48 + 5 × 8 = 100.
     * Rows with radio buttons and rows with blank cells therefore line up in the same columns.
     */
    private fun generateOptionView(view: View) {
        val margin2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val margin1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val padding8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        // Numbers only level-1 sub-questions; levels 1, 2, 2, 1 show 1, blank, blank, 2.
        var counter = 0
        // Iterates by index over subQuestionList; an empty list adds no rows, and a null question
        // or list throws.
        for (i in 0 until question!!.subQuestionList!!.size) {
            val subQuestion = question!!.subQuestionList!![i]
            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            llQuestion.orientation = LinearLayout.HORIZONTAL
            llQuestion.weightSum = 100F
            // The black row background shows through the 1dp and 2dp cell margins and draws the
            // grid lines between cells.
            llQuestion.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))
            // Index / id
            if (subQuestion.level == 1) {
                counter += 1
                val tvIndex = TextView(context)
                val tvIndexParam = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    12f
                )
                tvIndexParam.topMargin = margin1dp
                tvIndexParam.marginStart = margin2dp
                tvIndexParam.marginEnd = margin1dp
                tvIndexParam.bottomMargin = margin1dp
                tvIndex.layoutParams = tvIndexParam
                tvIndex.text = String.format(
                    "%d",
                    counter
                )
                tvIndex.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                // Every cell in a row gets the same colour, because llQuestion is added to
                // llContainer only at the end of the loop and the container's child count does not
                // change while the row is built.
                tvIndex.setBackgroundColor(getBackgroundColor())
                tvIndex.gravity = Gravity.CENTER
                tvIndex.setTextColor(Color.parseColor("#212121"))
                tvIndex.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvIndex)
            } else {
                val view1 = View(context)
                val viewParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    12f
                )
                viewParams.topMargin = margin1dp
                viewParams.marginStart = margin2dp
                viewParams.marginEnd = margin1dp
                viewParams.bottomMargin = margin1dp
                view1.layoutParams = viewParams
                view1.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                view1.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(view1)
            }

            // Question
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val etQuestionParam = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    48f
                )
                etQuestionParam.topMargin = margin1dp
                etQuestionParam.marginStart = margin1dp
                etQuestionParam.marginEnd = margin1dp
                etQuestionParam.bottomMargin = margin1dp
                etQuestion.layoutParams = etQuestionParam
                // Level-1 titles are shown as they are. Deeper levels get a bullet prefix and pass
                // through Html.fromHtml, so markup in the title is rendered.
                etQuestion.hint =
                    if (subQuestion.level == 1) String.format(
                        "%s",
                        subQuestion.title
                    ) else Html.fromHtml(
                        "\u2022 " + subQuestion.title
                    )
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                etQuestion.addTextChangedListener(object: TextWatcher{
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) { }

                    // Runs on every keystroke. The stored answer for this sub-question is removed
                    // by index, and a new entry holding the whole current text is added. Typing
                    // "ab" replaces the "a" entry with "ab". Clearing the field removes the entry
                    // and adds none, so an empty box leaves no answer.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        val result = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        // result.first says whether an answer was found, and result.second is used
                        // as that answer's index in surveyList.
                        if (result.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(result.second)
                        }
                        if (!s.isNullOrEmpty()) {
                            // Text answers carry respondentAnswer and no answerOptionId, unlike
                            // the radio answers below.
                            val answerDto = AnswerDto().apply {
                                this.respondentId = this@QuestionNineFragmentV2.respondentId
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.respondentAnswer = s.toString()
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                            (activity?.application as TmsSurveyApp).surveyList.add(answerDto)
                        }
                    }

                    override fun afterTextChanged(s: Editable?) { }
                })
                llQuestion.addView(etQuestion)
            } else {
                val tvQues = TextView(context)
                val tvQuesParam = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    48f
                )
                tvQuesParam.topMargin = margin1dp
                tvQuesParam.marginStart = margin1dp
                tvQuesParam.marginEnd = margin1dp
                tvQuesParam.bottomMargin = margin1dp
                tvQues.layoutParams = tvQuesParam
                tvQues.text =
                    if (subQuestion.level == 1) String.format("%s", subQuestion.title) else Html.fromHtml(
                        "\u2022 " + subQuestion.title
                    )
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }

            // With no answer options, five blank cells of weight 8 take the place the radio
            // buttons would fill, which keeps the grid columns intact.
            if (subQuestion.answerOptionList.isEmpty()) {
                val view1 = View(context)
                val viewParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8f
                )
                viewParams.topMargin = margin1dp
                viewParams.marginStart = margin1dp
                viewParams.marginEnd = margin1dp
                viewParams.bottomMargin = margin1dp
                view1.layoutParams = viewParams
                view1.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                view1.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(view1)

                val view2 = View(context)
                val viewParams2 = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8f
                )
                viewParams2.topMargin = margin1dp
                viewParams2.marginStart = margin1dp
                viewParams2.marginEnd = margin1dp
                viewParams2.bottomMargin = margin1dp
                view2.layoutParams = viewParams2
                view2.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                view2.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(view2)

                val view3 = View(context)
                val viewParams3 = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8f
                )
                viewParams3.topMargin = margin1dp
                viewParams3.marginStart = margin1dp
                viewParams3.marginEnd = margin1dp
                viewParams3.bottomMargin = margin1dp
                view3.layoutParams = viewParams3
                view3.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                view3.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(view3)

                val view4 = View(context)
                val viewParams4 = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8f
                )
                viewParams4.topMargin = margin1dp
                viewParams4.marginStart = margin1dp
                viewParams4.marginEnd = margin1dp
                viewParams4.bottomMargin = margin1dp
                view4.layoutParams = viewParams4
                view4.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                view4.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(view4)

                val view5 = View(context)
                val viewParams5 = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8f
                )
                viewParams5.topMargin = margin1dp
                viewParams5.marginStart = margin1dp
                // Only the last cell has a 2dp end margin, matching the 2dp start margin of the
                // index cell at the start of the row.
                viewParams5.marginEnd = margin2dp
                viewParams5.bottomMargin = margin1dp
                view5.layoutParams = viewParams5
                view5.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                view5.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(view5)
            } else {
                // The five buttons sit directly in the row, not in a RadioGroup, so each listener
                // unchecks the other four to keep one choice per row. Unchecking fires those
                // buttons' listeners with isChecked false, which do nothing. Button n, counting
                // from 0, records answerOptionList[n], so the list must hold at least five
                // options.
                val rbOne = RadioButton(context)
                val rbTwo = RadioButton(context)
                val rbThree = RadioButton(context)
                val rbFour = RadioButton(context)
                val rbFive = RadioButton(context)
                val rbOne1 = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8f
                )
                rbOne1.topMargin = margin1dp
                rbOne1.marginStart = margin1dp
                rbOne1.marginEnd = margin1dp
                rbOne1.bottomMargin = margin1dp
                rbOne.layoutParams = rbOne1
                rbOne.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                rbOne.gravity = Gravity.CENTER
                rbOne.setBackgroundColor(getBackgroundColor())
                rbOne.setTextColor(Color.parseColor("#212121"))
                // Acts only on checking, because unchecking a button is a side effect of another
                // button being chosen.
                rbOne.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        // Removing the old entry before adding the new one means that moving from
                        // one button to another replaces the answer rather than adding a second
                        // one.
                        val result = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (result.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(result.second)
                        }
                        val answerDto = AnswerDto().apply {
                            this.respondentId = this@QuestionNineFragmentV2.respondentId
                            this.questionnaireId = question?.questionnaireId ?: 0
                            this.principalQuestionId = question?.id ?: 0
                            this.questionId = subQuestion.id
                            // The first button always maps to the first option in the list,
                            // whatever that option's id is.
                            this.answerOptionId = subQuestion.answerOptionList[0].id
                            this.questionCategoryId = question?.questionCategoryId ?: 0
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(answerDto)
                    }
                }
                llQuestion.addView(rbOne)

                val rbTwo1 = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8f
                )
                rbTwo1.topMargin = margin1dp
                rbTwo1.marginStart = margin1dp
                rbTwo1.marginEnd = margin1dp
                rbTwo1.bottomMargin = margin1dp
                rbTwo.layoutParams = rbTwo1
                rbTwo.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                rbTwo.gravity = Gravity.CENTER
                rbTwo.setBackgroundColor(getBackgroundColor())
                rbTwo.setTextColor(Color.parseColor("#212121"))
                // Same flow as the first button, but it records answerOptionList[1].
                rbTwo.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbOne.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        val result = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (result.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(result.second)
                        }
                        val answerDto = AnswerDto().apply {
                            this.respondentId = this@QuestionNineFragmentV2.respondentId
                            this.questionnaireId = question?.questionnaireId ?: 0
                            this.principalQuestionId = question?.id ?: 0
                            this.questionId = subQuestion.id
                            this.answerOptionId = subQuestion.answerOptionList[1].id
                            this.questionCategoryId = question?.questionCategoryId ?: 0
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(answerDto)
                    }
                }
                llQuestion.addView(rbTwo)

                val rbThree1 = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8f
                )
                rbThree1.topMargin = margin1dp
                rbThree1.marginStart = margin1dp
                rbThree1.marginEnd = margin1dp
                rbThree1.bottomMargin = margin1dp
                rbThree.layoutParams = rbThree1
                rbThree.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                rbThree.gravity = Gravity.CENTER
                rbThree.setBackgroundColor(getBackgroundColor())
                rbThree.setTextColor(Color.parseColor("#212121"))
                // Same flow again, recording answerOptionList[2].
                rbThree.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbOne.isChecked = false
                        rbTwo.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        val result = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (result.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(result.second)
                        }
                        val answerDto = AnswerDto().apply {
                            this.respondentId = this@QuestionNineFragmentV2.respondentId
                            this.questionnaireId = question?.questionnaireId ?: 0
                            this.principalQuestionId = question?.id ?: 0
                            this.questionId = subQuestion.id
                            this.answerOptionId = subQuestion.answerOptionList[2].id
                            this.questionCategoryId = question?.questionCategoryId ?: 0
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(answerDto)
                    }
                }
                llQuestion.addView(rbThree)

                val rbFour1 = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8f
                )
                rbFour1.topMargin = margin1dp
                rbFour1.marginStart = margin1dp
                rbFour1.marginEnd = margin1dp
                rbFour1.bottomMargin = margin1dp
                rbFour.layoutParams = rbFour1
                rbFour.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                rbFour.gravity = Gravity.CENTER
                rbFour.setBackgroundColor(getBackgroundColor())
                rbFour.setTextColor(Color.parseColor("#212121"))
                // Same flow, recording answerOptionList[3].
                rbFour.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbOne.isChecked = false
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFive.isChecked = false
                        val result = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (result.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(result.second)
                        }
                        val answerDto = AnswerDto().apply {
                            this.respondentId = this@QuestionNineFragmentV2.respondentId
                            this.questionnaireId = question?.questionnaireId ?: 0
                            this.principalQuestionId = question?.id ?: 0
                            this.questionId = subQuestion.id
                            this.answerOptionId = subQuestion.answerOptionList[3].id
                            this.questionCategoryId = question?.questionCategoryId ?: 0
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(answerDto)
                    }
                }
                llQuestion.addView(rbFour)

                val rbFive1 = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8f
                )
                rbFive1.topMargin = margin1dp
                rbFive1.marginStart = margin1dp
                // As with the blank-cell branch, the last radio cell takes the 2dp end margin that
                // closes the row's border.
                rbFive1.marginEnd = margin2dp
                rbFive1.bottomMargin = margin1dp
                rbFive.layoutParams = rbFive1
                rbFive.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                rbFive.gravity = Gravity.CENTER
                rbFive.setBackgroundColor(getBackgroundColor())
                rbFive.setTextColor(Color.parseColor("#212121"))
                // Same flow, recording answerOptionList[4], the highest index these buttons read.
                rbFive.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbOne.isChecked = false
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        val result = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (result.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(result.second)
                        }
                        val answerDto = AnswerDto().apply {
                            this.respondentId = this@QuestionNineFragmentV2.respondentId
                            this.questionnaireId = question?.questionnaireId ?: 0
                            this.principalQuestionId = question?.id ?: 0
                            this.questionId = subQuestion.id
                            this.answerOptionId = subQuestion.answerOptionList[4].id
                            this.questionCategoryId = question?.questionCategoryId ?: 0
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(answerDto)
                    }
                }
                llQuestion.addView(rbFive)
            }

            // The row is attached only after all its cells exist, so the next getBackgroundColor
            // call sees one more child and switches colour for the next row.
            view.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    /**
     * Alternates row colours by the number of children already in llContainer: an odd count gives
     * #c4e3ed and an even count gives white. If the container starts with no children, the third
     * row sees 2, so 2 % 2 == 0 and the row is white; the fourth row sees 3 and gets #c4e3ed. It
     * dereferences the fragment view with !!, so it can only run after onCreateView has returned.
     */
    private fun getBackgroundColor(): Int {
        view!!.findViewById<LinearLayout>(R.id.llContainer).apply {
            return if (childCount % 2 != 0) {
                Color.parseColor("#c4e3ed")
            } else {
                Color.WHITE
            }
        }
    }

}
