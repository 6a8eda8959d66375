/*
 * Shows one grid-style survey question: each sub-question becomes a horizontal row with a number
 * cell, a text cell or text box, and five single-choice radio cells. Chosen answers go into the
 * application's shared survey list. onCreate reads the question and respondent id from the
 * fragment arguments. onViewCreated then fills the header and calls generateOptionView, which
 * builds the rows and wires listeners that write AnswerDto entries as the user types or checks.
 * Each listener first asks AnswerUtility for an existing entry and removes it by the returned
 * index before adding, so one sub-question keeps one entry. Next advances only when the list holds
 * an answer for this question, and the Skip menu item removes this respondent's answers for it
 * before advancing.
 */
package com.cyrivex.tmssurvey.fragmentsTwo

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
import android.widget.CompoundButton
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
import com.cyrivex.tmssurvey.models.AnswerOptionsV2
import com.cyrivex.tmssurvey.models.Question
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.AnswerUtility
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible

/**
 * Needs a "KEY_QUESTION" Question argument whose subQuestionList is non-null, because
 * generateOptionView dereferences it with !! during onViewCreated. Navigation only works when the
 * host activity implements OnViewPagerActionListener.
 */
class QuestionThirteenFragment : Fragment() {

    /**
     * Set once in onCreate from the arguments bundle; stays null if the argument is missing, which
     * makes generateOptionView throw.
     */
    private var question: Question? = null
    /**
     * Stays null when the host does not implement the interface, so every ?. call on it does
     * nothing and the pager never moves.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    /**
     * Stamped on every AnswerDto this fragment creates and used by Skip to select which entries to
     * delete; 0 when the argument is absent.
     */
    private var respondentId: Int = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Only a host context that implements the interface is kept; any other context leaves the
        // listener unset without an error.
        when (context) {
            is OnViewPagerActionListener -> {
                onViewPagerActionListener = context
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Required for onCreateOptionsMenu to be called, which is where the Skip action comes
        // from.
        setHasOptionsMenu(true)

        // KEY_QUESTION from the companion object names this argument, and the caller must put the
        // Question under that key as a Parcelable.
        question = arguments?.getParcelable(KEY_QUESTION)
        // This key is a string literal, not a constant, so a caller must use exactly
        // "KEY_RESPONDENT_ID" or every answer gets respondentId 0.
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_set_two_question_thirteen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        // For example, questionNumber 13 and title "Rate the service" give "13. Rate the service".
        view.findViewById<TextView>(R.id.tvQuestionText).text =
            String.format("%s. %s", question?.questionNumber, question?.title)

        // Both a real null and the literal text "null" count as no sub-header, so either value
        // hides the view.
        if (question?.subHeader == null || question?.subHeader == "null") {
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        } else {
            view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
            view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader ?: null
        }

        // Must run after the view exists, because getBackgroundColor reads llContainer through the
        // fragment's view while the rows are built.
        generateOptionView(view)

        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // Reads the application-wide list that the option listeners fill; the cast throws
                // if the application is not TmsSurveyApp.
                val surveyList = (activity?.application as TmsSurveyApp).surveyList

                var respondentAnswerFound = 0

                // Counts every entry whose principalQuestionId matches this question, whatever its
                // respondentId; one typed character or one checked radio in any row is enough.
                for ((index, answer) in surveyList.withIndex()) {
                    when {

                        answer.principalQuestionId == question?.id -> {
                            respondentAnswerFound++
                        }

                    }

                }

                when {

                    // A count of 1 or more advances, so answering a single sub-question lets the
                    // user move on.
                    respondentAnswerFound > 0 -> {
                        onViewPagerActionListener?.onNextClicked()
                    }

                    else -> {
                        // activity!! throws if the fragment is detached when the click arrives.
                        activity!!.let {
                            AlertDialog
                                .Builder(it)
                                .setMessage("Please input one answer to continue otherwise skip this question")
                                .setPositiveButton("OK", object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface?, which: Int) {
                                        dialog?.dismiss()
                                    }
                                })
                                .create()
                                .show()
                        }
                    }

                }

            }
        })

        // Going back does no checks and leaves any stored answers in the list.
        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                onViewPagerActionListener?.onPreviousClick()
            }
        })

    }

    /**
     * The menu resource is expected to hold an item with id action_skip, which
     * onOptionsItemSelected handles.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    /**
     * Only action_skip is handled; every item, handled or not, falls through to the superclass
     * result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            // Nothing changes until the user confirms with Yes; Cancel only closes the dialog.
            R.id.action_skip -> {
                context!!.let {
                    AlertDialog
                        .Builder(it)
                        .setMessage("Do you want to skip this question?")
                        .setPositiveButton("Yes", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {

                                // Uses an explicit iterator so entries can be removed with
                                // iterator.remove() while walking the list, which a for-each loop
                                // over the list would not allow.
                                val surveyList = (activity?.application as TmsSurveyApp).surveyList
                                    .iterator()

                                while (surveyList.hasNext()) {
                                    val answer = surveyList.next()

                                    when {

                                        // Both conditions must hold, so answers stored for other
                                        // respondents of the same question stay in the list.
                                        answer.respondentId == respondentId && answer.principalQuestionId == question?.id -> {
                                            surveyList.remove()
                                        }

                                    }

                                }

                                // Advances after the deletion, so when the next page reads the
                                // list this question no longer has this respondent's answers.
                                onViewPagerActionListener?.onNextClicked()
                                dialog?.dismiss()
                            }
                        })
                        .setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                dialog?.dismiss()
                            }
                        })
                        .create()
                        .show()
                }
            }

        }

        // Returns the superclass value even after Skip is handled, so the selection is not
        // reported as consumed by this fragment.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds one row per sub-question into llContainer. Each row is a 100-weight horizontal
     * LinearLayout split 12 (number or blank) + 48 (text or text box) + 5 × 8 (radio cells or
     * blanks) = 100. Rows are attached only at the end of each pass, so the child count that
     * getBackgroundColor reads stays fixed while one row is built.
     */
    private fun generateOptionView(root: View) {

        // Pixel sizes for margins and padding; the 1dp margins let the row's black background show
        // through as grid lines between cells.
        val dimen2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dimen1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dimen8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        // Serial number for top-level sub-questions only: levels [1, 2, 2, 1] show 1, blank,
        // blank, 2.
        var sNo = 0

        // The size is read with !!, so a null question or sub-question list throws here before any
        // row is built.
        for (i in 0 until question!!.subQuestionList!!.size) {

            val subQuestion = question?.subQuestionList?.get(i)

            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            llQuestion.orientation = LinearLayout.HORIZONTAL
            // The 100 here matches the sum of the child weights (12 + 48 + 8 × 5), so each cell's
            // width is its weight as a percentage of the row.
            llQuestion.weightSum = 100f
            // The black row background only shows in the margin gaps around each cell, drawing the
            // table borders.
            llQuestion.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))

            // Only level 1 sub-questions get a visible number; other levels get a blank cell of
            // the same weight so their text stays aligned under the text column.
            if (subQuestion!!.level == 1) {
                sNo++
                val tvSno = TextView(context)
                val lp = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    12F
                )
                lp.topMargin = dimen1dp
                // The first cell uses a 2dp start margin against 1dp elsewhere, giving a thicker
                // outer border on the row's leading edge.
                lp.marginStart = dimen2dp
                lp.marginEnd = dimen1dp
                lp.bottomMargin = dimen1dp
                tvSno.layoutParams = lp
                tvSno.text = "%d".format(sNo)
                tvSno.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                // Same 12 weight and margins as the number cell, only without text.
                val emptyView = View(context)
                val lpEmptyView = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    12F
                )
                lpEmptyView.topMargin = dimen1dp
                lpEmptyView.marginStart = dimen2dp
                lpEmptyView.marginEnd = dimen1dp
                lpEmptyView.bottomMargin = dimen1dp
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            }

            // The exact string "TextBox" makes the middle cell an editable field. Any other
            // answerType, including null, makes it a bold read-only label.
            if (subQuestion.answerType == "TextBox") {

                val etQuestion = EditText(context)
                val lpQues = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    48f
                )
                lpQues.topMargin = dimen1dp
                lpQues.marginStart = dimen1dp
                lpQues.marginEnd = dimen1dp
                lpQues.bottomMargin = dimen1dp
                etQuestion.layoutParams = lpQues
                // The title is shown as a hint, so it disappears once the user types. Non-level-1
                // sub-questions get a bullet prefix passed through Html.fromHtml.
                etQuestion.hint = when (subQuestion!!.level) {
                    1 -> {
                        "%s".format(subQuestion!!.title)
                    }

                    else -> {
                        Html.fromHtml("\u2022 ${subQuestion!!.title}")
                    }
                }
                // A 5-line box with MATCH_PARENT height makes the whole row at least that tall,
                // stretching the other cells with it.
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                // Only onTextChanged does work; it runs on every edit, so the stored answer
                // follows the text one keystroke at a time.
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

                        // The same shared list that Next and Skip read.
                        val surveyList = (activity?.application as TmsSurveyApp).surveyList

                        // The pair is read as (found, index): the code removes at the returned
                        // index only when the flag is true, so the index must point into this same
                        // list.
                        val (first, second) = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion!!,
                            respondentId
                        )

                        // The old entry is removed first so each edit replaces, rather than adds
                        // to, this sub-question's answer.
                        if (first) {
                            surveyList.removeAt(second)
                        }

                        // Clearing the box removes the answer and adds nothing, so an empty text
                        // box leaves no entry for this sub-question.
                        if (!s.isNullOrEmpty()) {
                            val answer = AnswerDto().apply {
                                this.respondentId = this@QuestionThirteenFragment.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion?.id ?: 0
                                // The whole current text is stored, e.g. typing "ab" stores "a"
                                // and then replaces it with "ab".
                                respondentAnswer = s.toString()
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }

                            // Appended at the end, so this answer's list position changes on every
                            // keystroke.
                            surveyList.add(answer)
                        }

                    }
                })

                llQuestion.addView(etQuestion)
            } else {
                val tvQues = TextView(context)
                val lpQues = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    48F
                )
                lpQues.topMargin = dimen1dp
                lpQues.marginStart = dimen1dp
                lpQues.marginEnd = dimen1dp
                lpQues.bottomMargin = dimen1dp
                tvQues.layoutParams = lpQues
                // Same title logic as the text box hint: level 1 shows the plain title, deeper
                // levels a bullet and the title.
                tvQues.text = when (subQuestion!!.level) {
                    1 -> {
                        "%s".format(subQuestion!!.title)
                    }

                    else -> {
                        Html.fromHtml("\u2022 ${subQuestion!!.title}")
                    }
                }
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }

            when {

                /**
                 * Sub questions without answer options get empty views in place
                 * of the five radio options so that the row keeps its layout.
                 */
                subQuestion.answerOptionList.isEmpty() -> {
                    // Five blanks with weight 8 each take the 40 units the radio cells would use.
                    val emptyViewOne = View(context)
                    val lpEmptyViewOne = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8F
                    )
                    lpEmptyViewOne.topMargin = dimen1dp
                    lpEmptyViewOne.marginStart = dimen1dp
                    lpEmptyViewOne.marginEnd = dimen1dp
                    lpEmptyViewOne.bottomMargin = dimen1dp
                    emptyViewOne.layoutParams = lpEmptyViewOne
                    emptyViewOne.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    emptyViewOne.setBackgroundColor(getBackgroundColor())
                    llQuestion.addView(emptyViewOne)

                    val emptyViewTwo = View(context)
                    val lpEmptyViewTwo = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8F
                    )
                    lpEmptyViewTwo.topMargin = dimen1dp
                    lpEmptyViewTwo.marginStart = dimen1dp
                    lpEmptyViewTwo.marginEnd = dimen1dp
                    lpEmptyViewTwo.bottomMargin = dimen1dp
                    emptyViewTwo.layoutParams = lpEmptyViewTwo
                    emptyViewTwo.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    emptyViewTwo.setBackgroundColor(getBackgroundColor())
                    llQuestion.addView(emptyViewTwo)

                    val emptyViewThree = View(context)
                    val lpEmptyViewThree = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8F
                    )
                    lpEmptyViewThree.topMargin = dimen1dp
                    lpEmptyViewThree.marginStart = dimen1dp
                    lpEmptyViewThree.marginEnd = dimen1dp
                    lpEmptyViewThree.bottomMargin = dimen1dp
                    emptyViewThree.layoutParams = lpEmptyViewThree
                    emptyViewThree.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    emptyViewThree.setBackgroundColor(getBackgroundColor())
                    llQuestion.addView(emptyViewThree)

                    val emptyViewFour = View(context)
                    val lpEmptyViewFour = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8F
                    )
                    lpEmptyViewFour.topMargin = dimen1dp
                    lpEmptyViewFour.marginStart = dimen1dp
                    lpEmptyViewFour.marginEnd = dimen1dp
                    lpEmptyViewFour.bottomMargin = dimen1dp
                    emptyViewFour.layoutParams = lpEmptyViewFour
                    emptyViewFour.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    emptyViewFour.setBackgroundColor(getBackgroundColor())
                    llQuestion.addView(emptyViewFour)

                    val emptyViewFive = View(context)
                    val lpEmptyViewFive = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8F
                    )
                    lpEmptyViewFive.topMargin = dimen1dp
                    lpEmptyViewFive.marginStart = dimen1dp
                    // The last cell gets a 2dp end margin, matching the 2dp start margin of the
                    // first cell.
                    lpEmptyViewFive.marginEnd = dimen2dp
                    lpEmptyViewFive.bottomMargin = dimen1dp
                    emptyViewFive.layoutParams = lpEmptyViewFive
                    emptyViewFive.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    emptyViewFive.setBackgroundColor(getBackgroundColor())
                    llQuestion.addView(emptyViewFive)
                }

                else -> {

                    // The five buttons are not in a RadioGroup; they are created up front so each
                    // listener can uncheck the other four by reference.
                    val rbOne = RadioButton(context)
                    val rbTwo = RadioButton(context)
                    val rbThree = RadioButton(context)
                    val rbFour = RadioButton(context)
                    val rbFive = RadioButton(context)

                    /**
                     * Radio option for index 0 of optionList
                     */

                    val lpOptionOne = LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 8f
                    )
                    lpOptionOne.topMargin = dimen1dp
                    lpOptionOne.marginStart = dimen1dp
                    lpOptionOne.marginEnd = dimen1dp
                    lpOptionOne.bottomMargin = dimen1dp
                    rbOne.layoutParams = lpOptionOne
                    rbOne.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    rbOne.gravity = Gravity.CENTER
                    rbOne.setBackgroundColor(getBackgroundColor())
                    rbOne.setTextColor(Color.parseColor("#212121"))
                    // Checking a button records answerOptionList[0]. The cast to AnswerOptionsV2
                    // throws if the element is of another type, and a list shorter than five
                    // throws when the missing index is chosen.
                    rbOne.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                            // Unchecking fires this listener with false, which does nothing; the
                            // answer is replaced only by the button that becomes checked.
                            when (isChecked) {
                                true -> {

                                    // Setting the others to false re-enters their listeners with
                                    // isChecked false, which are no-ops, so the sequence ends
                                    // here.
                                    rbTwo.isChecked = false
                                    rbThree.isChecked = false
                                    rbFour.isChecked = false
                                    rbFive.isChecked = false

                                    val surveyList =
                                        (activity?.application as TmsSurveyApp).surveyList

                                    // Finds any stored answer for this sub-question and
                                    // respondent, so switching from option 2 to option 4 drops the
                                    // first entry before adding the second.
                                    val (first, second) = AnswerUtility.doesSingleSelectAnswerExist(
                                        activity!!,
                                        subQuestion!!,
                                        respondentId
                                    )

                                    if (first) {
                                        surveyList.removeAt(second)
                                    }

                                    // Unlike the text box entry, this carries answerOptionId and
                                    // no respondentAnswer text.
                                    val answerDto = AnswerDto().apply {
                                        this.respondentId =
                                            this@QuestionThirteenFragment.respondentId
                                        questionnaireId = question?.questionnaireId ?: 0
                                        principalQuestionId = question?.id ?: 0
                                        questionId = subQuestion?.id ?: 0
                                        answerOptionId =
                                            (subQuestion?.answerOptionList?.get(0) as AnswerOptionsV2).id
                                        questionCategoryId = question?.questionCategoryId ?: 0
                                    }

                                    // Leaves exactly one entry for this sub-question in the list,
                                    // provided the lookup above found the earlier one.
                                    surveyList.add(answerDto)
                                }
                                else -> {}
                            }
                        }
                    })
                    llQuestion.addView(rbOne)

                    /**
                     * Radio option for index 1 of optionList
                     */

                    val lpOptionTwo = LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 8f
                    )
                    lpOptionTwo.topMargin = dimen1dp
                    lpOptionTwo.marginStart = dimen1dp
                    lpOptionTwo.marginEnd = dimen1dp
                    lpOptionTwo.bottomMargin = dimen1dp
                    rbTwo.layoutParams = lpOptionTwo
                    rbTwo.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    rbTwo.gravity = Gravity.CENTER
                    rbTwo.setBackgroundColor(getBackgroundColor())
                    rbTwo.setTextColor(Color.parseColor("#212121"))
                    // Same steps as the first option, but stores answerOptionList[1].
                    rbTwo.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                            when (isChecked) {
                                true -> {

                                    rbOne.isChecked = false
                                    rbThree.isChecked = false
                                    rbFour.isChecked = false
                                    rbFive.isChecked = false

                                    val surveyList =
                                        (activity?.application as TmsSurveyApp).surveyList

                                    val (first, second) = AnswerUtility.doesSingleSelectAnswerExist(
                                        activity!!,
                                        subQuestion!!,
                                        respondentId
                                    )

                                    if (first) {
                                        surveyList.removeAt(second)
                                    }

                                    val answerDto = AnswerDto().apply {
                                        this.respondentId =
                                            this@QuestionThirteenFragment.respondentId
                                        questionnaireId = question?.questionnaireId ?: 0
                                        principalQuestionId = question?.id ?: 0
                                        questionId = subQuestion?.id ?: 0
                                        answerOptionId =
                                            (subQuestion?.answerOptionList?.get(1) as AnswerOptionsV2).id
                                        questionCategoryId = question?.questionCategoryId ?: 0
                                    }

                                    surveyList.add(answerDto)
                                }
                                else -> {}
                            }
                        }
                    })
                    llQuestion.addView(rbTwo)

                    /**
                     * Radio option for index 2 of optionList
                     */

                    val lpOptionThree = LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 8f
                    )
                    lpOptionThree.topMargin = dimen1dp
                    lpOptionThree.marginStart = dimen1dp
                    lpOptionThree.marginEnd = dimen1dp
                    lpOptionThree.bottomMargin = dimen1dp
                    rbThree.layoutParams = lpOptionThree
                    rbThree.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    rbThree.gravity = Gravity.CENTER
                    rbThree.setBackgroundColor(getBackgroundColor())
                    rbThree.setTextColor(Color.parseColor("#212121"))
                    // Same steps, storing answerOptionList[2].
                    rbThree.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                            when (isChecked) {
                                true -> {

                                    rbTwo.isChecked = false
                                    rbOne.isChecked = false
                                    rbFour.isChecked = false
                                    rbFive.isChecked = false

                                    val surveyList =
                                        (activity?.application as TmsSurveyApp).surveyList

                                    val (first, second) = AnswerUtility.doesSingleSelectAnswerExist(
                                        activity!!,
                                        subQuestion!!,
                                        respondentId
                                    )

                                    if (first) {
                                        surveyList.removeAt(second)
                                    }

                                    val answerDto = AnswerDto().apply {
                                        this.respondentId =
                                            this@QuestionThirteenFragment.respondentId
                                        questionnaireId = question?.questionnaireId ?: 0
                                        principalQuestionId = question?.id ?: 0
                                        questionId = subQuestion?.id ?: 0
                                        answerOptionId =
                                            (subQuestion?.answerOptionList?.get(2) as AnswerOptionsV2).id
                                        questionCategoryId = question?.questionCategoryId ?: 0
                                    }

                                    surveyList.add(answerDto)
                                }
                                else -> {}
                            }
                        }
                    })
                    llQuestion.addView(rbThree)

                    /**
                     * Radio option for index 3 of optionList
                     */

                    val lpOptionFour = LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 8f
                    )
                    lpOptionFour.topMargin = dimen1dp
                    lpOptionFour.marginStart = dimen1dp
                    lpOptionFour.marginEnd = dimen1dp
                    lpOptionFour.bottomMargin = dimen1dp
                    rbFour.layoutParams = lpOptionFour
                    rbFour.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    rbFour.gravity = Gravity.CENTER
                    rbFour.setBackgroundColor(getBackgroundColor())
                    rbFour.setTextColor(Color.parseColor("#212121"))
                    // Same steps, storing answerOptionList[3].
                    rbFour.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                            when (isChecked) {
                                true -> {

                                    rbTwo.isChecked = false
                                    rbThree.isChecked = false
                                    rbOne.isChecked = false
                                    rbFive.isChecked = false

                                    val surveyList =
                                        (activity?.application as TmsSurveyApp).surveyList

                                    val (first, second) = AnswerUtility.doesSingleSelectAnswerExist(
                                        activity!!,
                                        subQuestion!!,
                                        respondentId
                                    )

                                    if (first) {
                                        surveyList.removeAt(second)
                                    }

                                    val answerDto = AnswerDto().apply {
                                        this.respondentId =
                                            this@QuestionThirteenFragment.respondentId
                                        questionnaireId = question?.questionnaireId ?: 0
                                        principalQuestionId = question?.id ?: 0
                                        questionId = subQuestion?.id ?: 0
                                        answerOptionId =
                                            (subQuestion?.answerOptionList?.get(3) as AnswerOptionsV2).id
                                        questionCategoryId = question?.questionCategoryId ?: 0
                                    }

                                    surveyList.add(answerDto)
                                }
                                else -> {}
                            }
                        }
                    })
                    llQuestion.addView(rbFour)

                    /**
                     * Radio option for index 4 of optionList
                     */

                    val lpOptionFive = LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 8f
                    )
                    lpOptionFive.topMargin = dimen1dp
                    lpOptionFive.marginStart = dimen1dp
                    // Wider end margin for the last column, closing the row's outer border.
                    lpOptionFive.marginEnd = dimen2dp
                    lpOptionFive.bottomMargin = dimen1dp
                    rbFive.layoutParams = lpOptionFive
                    rbFive.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    rbFive.gravity = Gravity.CENTER
                    rbFive.setBackgroundColor(getBackgroundColor())
                    rbFive.setTextColor(Color.parseColor("#212121"))
                    // Same steps, storing answerOptionList[4]; this index is why five options are
                    // needed once the list is non-empty.
                    rbFive.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                            when (isChecked) {
                                true -> {

                                    rbTwo.isChecked = false
                                    rbThree.isChecked = false
                                    rbFour.isChecked = false
                                    rbOne.isChecked = false

                                    val surveyList =
                                        (activity?.application as TmsSurveyApp).surveyList

                                    val (first, second) = AnswerUtility.doesSingleSelectAnswerExist(
                                        activity!!,
                                        subQuestion!!,
                                        respondentId
                                    )

                                    if (first) {
                                        surveyList.removeAt(second)
                                    }

                                    val answerDto = AnswerDto().apply {
                                        this.respondentId =
                                            this@QuestionThirteenFragment.respondentId
                                        questionnaireId = question?.questionnaireId ?: 0
                                        principalQuestionId = question?.id ?: 0
                                        questionId = subQuestion?.id ?: 0
                                        answerOptionId =
                                            (subQuestion?.answerOptionList?.get(4) as AnswerOptionsV2).id
                                        questionCategoryId = question?.questionCategoryId ?: 0
                                    }

                                    surveyList.add(answerDto)
                                }
                                else -> {}
                            }
                        }
                    })
                    llQuestion.addView(rbFive)
                }

            }

            // Adding the row last makes the next row's childCount one higher, which flips the
            // colour chosen by getBackgroundColor.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    /**
     * Picks the colour from the number of rows already added, giving striped rows: row 0 (count 0)
     * white, row 1 (count 1) light blue, row 2 white. It needs the fragment's view, so it throws
     * if called before onCreateView returns.
     */
    private fun getBackgroundColor(): Int {
        val llContainer = view!!.findViewById<LinearLayout>(R.id.llContainer)
        return when {
            // An odd count means the row being built is the 2nd, 4th, and so on.
            llContainer.childCount % 2 != 0 -> Color.parseColor("#c4e3ed")
            else -> Color.WHITE
        }
    }

    companion object {
        /**
         * Argument key for the Parcelable question read in onCreate.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }
}
