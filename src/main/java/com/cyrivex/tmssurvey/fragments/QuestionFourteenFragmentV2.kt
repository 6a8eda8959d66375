/*
 * Shows one survey question as a grid with one row per sub-question, and records the answers in
 * the surveyList held by the TmsSurveyApp application object. The question and respondent id come
 * from the fragment arguments in onCreate. onViewCreated then fills the headers and calls
 * generateOptionView, which builds every row in code and attaches its listeners. Text fields and
 * radio buttons add AnswerDto entries, first removing whatever entry
 * AnswerUtility.doesSingleSelectAnswerExist reports for that sub-question. Next only proceeds once
 * some entry for this question exists, and the Skip menu item deletes this respondent's entries
 * for the question before moving on.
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

class QuestionFourteenFragmentV2 : Fragment() {

    /**
     * Parcelable question read from the arguments in onCreate and null before that.
     * generateOptionView dereferences its subQuestionList with !!, so callers must supply a
     * question with a non-null sub-question list.
     */
    private var question: Question? = null
    /**
     * Respondent id stamped on every AnswerDto this fragment adds and used to pick the entries
     * Skip removes. It stays 0 when the argument is absent.
     */
    private var respondentId = 0
    /**
     * Host activity used for navigation. It stays null when the host does not implement the
     * interface, and then Next, Previous and Skip change the list but never move the pager.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null

    companion object {
        /**
         * Argument key for the Question parcelable. The respondent id is read under the literal
         * key "KEY_RESPONDENT_ID" instead, so a caller must put both keys.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener)
            onViewPagerActionListener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked, so the Skip item would never appear.
        setHasOptionsMenu(true)
        question = arguments?.getParcelable(KEY_QUESTION)
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself; attaching it here as well would add it twice.
        return inflater.inflate(R.layout.fragment_question_fourteen_v2,
            container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        view.findViewById<TextView>(R.id.tvQuestionText).text = "${question?.questionNumber}. ${question?.title}"
        // The sub-header is hidden both when it is absent and when it holds the literal text
        // "null"; any other value is shown.
        if (question?.subHeader == null || question?.subHeader == "null") view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        else {
            view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
            view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader
        }
        // Rows are built here rather than in onCreateView because getBackgroundColor reads the
        // fragment's view, which is only available once onCreateView has returned.
        generateOptionView(view)

        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // Counts every entry in the shared answer list whose principalQuestionId is this
            // question's id, so one answer to any sub-question, typed or selected, is enough. For
            // example, two rated rows give a count of 2, which calls onNextClicked; an untouched
            // grid gives 0 and shows the dialog.
            var answerCount = 0
            for (i in (activity?.application as TmsSurveyApp).surveyList) {
                if (i.principalQuestionId == question?.id) answerCount++
            }
            // activity!! throws if the click arrives while the fragment is detached.
            if (answerCount > 0) onViewPagerActionListener?.onNextClicked()
            else AlertDialog.Builder(activity!!)
                .setMessage("Please input one answer to continue otherwise skip this question")
                .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                .create().show()
        }
        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            // Going back has no answer check, so a partly answered grid keeps its entries in the
            // shared list.
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    /**
     * The inflated menu is expected to contain R.id.action_skip, the only item
     * onOptionsItemSelected acts on.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) = inflater.inflate(R.menu.menu_set_1, menu)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_skip) {
            // Nothing is removed unless the user confirms with Yes; Cancel only closes the dialog.
            AlertDialog.Builder(context!!)
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes") { dialog, _ ->
                    val application = activity?.application as TmsSurveyApp
                    // An explicit iterator lets entries be removed while the list is walked.
                    // Removing through the list inside a for-each loop would throw
                    // ConcurrentModificationException.
                    val answerIterator = application.surveyList.iterator()
                    while (answerIterator.hasNext()) {
                        val answer = answerIterator.next()
                        // Only entries matching both this respondent and this question are
                        // dropped, so answers to other questions or from other respondents stay in
                        // the list.
                        if (answer.respondentId == respondentId && answer.principalQuestionId == question?.id) answerIterator.remove()
                    }
                    // Navigation happens after the removal loop, so the next page already sees the
                    // list without this question's answers.
                    onViewPagerActionListener?.onNextClicked()
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
                .create().show()
        }
        // Every item, Skip included, returns the superclass result, so the Skip selection is not
        // reported as consumed here.
        return super.onOptionsItemSelected(item)
    }

    private fun generateOptionView(root: View) {
        // Running number shown only on level-1 rows. For levels 1, 2, 2, 1 the first column reads
        // 1, blank, blank, 2.
        var sno = 0
        // Pixel sizes used for cell margins. The 1dp gaps between cells let the row's black
        // background show through as grid lines, and the 2dp margins mark the outer left and right
        // edges.
        val dimen2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dimen1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dimen8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        // The double bang throws NullPointerException when the question or its sub-question list
        // is null; an empty list simply builds no rows.
        for (i in question?.subQuestionList?.indices!!) {
            val subQuestion = question?.subQuestionList!![i]
            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            llQuestion.orientation = LinearLayout.HORIZONTAL
            // Cell weights add up to this sum: 12 for the number cell, 48 for the title or text
            // cell, and 5 × 8 for the option cells, giving 100. Every cell has width 0, so its
            // share of the row comes only from its weight.
            llQuestion.weightSum = 100F
            // Black shows only through the margins around each cell, drawing the grid borders.
            llQuestion.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))
            // Level-1 sub-questions get a numbered cell. Every other level gets a blank cell of
            // the same weight and margins, so the columns stay aligned.
            if (subQuestion.level == 1) {
                sno++
                val tvSno = TextView(context)
                val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12F)
                lp.topMargin = dimen1dp
                lp.setMarginStart(dimen2dp)
                lp.setMarginEnd(dimen1dp)
                lp.bottomMargin = dimen1dp
                tvSno.layoutParams = lp
                tvSno.text = String.format("%d", sno)
                tvSno.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                val emptyView = View(context)
                val lpEmptyView = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12F)
                lpEmptyView.topMargin = dimen1dp
                lpEmptyView.setMarginStart(dimen2dp)
                lpEmptyView.setMarginEnd(dimen1dp)
                lpEmptyView.bottomMargin = dimen1dp
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            }
            // A "TextBox" sub-question gets an editable cell that writes free text. Any other
            // answerType gets a bold, read-only title cell.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val lpQues = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
                    48F)
                lpQues.topMargin = dimen1dp
                lpQues.setMarginStart(dimen1dp)
                lpQues.setMarginEnd(dimen1dp)
                lpQues.bottomMargin = dimen1dp
                etQuestion.layoutParams = lpQues
                // The title appears as a hint that disappears once text is typed. Titles of
                // non-level-1 rows are prefixed with a bullet and passed through Html.fromHtml, so
                // any markup in them is rendered rather than shown literally.
                etQuestion.hint = if (subQuestion.level == 1) String.format("%s", subQuestion.title) else Html.fromHtml("\u2022 ${subQuestion.title}")
                // Fixes the box at five lines high, and the row's MATCH_PARENT cells stretch to
                // that height.
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    // Runs on every edit. It removes the entry AnswerUtility reports and then adds
                    // a new one with the full current text, so the list follows the latest text
                    // rather than collecting one entry per keystroke.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // The pair is used as a found-flag and an index into surveyList. The
                        // removal by that index happens before the add, so the index still points
                        // at the entry that was found.
                        val (first, second) = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (first) (activity?.application as TmsSurveyApp).surveyList.removeAt(second)
                        // Empty text adds nothing. Clearing the box therefore removes the
                        // sub-question's answer, and it no longer counts toward the Next check.
                        if (!s.isNullOrEmpty()) {
                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    this.respondentId = this@QuestionFourteenFragmentV2.respondentId
                                    this.questionnaireId = this@QuestionFourteenFragmentV2.question?.questionnaireId ?: 0
                                    this.principalQuestionId = this@QuestionFourteenFragmentV2.question?.id ?: 0
                                    this.questionId = subQuestion.id
                                    // A text answer stores the typed string and leaves
                                    // answerOptionId at whatever AnswerDto sets by default.
                                    this.respondentAnswer = s.toString()
                                    this.questionCategoryId = this@QuestionFourteenFragmentV2.question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                    override fun afterTextChanged(s: Editable?) {}
                })
                // Top gravity makes typing start on the first line of the five-line box instead of
                // its vertical middle.
                etQuestion.gravity = Gravity.TOP
                llQuestion.addView(etQuestion)
            } else {
                // Rating rows show their title as bold text, and the answer comes from the option
                // cells that follow.
                val tvQues = TextView(context)
                val lpQues = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 48F)
                lpQues.topMargin = dimen1dp
                lpQues.setMarginStart(dimen1dp)
                lpQues.setMarginEnd(dimen1dp)
                lpQues.bottomMargin = dimen1dp
                tvQues.layoutParams = lpQues
                tvQues.text = if (subQuestion.level == 1) String.format("%s", subQuestion.title) else Html.fromHtml("\u2022 ${subQuestion.title}")
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }
            // With no answer options, five blank cells of weight 8 fill the option columns, so the
            // row keeps the same grid as rows that have five buttons.
            if (subQuestion.answerOptionList.isEmpty()) {
                val emptyView = View(context)
                val lpEmptyView = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8F)
                lpEmptyView.topMargin = dimen1dp
                lpEmptyView.setMarginStart(dimen1dp)
                lpEmptyView.setMarginEnd(dimen1dp)
                lpEmptyView.bottomMargin = dimen1dp
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
                val emptyView1 = View(context)
                val lpEmptyView1 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8F)
                lpEmptyView1.topMargin = dimen1dp
                lpEmptyView1.setMarginStart(dimen1dp)
                lpEmptyView1.setMarginEnd(dimen1dp)
                lpEmptyView1.bottomMargin = dimen1dp
                emptyView1.layoutParams = lpEmptyView1
                emptyView1.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView1.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView1)
                val emptyView2 = View(context)
                val lpEmptyView2 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8F)
                lpEmptyView2.topMargin = dimen1dp
                lpEmptyView2.setMarginStart(dimen1dp)
                lpEmptyView2.setMarginEnd(dimen1dp)
                lpEmptyView2.bottomMargin = dimen1dp
                emptyView2.layoutParams = lpEmptyView2
                emptyView2.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView2.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView2)
                val emptyView3 = View(context)
                val lpEmptyView3 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8F)
                lpEmptyView3.topMargin = dimen1dp
                lpEmptyView3.setMarginStart(dimen1dp)
                lpEmptyView3.setMarginEnd(dimen1dp)
                lpEmptyView3.bottomMargin = dimen1dp
                emptyView3.layoutParams = lpEmptyView3
                emptyView3.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView3.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView3)
                val emptyView4 = View(context)
                val lpEmptyView4 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8F)
                lpEmptyView4.topMargin = dimen1dp
                lpEmptyView4.setMarginStart(dimen1dp)
                // The last blank cell gets the 2dp outer end margin, matching the fifth radio
                // button.
                lpEmptyView4.setMarginEnd(dimen2dp)
                lpEmptyView4.bottomMargin = dimen1dp
                emptyView4.layoutParams = lpEmptyView4
                emptyView4.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView4.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView4)
            } else {
                // All five buttons are created before any listener is attached because each
                // listener refers to the other four. They sit directly in the row's LinearLayout,
                // not in a RadioGroup, so the one-choice rule is enforced by hand in each
                // listener.
                val rbOne = RadioButton(context)
                val rbTwo = RadioButton(context)
                val rbThree = RadioButton(context)
                val rbFour = RadioButton(context)
                val rbFive = RadioButton(context)

                val lpOptionOne = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8F)
                lpOptionOne.topMargin = dimen1dp
                lpOptionOne.setMarginStart(dimen1dp)
                lpOptionOne.setMarginEnd(dimen1dp)
                lpOptionOne.bottomMargin = dimen1dp
                rbOne.layoutParams = lpOptionOne
                rbOne.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbOne.gravity = Gravity.CENTER
                rbOne.setBackgroundColor(getBackgroundColor())
                rbOne.setTextColor(Color.parseColor("#212121"))
                // Checking this button unchecks the other four. Their listeners then fire with
                // isChecked false and do nothing, so the unchecking does not loop or remove
                // anything. Only the newly checked button replaces the stored answer.
                rbOne.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false

                        val (first, second) = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (first)
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(second)
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFourteenFragmentV2.respondentId
                                this.questionnaireId = this@QuestionFourteenFragmentV2.question?.questionnaireId ?: 0
                                this.principalQuestionId = this@QuestionFourteenFragmentV2.question?.id ?: 0
                                this.questionId = subQuestion.id
                                // Button positions map to answerOptionList indexes 0 through 4.
                                // The list must hold at least five options, or checking a button
                                // throws IndexOutOfBoundsException; options after the fifth are
                                // never offered.
                                this.answerOptionId = subQuestion.answerOptionList[0].id
                                this.questionCategoryId = this@QuestionFourteenFragmentV2.question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                // The order of the addView calls sets the column order, so the first column always
                // holds option index 0.
                llQuestion.addView(rbOne)

                val lpOptionTwo = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8F)
                lpOptionTwo.topMargin = dimen1dp
                lpOptionTwo.setMarginStart(dimen1dp)
                lpOptionTwo.setMarginEnd(dimen1dp)
                lpOptionTwo.bottomMargin = dimen1dp
                rbTwo.layoutParams = lpOptionTwo
                rbTwo.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbTwo.gravity = Gravity.CENTER
                rbTwo.setBackgroundColor(getBackgroundColor())
                rbTwo.setTextColor(Color.parseColor("#212121"))
                // Same pattern as the first button: it clears its siblings and stores option index
                // 1 for this sub-question.
                rbTwo.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbOne.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false

                        val (first, second) = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (first) (activity?.application as TmsSurveyApp).surveyList.removeAt(second)
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFourteenFragmentV2.respondentId
                                this.questionnaireId = this@QuestionFourteenFragmentV2.question?.questionnaireId ?: 0
                                this.principalQuestionId = this@QuestionFourteenFragmentV2.question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId = subQuestion.answerOptionList[1].id
                                this.questionCategoryId = this@QuestionFourteenFragmentV2.question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbTwo)

                val lpOptionThree = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8F)
                lpOptionThree.topMargin = dimen1dp
                lpOptionThree.setMarginStart(dimen1dp)
                lpOptionThree.setMarginEnd(dimen1dp)
                lpOptionThree.bottomMargin = dimen1dp
                rbThree.layoutParams = lpOptionThree
                rbThree.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbThree.gravity = Gravity.CENTER
                rbThree.setBackgroundColor(getBackgroundColor())
                rbThree.setTextColor(Color.parseColor("#212121"))
                // Third column: it clears its siblings and stores option index 2.
                rbThree.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbOne.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false

                        val (first, second) = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (first) (activity?.application as TmsSurveyApp).surveyList.removeAt(second)
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFourteenFragmentV2.respondentId
                                this.questionnaireId = this@QuestionFourteenFragmentV2.question?.questionnaireId ?: 0
                                this.principalQuestionId = this@QuestionFourteenFragmentV2.question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId = subQuestion.answerOptionList[2].id
                                this.questionCategoryId = this@QuestionFourteenFragmentV2.question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbThree)

                val lpOptionFour = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8F)
                lpOptionFour.topMargin = dimen1dp
                lpOptionFour.setMarginStart(dimen1dp)
                lpOptionFour.setMarginEnd(dimen1dp)
                lpOptionFour.bottomMargin = dimen1dp
                rbFour.layoutParams = lpOptionFour
                rbFour.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbFour.gravity = Gravity.CENTER
                rbFour.setBackgroundColor(getBackgroundColor())
                rbFour.setTextColor(Color.parseColor("#212121"))
                // Fourth column: it clears its siblings and stores option index 3.
                rbFour.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbOne.isChecked = false
                        rbFive.isChecked = false

                        val (first, second) = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (first) (activity?.application as TmsSurveyApp).surveyList.removeAt(second)
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFourteenFragmentV2.respondentId
                                this.questionnaireId = this@QuestionFourteenFragmentV2.question?.questionnaireId ?: 0
                                this.principalQuestionId = this@QuestionFourteenFragmentV2.question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId = subQuestion.answerOptionList[3].id
                                this.questionCategoryId = this@QuestionFourteenFragmentV2.question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbFour)

                val lpOptionFive = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8F)
                lpOptionFive.topMargin = dimen1dp
                lpOptionFive.setMarginStart(dimen1dp)
                // Like the last blank cell in option-less rows, the fifth button carries the 2dp
                // outer end margin.
                lpOptionFive.setMarginEnd(dimen2dp)
                lpOptionFive.bottomMargin = dimen1dp
                rbFive.layoutParams = lpOptionFive
                rbFive.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbFive.gravity = Gravity.CENTER
                rbFive.setBackgroundColor(getBackgroundColor())
                rbFive.setTextColor(Color.parseColor("#212121"))
                // Fifth column: it clears its siblings and stores option index 4, the last option
                // the grid offers.
                rbFive.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbOne.isChecked = false

                        val (first, second) = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (first) (activity?.application as TmsSurveyApp).surveyList.removeAt(second)
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionFourteenFragmentV2.respondentId
                                this.questionnaireId = this@QuestionFourteenFragmentV2.question?.questionnaireId ?: 0
                                this.principalQuestionId = this@QuestionFourteenFragmentV2.question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId = subQuestion.answerOptionList[4].id
                                this.questionCategoryId = this@QuestionFourteenFragmentV2.question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbFive)
            }
            // The row joins the container only after all its cells are built. Every
            // getBackgroundColor call for the row therefore sees the same child count and gives
            // all its cells one colour. The next row then sees one more child and gets the other
            // colour.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    // Alternates row colours by the number of rows already in the container
    private fun getBackgroundColor(): Int =
        if (view!!.findViewById<LinearLayout>(R.id.llContainer).childCount % 2 != 0)
            /**
             * With 0 rows in the container, 0 % 2 is 0 and the cells are white. With 1 row, 1 % 2
             * is 1 and they get the light blue. With 2 rows they are white again.
             */
            Color.parseColor("#c4e3ed") else Color.WHITE
}
