/*
 * Shows one survey question as a grid of sub-question rows built in code, and writes the answers
 * into the shared `surveyList` held by `TmsSurveyApp`. `onCreate` reads the question and
 * respondent id from the arguments. `onViewCreated` fills the header and calls
 * `generateOptionView`, which appends one row per sub-question to `llContainer`. Each row holds
 * either a text box or five radio cells, and their listeners replace this respondent's stored
 * answer in `surveyList`. Next only moves on when an answer for this question exists, and the Skip
 * menu item removes them all. Navigation goes through the host's `OnViewPagerActionListener`,
 * captured in `onAttach`.
 */
package com.cyrivex.tmssurvey.fragments

import android.content.Context
import android.content.DialogInterface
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

class QuestionTwentyFragmentV2 : Fragment() {

    /**
     * Parent question from the arguments; its `subQuestionList` decides the rows. It stays null
     * until `onCreate` runs.
     */
    private var question: Question? = null

    /**
     * Stamped into every `AnswerDto` this screen adds, and used by Skip to choose which answers to
     * delete. It stays 0 when the argument is missing.
     */
    private var respondentId: Int = 0

    /**
     * Stays null if the host does not implement the interface, and then Next, Previous and Skip
     * change nothing on the pager.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null

    companion object {
        /**
         * Arguments key for the parcelable `Question`; the respondent id uses the literal key
         * `"KEY_RESPONDENT_ID"` instead.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    /**
     * Any host that does not implement `OnViewPagerActionListener` is ignored rather than
     * rejected.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    /**
     * The arguments must already be set, because both fields are read here once and never
     * refreshed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the framework never invokes `onCreateOptionsMenu`, so the Skip action
        // would not appear.
        setHasOptionsMenu(true)
        question = arguments?.getParcelable(KEY_QUESTION)
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // `false` leaves the inflated layout detached, because the fragment manager adds the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_question_twenty_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        // For example, number 20 with title "Mood" gives "20. Mood"; with no question both parts
        // print as "null".
        view.findViewById<TextView>(R.id.tvQuestionText).text = String.format("%s. %s",
                question?.questionNumber,
                question?.title)
        // Both a null reference and the literal text "null" count as no sub-header, so the view is
        // hidden in both cases.
        if (question?.subHeader != null && question?.subHeader != "null") {
            view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
            view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader
        } else {
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        }
        // Runs after the header is set and while the fragment's view exists, which
        // `getBackgroundColor` needs because it calls `requireView()`.
        generateOptionView(view)
        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // Counts entries in the app-wide list whose `principalQuestionId` equals this
            // question's id; any text or radio answer on this screen stores that id.
            var contains = 0
            (activity?.application as TmsSurveyApp).surveyList.forEach {
                if (it.principalQuestionId == question?.id) contains++
            }
            // Any count of one or more lets the user go on; zero keeps them here with a dialog.
            if (contains > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {
                // `activity!!` throws if the fragment has lost its activity when the button is
                // tapped.
                AlertDialog.Builder(activity!!).setMessage(
                        "Please input one answer to continue otherwise skip this question").setPositiveButton(
                        "OK") { dialog: DialogInterface?, p1: Int ->
                    dialog?.dismiss()
                }.create().show()
            }
        }
        // Previous is always allowed and does not touch the stored answers.
        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    /**
     * Supplies the menu that holds `R.id.action_skip`, which `onOptionsItemSelected` handles.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    /**
     * Skip needs confirmation. Yes deletes this respondent's answers for this question and then
     * advances, and Cancel only closes the dialog.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_skip) {
            // `context!!` throws if the fragment is detached when the item is picked.
            AlertDialog.Builder(context!!).setMessage(
                    "Do you want to skip this question?").setPositiveButton(
                    "Yes") { dialog: DialogInterface?, p1: Int ->
                val iterator = (activity?.application as TmsSurveyApp).surveyList.iterator()
                // Removing through the iterator lets entries be deleted while walking the list;
                // calling `remove` on the list inside a for-each would throw
                // `ConcurrentModificationException`.
                while (iterator.hasNext()) {
                    val model = iterator.next()
                    // Both ids must match, so answers from other respondents or other parent
                    // questions stay.
                    if (model.respondentId == respondentId &&
                            model.principalQuestionId == question?.id) {
                        iterator.remove()
                    }
                }
                // Advances even when no answers were removed, so Skip also works on an unanswered
                // question.
                onViewPagerActionListener?.onNextClicked()
                dialog?.dismiss()
            }.setNegativeButton("Cancel") { dialog, p1 -> dialog.dismiss() }.create().show()
        }
        // Returns the superclass result for every item, including Skip.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds one horizontal row per sub-question and appends it to `llContainer`. Each row's
     * widths are weights out of 100: a 12 serial cell, a 48 question cell and five cells of 8
     * each, so 12 + 48 + 5×8 = 100.
     */
    private fun generateOptionView(root: View) {
        // The cells sit in a row with a black background, so their margins show through as grid
        // lines. Each row edge has a 2dp margin, and two neighbouring cells give 1dp + 1dp = 2dp,
        // so every vertical line is the same width.
        val dimen2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dimen1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dimen8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        // Running number shown only on level-1 rows; for levels [1, 2, 2, 1] the serial cells read
        // 1, blank, blank, 2.
        var sNo = 0
        // `size!!` throws a NullPointerException when the question or its sub-question list is
        // null; an empty list adds no rows.
        for (i in 0 until question?.subQuestionList?.size!!) {
            val question = question?.subQuestionList!![i]
            val llQuestion = LinearLayout(context)
            val llQuestionParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            llQuestion.layoutParams = llQuestionParams
            llQuestion.orientation = LinearLayout.HORIZONTAL
            // With this sum, the weights of the seven cells share the full row width.
            llQuestion.weightSum = 100.0f
            // The black shows only in the 1dp and 2dp margins between the coloured cells.
            llQuestion.setBackgroundColor(
                    ContextCompat.getColor(context!!, android.R.color.black))
            // Only level-1 sub-questions get a number; every other level gets a blank cell of the
            // same width so the columns stay lined up.
            if (question.level == 1) {
                sNo++
                val tvSno = TextView(context)
                val lpSno = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12.0f)
                lpSno.topMargin = dimen1dp
                lpSno.marginStart = dimen2dp
                lpSno.marginEnd = dimen1dp
                lpSno.bottomMargin = dimen1dp
                tvSno.layoutParams = lpSno
                // Formats the count as plain decimal text.
                tvSno.text = String.format("%d", sNo)
                tvSno.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                // Every cell calls this before the row is added to the container, so all cells in
                // one row get the same colour.
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                // Takes the same 12 weight and margins as the serial cell, so indented rows line
                // up with numbered ones.
                val emptyView = View(context)
                val lpEmptyView = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12.0f)
                lpEmptyView.topMargin = dimen1dp
                lpEmptyView.marginStart = dimen2dp
                lpEmptyView.marginEnd = dimen1dp
                lpEmptyView.bottomMargin = dimen1dp
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            }
            // Only sub-questions whose `answerType` is exactly "TextBox" get an editable cell; any
            // other value gets a bold label.
            if (question.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val lpQues = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 48.0f)
                lpQues.topMargin = dimen1dp
                lpQues.marginStart = dimen1dp
                lpQues.marginEnd = dimen1dp
                lpQues.bottomMargin = dimen1dp
                etQuestion.layoutParams = lpQues
                // The title is shown as a hint, so it disappears once the user types. Rows below
                // level 1 get a bullet in front, parsed as HTML.
                etQuestion.hint =
                        if (question.level == 1) String.format("%s",
                                question.title) else Html.fromHtml("\u2022 " + question.title)
                // Five lines tall, with the text at the top through `Gravity.TOP`, so the box
                // reads like a multi-line answer field.
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                // Only `onTextChanged` does anything; the other two callbacks are empty.
                etQuestion.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {

                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                                   after: Int) {

                    }

                    // Runs on every keystroke, so the stored answer always holds the current full
                    // text instead of building up one entry per edit.
                    override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                    ) {
                        // The pair's first value decides whether an earlier answer gets removed,
                        // and the second is the index passed to `removeAt`.
                        val (first, second) = AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                question,
                                respondentId
                        )
                        // The old entry is removed before the new one is added, which keeps at
                        // most one answer in the list for each lookup.
                        if (first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(second)
                        }
                        // If the text becomes empty, the old answer is removed and nothing
                        // replaces it, so clearing the box un-answers the row.
                        if (s != null && s.isNotEmpty()) {
                            (activity?.application as TmsSurveyApp).surveyList.add(
                                    AnswerDto().apply {
                                        this.respondentId = this@QuestionTwentyFragmentV2.respondentId
                                        this.questionnaireId = this@QuestionTwentyFragmentV2.question?.questionnaireId
                                                ?: 0
                                        // The parent's id goes in `principalQuestionId`, which
                                        // Next and Skip filter on; the sub-question's own id goes
                                        // in `questionId`.
                                        this.principalQuestionId = this@QuestionTwentyFragmentV2.question?.id
                                                ?: 0
                                        this.questionId = question.id
                                        this.respondentAnswer = s.toString()
                                        this.questionCategoryId = this@QuestionTwentyFragmentV2.question?.questionCategoryId
                                                ?: 0
                                    }
                            )
                        }
                    }
                })
                llQuestion.addView(etQuestion)
            } else {
                // Non-text rows show the title as a bold label and take the answer from the radio
                // cells after it.
                val tvQues = TextView(context)
                val lpQues = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 48.0f)
                lpQues.topMargin = dimen1dp
                lpQues.marginStart = dimen1dp
                lpQues.marginEnd = dimen1dp
                lpQues.bottomMargin = dimen1dp
                tvQues.layoutParams = lpQues
                // Level-1 titles are shown as plain text; deeper levels get a bullet and are
                // parsed as HTML, like the text box hint.
                tvQues.text =
                        if (question.level == 1) String.format("%s", question.title) else Html.fromHtml(
                                "\u2022 " + question.title)
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }
            // A row with no answer options gets five blank cells with the same weights and
            // margins, so its grid lines match the rows that have radio buttons.
            if (question.answerOptionList.isEmpty()) {
                val emptyView1 = View(context)
                val lpEmptyView1 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8.0f)
                lpEmptyView1.topMargin = dimen1dp
                lpEmptyView1.marginStart = dimen1dp
                lpEmptyView1.marginEnd = dimen1dp
                lpEmptyView1.bottomMargin = dimen1dp
                emptyView1.layoutParams = lpEmptyView1
                emptyView1.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView1.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView1)

                val emptyView2 = View(context)
                val lpEmptyView2 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8.0f)
                lpEmptyView2.topMargin = dimen1dp
                lpEmptyView2.marginStart = dimen1dp
                lpEmptyView2.marginEnd = dimen1dp
                lpEmptyView2.bottomMargin = dimen1dp
                emptyView2.layoutParams = lpEmptyView2
                emptyView2.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView2.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView2)

                val emptyView3 = View(context)
                val lpEmptyView3 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8.0f)
                lpEmptyView3.topMargin = dimen1dp
                lpEmptyView3.marginStart = dimen1dp
                lpEmptyView3.marginEnd = dimen1dp
                lpEmptyView3.bottomMargin = dimen1dp
                emptyView3.layoutParams = lpEmptyView3
                emptyView3.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView3.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView3)

                val emptyView4 = View(context)
                val lpEmptyView4 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8.0f)
                lpEmptyView4.topMargin = dimen1dp
                lpEmptyView4.marginStart = dimen1dp
                lpEmptyView4.marginEnd = dimen1dp
                lpEmptyView4.bottomMargin = dimen1dp
                emptyView4.layoutParams = lpEmptyView4
                emptyView4.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView4.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView4)

                val emptyView5 = View(context)
                val lpEmptyView5 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8.0f)
                lpEmptyView5.topMargin = dimen1dp
                lpEmptyView5.marginStart = dimen1dp
                // Only the last cell ends with 2dp, which matches the 2dp start margin of the
                // first cell.
                lpEmptyView5.marginEnd = dimen2dp
                lpEmptyView5.bottomMargin = dimen1dp
                emptyView5.layoutParams = lpEmptyView5
                emptyView5.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView5.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView5)
            } else {
                // All five buttons are created before any listener is set, because each listener
                // refers to the other four. They sit in a plain `LinearLayout`, not a
                // `RadioGroup`, so the listeners uncheck the others themselves.
                val rbOne = RadioButton(context)
                val rbTwo = RadioButton(context)
                val rbThree = RadioButton(context)
                val rbFour = RadioButton(context)
                val rbFive = RadioButton(context)

                // Like the other four option cells, this one takes weight 8 and a 1dp margin on
                // each side.
                val lpOptionOne = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8.0f)
                lpOptionOne.topMargin = dimen1dp
                lpOptionOne.marginStart = dimen1dp
                lpOptionOne.marginEnd = dimen1dp
                lpOptionOne.bottomMargin = dimen1dp
                rbOne.layoutParams = lpOptionOne
                rbOne.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbOne.gravity = Gravity.CENTER
                rbOne.setBackgroundColor(getBackgroundColor())
                rbOne.setTextColor(Color.parseColor("#212121"))
                // Picking option one unchecks the others, swaps out any stored answer, and adds
                // one that points to `answerOptionList[0]`.
                rbOne.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        // Unchecking the others fires their listeners with `isChecked` false, and
                        // those return without touching the list.
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false

                        // Uses the same lookup as the text box, so choosing a new option replaces
                        // the previous choice rather than adding a second one.
                        val (first, second) = AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                question,
                                respondentId
                        )
                        // Removal happens first, so the answer appended next is the only one the
                        // lookup can find on later taps.
                        if (first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(second)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    this.respondentId = this@QuestionTwentyFragmentV2.respondentId
                                    this.questionnaireId = this@QuestionTwentyFragmentV2.question?.questionnaireId
                                            ?: 0
                                    this.principalQuestionId = this@QuestionTwentyFragmentV2.question?.id
                                            ?: 0
                                    this.questionId = question.id
                                    // Option button N maps to list index N−1. This branch expects
                                    // at least five options, and picking a button past the end of
                                    // a shorter list throws `IndexOutOfBoundsException`.
                                    this.answerOptionId =
                                            (question.answerOptionList[0]).id
                                    this.questionCategoryId = this@QuestionTwentyFragmentV2.question?.questionCategoryId
                                            ?: 0
                                }
                        )
                    }
                }
                llQuestion.addView(rbOne)

                val lpOptionTwo = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8.0f)
                lpOptionTwo.topMargin = dimen1dp
                lpOptionTwo.marginStart = dimen1dp
                lpOptionTwo.marginEnd = dimen1dp
                lpOptionTwo.bottomMargin = dimen1dp
                rbTwo.layoutParams = lpOptionTwo
                rbTwo.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbTwo.gravity = Gravity.CENTER
                rbTwo.setBackgroundColor(getBackgroundColor())
                rbTwo.setTextColor(Color.parseColor("#212121"))
                // Same flow as option one, but the stored answer points to `answerOptionList[1]`.
                rbTwo.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        rbOne.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false

                        val (first, second) = AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                question,
                                respondentId
                        )
                        if (first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(second)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    this.respondentId = this@QuestionTwentyFragmentV2.respondentId
                                    this.questionnaireId = this@QuestionTwentyFragmentV2.question?.questionnaireId
                                            ?: 0
                                    this.principalQuestionId = this@QuestionTwentyFragmentV2.question?.id
                                            ?: 0
                                    this.questionId = question.id
                                    // The second button stores the option at index 1.
                                    this.answerOptionId =
                                            (question.answerOptionList[1]).id
                                    this.questionCategoryId = this@QuestionTwentyFragmentV2.question?.questionCategoryId
                                            ?: 0
                                }
                        )
                    }
                }
                llQuestion.addView(rbTwo)

                val lpOptionThree = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8.0f)
                lpOptionThree.topMargin = dimen1dp
                lpOptionThree.marginStart = dimen1dp
                lpOptionThree.marginEnd = dimen1dp
                lpOptionThree.bottomMargin = dimen1dp
                rbThree.layoutParams = lpOptionThree
                rbThree.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbThree.gravity = Gravity.CENTER
                rbThree.setBackgroundColor(getBackgroundColor())
                rbThree.setTextColor(Color.parseColor("#212121"))
                // Same flow, but it unchecks buttons one, two, four and five, and stores
                // `answerOptionList[2]`.
                rbThree.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbOne.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false

                        val (first, second) = AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                question,
                                respondentId
                        )
                        if (first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(second)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    this.respondentId = this@QuestionTwentyFragmentV2.respondentId
                                    this.questionnaireId = this@QuestionTwentyFragmentV2.question?.questionnaireId
                                            ?: 0
                                    this.principalQuestionId = this@QuestionTwentyFragmentV2.question?.id
                                            ?: 0
                                    this.questionId = question.id
                                    this.answerOptionId =
                                            (question.answerOptionList[2]).id
                                    this.questionCategoryId = this@QuestionTwentyFragmentV2.question?.questionCategoryId
                                            ?: 0
                                }
                        )
                    }
                }
                llQuestion.addView(rbThree)

                val lpOptionFour = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8.0f)
                lpOptionFour.topMargin = dimen1dp
                lpOptionFour.marginStart = dimen1dp
                lpOptionFour.marginEnd = dimen1dp
                lpOptionFour.bottomMargin = dimen1dp
                rbFour.layoutParams = lpOptionFour
                rbFour.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbFour.gravity = Gravity.CENTER
                rbFour.setBackgroundColor(getBackgroundColor())
                rbFour.setTextColor(Color.parseColor("#212121"))
                // Same flow, but it stores `answerOptionList[3]`.
                rbFour.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbOne.isChecked = false
                        rbFive.isChecked = false

                        val (first, second) = AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                question,
                                respondentId
                        )
                        if (first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(second)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    this.respondentId = this@QuestionTwentyFragmentV2.respondentId
                                    this.questionnaireId = this@QuestionTwentyFragmentV2.question?.questionnaireId
                                            ?: 0
                                    this.principalQuestionId = this@QuestionTwentyFragmentV2.question?.id
                                            ?: 0
                                    this.questionId = question.id
                                    this.answerOptionId =
                                            (question.answerOptionList[3]).id
                                    this.questionCategoryId = this@QuestionTwentyFragmentV2.question?.questionCategoryId
                                            ?: 0
                                }
                        )
                    }
                }
                llQuestion.addView(rbFour)

                // The fifth cell closes the row, so it gets the wider end margin.
                val lpOptionFive = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8.0f)
                lpOptionFive.topMargin = dimen1dp
                lpOptionFive.marginStart = dimen1dp
                // A 2dp end margin gives the row's right edge the same line width as its left
                // edge.
                lpOptionFive.marginEnd = dimen2dp
                lpOptionFive.bottomMargin = dimen1dp
                rbFive.layoutParams = lpOptionFive
                rbFive.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbFive.gravity = Gravity.CENTER
                rbFive.setBackgroundColor(getBackgroundColor())
                rbFive.setTextColor(Color.parseColor("#212121"))
                // Same flow, but it stores `answerOptionList[4]`, the highest index this row
                // reads.
                rbFive.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbOne.isChecked = false

                        val (first, second) = AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                question,
                                respondentId
                        )
                        if (first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(second)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    this.respondentId = this@QuestionTwentyFragmentV2.respondentId
                                    this.questionnaireId = this@QuestionTwentyFragmentV2.question?.questionnaireId
                                            ?: 0
                                    this.principalQuestionId = this@QuestionTwentyFragmentV2.question?.id
                                            ?: 0
                                    this.questionId = question.id
                                    // With exactly five options, this is the last entry of the
                                    // list.
                                    this.answerOptionId =
                                            (question.answerOptionList[4]).id
                                    this.questionCategoryId = this@QuestionTwentyFragmentV2.question?.questionCategoryId
                                            ?: 0
                                }
                        )
                    }
                }
                llQuestion.addView(rbFive)
            }
            // Adding the row here raises the container's child count, which flips the colour
            // `getBackgroundColor` returns for the next row.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    // Rows alternate between a light blue and a white background.
    private fun getBackgroundColor(): Int {
        // Needs the fragment's view, so it throws if called before the view exists or after it is
        // destroyed.
        val container = requireView().findViewById<LinearLayout>(R.id.llContainer)
        // The colour depends on how many children the container holds now. With 0 children the
        // first row is white, then after one row is added the count is 1 and the next row is light
        // blue.
        return if (container.childCount % 2 != 0) Color.parseColor("#c4e3ed") else Color.WHITE
    }
}
