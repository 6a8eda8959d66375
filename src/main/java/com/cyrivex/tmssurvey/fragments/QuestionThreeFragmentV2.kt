/*
 * Shows one survey question as a grid of sub-question rows and records the respondent's answers in
 * the surveyList held by the TmsSurveyApp application object. onCreate reads the question and
 * respondent id from the fragment arguments. onViewCreated fills the header texts and calls
 * generateOptionView, which builds one horizontal row per sub-question with either a free-text box
 * or five radio buttons linked by hand. Each edit or selection first removes the entry
 * AnswerUtility reports for that sub-question and respondent, then adds a fresh AnswerDto, so the
 * shared list is where answers live. Navigation goes through the host activity's
 * OnViewPagerActionListener: Next needs at least one stored answer for this question, and the Skip
 * menu item deletes this respondent's answers for it before moving on.
 */
package com.cyrivex.tmssurvey.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface.BOLD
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
import com.cyrivex.tmssurvey.utils.log
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible

/**
 * Takes no constructor arguments; everything it shows comes from the arguments bundle, and
 * everything it records goes into the application-wide list.
 */
class QuestionThreeFragmentV2 : Fragment() {

    /**
     * Stamped on every AnswerDto this fragment creates and used to choose which entries Skip
     * removes; stays 0 when the arguments lack the key.
     */
    private var respondentId = 0
    /**
     * Holds the host activity only when it implements the interface; otherwise it stays null and
     * every navigation call below becomes a no-op through the safe call.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    /**
     * The parent question being shown; generateOptionView dereferences its subQuestionList with
     * !!, so a missing argument makes view creation throw.
     */
    private var question: Question? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement the interface is accepted silently, and there is no
        // onDetach here, so the reference is never cleared.
        if (context is OnViewPagerActionListener) this.onViewPagerActionListener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, so the Skip action would not appear.
        setHasOptionsMenu(true)
        question = arguments?.getParcelable(KEY_QUESTION)
        // The key is a literal string rather than a companion constant, so the caller must use
        // exactly this text; a missing key gives 0 from getInt, and null arguments also fall back
        // to 0.
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    /**
     * The inflated layout must contain the header views, both buttons and llContainer, which
     * generateOptionView and getBackgroundColor look up by id.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_question_three_v2, container, false)

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        // With a question numbered 3 this reads "3. " followed by the title; with a null question
        // both parts print as "null".
        view.findViewById<TextView>(R.id.tvQuestionText).text =
            String.format("%s. %s", question?.questionNumber, question?.title)
        log(javaClass, "sub header: ${question?.subHeader}")
        // Treats both a real null and the literal text "null" as absent, so a sub header that
        // arrives as the string "null" is hidden instead of shown.
        if (question?.subHeader != null && question?.subHeader != "null") {
            view.findViewById<TextView>(R.id.tvSubHeader).apply {
                setVisible(true)
                text = question?.subHeader
            }
        } else {
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        }
        // Rows are built here, after the header texts; getBackgroundColor reads the fragment's own
        // view, which exists from onViewCreated onward.
        generateOptionView(view)
        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // Counts entries in the shared list whose principalQuestionId equals this question's
            // id; the entries' respondentId is not looked at in this check.
            var isOneAnswered = 0
            (activity?.application as TmsSurveyApp).surveyList.let { answerDtoList ->
                for (i in answerDtoList) {
                    if (i.principalQuestionId == question?.id) {
                        isOneAnswered++
                    }
                }
                // Any count above zero moves to the next page; zero shows the dialog and leaves
                // the user on this page.
                if (isOneAnswered > 0) {
                    onViewPagerActionListener?.onNextClicked()
                } else {
                    // activity!! throws if the fragment is no longer attached when the click
                    // arrives.
                    AlertDialog.Builder(activity!!)
                        .setMessage("Please input one answer to continue otherwise skip this question")
                        .setPositiveButton("OK") { dialog, _ ->
                            dialog.dismiss()
                        }.create().show()
                }

            }
        }

        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            // Going back leaves stored answers in surveyList, so they are still there if the user
            // returns.
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu resource supplies the action_skip item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_skip -> {
                // Nothing is deleted until the user confirms with Yes; Cancel only closes the
                // dialog.
                AlertDialog.Builder(context!!)
                    .setMessage("Do you want to skip this question?")
                    .setPositiveButton("Yes") { dialog, _ ->
                        (activity?.application as TmsSurveyApp).surveyList
                            .iterator().apply {
                                while (this.hasNext()) {
                                    val answerDto = this.next()
                                    // Only entries matching both this respondent and this question
                                    // are removed; for respondent 7 on question 12, every
                                    // sub-question answer of respondent 7 under question 12 goes,
                                    // while other respondents' answers for question 12 stay.
                                    if (answerDto.respondentId == respondentId) {
                                        if (question?.id == answerDto.principalQuestionId) {
                                            this.remove()
                                        }
                                    }
                                }
                            }
                        // Unlike the Next button, skipping advances without the one-answer check.
                        onViewPagerActionListener?.onNextClicked()
                        dialog.dismiss()
                    }.setNegativeButton("Cancel") { dialog, _ ->
                        dialog.dismiss()
                    }.create().show()
            }
        }
        // The skip item is handled above, but the method still returns the superclass result
        // rather than true.
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("SetTextI18n")
    private fun generateOptionView(root: View) {
        // Pixel sizes for cell margins; the black row background shows through these gaps and
        // draws the grid lines.
        val twoDp: Int = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val oneDp: Int = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val eightDp: Int = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        // Numbers only level-1 sub-questions, so levels 1, 2, 2, 1 give the serial column 1,
        // blank, blank, 2.
        var sNo = 0
        // Both !! dereferences throw if question or its subQuestionList is null.
        for (i in 0 until question?.subQuestionList!!.size) {
            val subQuestion = question?.subQuestionList!![i]
            // main parent
            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            // The columns share weightSum 100: serial 12, title 48 and five option cells of 8
            // each, so 12 + 48 + 5 × 8 = 100 and every row lines up with the others.
            llQuestion.orientation = LinearLayout.HORIZONTAL
            llQuestion.weightSum = 100F
            // Black is the grid-line color; each cell's own background covers it except in the
            // margins.
            llQuestion.setBackgroundColor(
                ContextCompat.getColor(
                    context!!, android.R.color.black
                )
            )

            // Level 1 rows get a visible serial number; every other level gets a blank cell of the
            // same 12 weight.
            if (subQuestion.level == 1) {
                // serial number view
                sNo++
                val tvSno = TextView(context)
                val lp = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    12F
                )
                lp.topMargin = oneDp
                lp.marginStart = twoDp
                lp.marginEnd = oneDp
                lp.bottomMargin = oneDp
                tvSno.layoutParams = lp
                tvSno.text = String.format("%d", sNo)
                tvSno.setPadding(eightDp, eightDp, eightDp, eightDp)
                // The row is not yet in llContainer while its cells are built, so every cell of
                // one row gets the same stripe color.
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, BOLD)
                llQuestion.addView(tvSno)
            } else {
                // serial number view
                val emptyView = View(context)
                // The blank cell keeps the 12-weight column so lower-level rows stay aligned with
                // numbered ones.
                val lpEmptyView = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    12F
                )
                lpEmptyView.topMargin = oneDp
                lpEmptyView.marginStart = twoDp
                lpEmptyView.marginEnd = oneDp
                lpEmptyView.bottomMargin = oneDp
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(eightDp, eightDp, eightDp, eightDp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            }

            // Exact, case-sensitive match on "TextBox"; any other answerType gets a bold title
            // TextView instead of an input box.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val lpQues = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    48F
                ).apply {
                    topMargin = oneDp
                    marginStart = oneDp
                    marginEnd = oneDp
                    bottomMargin = oneDp
                }
                etQuestion.layoutParams = lpQues
                val bullet = if (subQuestion.level == 1) {
                    String.format("%s", subQuestion.title)
                } else {
                    // Lower-level titles get a bullet character prefix; Html.fromHtml parses the
                    // title as HTML, so any markup in it is rendered rather than shown literally.
                    Html.fromHtml("\u2022 ${subQuestion.title}")
                }
                // The title is shown as a hint, so it disappears once the respondent starts
                // typing.
                etQuestion.hint = bullet
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(eightDp, eightDp, eightDp, eightDp)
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
                        // Runs on every keystroke, so typing "abc" goes through remove-then-add
                        // three times and ends with one entry holding "abc", provided the lookup
                        // finds the entry added on the previous keystroke.
                        AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, subQuestion, respondentId
                        ).apply {
                            // first says whether a match exists and second is its index in
                            // surveyList; removeAt uses that index directly, so the list must not
                            // change between the lookup and the removal.
                            if (first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(second)
                            }
                        }
                        // The return comes after the removal, so clearing the box deletes the
                        // stored answer and adds nothing.
                        if (s == null || s.isEmpty()) return
                        with((activity?.application as TmsSurveyApp).surveyList) {
                            this.add(AnswerDto().apply {
                                this.respondentId = this@QuestionThreeFragmentV2.respondentId
                                // Missing question fields fall back to 0 instead of failing.
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = subQuestion.id
                                // Text answers fill respondentAnswer and leave answerOptionId
                                // unset; radio answers do the opposite.
                                this.respondentAnswer = s.toString()
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            })
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                })
                llQuestion.addView(etQuestion)
            } else {
                // question title
                val tvQues = TextView(context)
                val lpQues = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    48F
                )
                lpQues.topMargin = oneDp
                lpQues.marginStart = oneDp
                lpQues.marginEnd = oneDp
                lpQues.bottomMargin = oneDp
                tvQues.layoutParams = lpQues
                val bullet = if (subQuestion.level == 1) {
                    String.format("%s", subQuestion.title)
                } else {
                    Html.fromHtml("\u2022 ${subQuestion.title}")
                }
                tvQues.text = bullet
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(eightDp, eightDp, eightDp, eightDp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, BOLD)
                llQuestion.addView(tvQues)
            }

            // A sub-question without answer options gets five blank 8-weight cells, keeping the
            // row's widths equal to those of option rows.
            if (subQuestion.answerOptionList.isEmpty()) {
                val emptyView = View(context)
                val lpEmptyView = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8F
                )
                lpEmptyView.topMargin = oneDp
                lpEmptyView.marginStart = oneDp
                lpEmptyView.marginEnd = oneDp
                lpEmptyView.bottomMargin = oneDp
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(eightDp, eightDp, eightDp, eightDp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)

                val emptyView1 = View(context)
                val lpEmptyView1 = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8F
                )
                lpEmptyView1.topMargin = oneDp
                lpEmptyView1.marginStart = oneDp
                lpEmptyView1.marginEnd = oneDp
                lpEmptyView1.bottomMargin = oneDp
                emptyView1.layoutParams = lpEmptyView1
                emptyView1.setPadding(eightDp, eightDp, eightDp, eightDp)
                emptyView1.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView1)

                val emptyView2 = View(context)
                val lpEmptyView2 = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8F
                )
                lpEmptyView2.topMargin = oneDp
                lpEmptyView2.marginStart = oneDp
                lpEmptyView2.marginEnd = oneDp
                lpEmptyView2.bottomMargin = oneDp
                emptyView2.layoutParams = lpEmptyView2
                emptyView2.setPadding(eightDp, eightDp, eightDp, eightDp)
                emptyView2.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView2)

                val emptyView3 = View(context)
                val lpEmptyView3 = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8F
                )
                lpEmptyView3.topMargin = oneDp
                lpEmptyView3.marginStart = oneDp
                lpEmptyView3.marginEnd = oneDp
                lpEmptyView3.bottomMargin = oneDp
                emptyView3.layoutParams = lpEmptyView3
                emptyView3.setPadding(eightDp, eightDp, eightDp, eightDp)
                emptyView3.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView3)

                val emptyView4 = View(context)
                val lpEmptyView4 = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8F
                )
                lpEmptyView4.topMargin = oneDp
                lpEmptyView4.marginStart = oneDp
                // Only the last cell uses the 2dp end margin, matching the 2dp start margin of the
                // serial cell on the row's other edge.
                lpEmptyView4.marginEnd = twoDp
                lpEmptyView4.bottomMargin = oneDp
                emptyView4.layoutParams = lpEmptyView4
                emptyView4.setPadding(eightDp, eightDp, eightDp, eightDp)
                emptyView4.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView4)
            } else {
                // The five buttons are added straight to the row, not to a RadioGroup, so the
                // listeners below keep the choice single by hand.
                val rbOne = RadioButton(context)
                val rbTwo = RadioButton(context)
                val rbThree = RadioButton(context)
                val rbFour = RadioButton(context)
                val rbFive = RadioButton(context)

                //option 1
                val lpOptionOne = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8F
                )
                lpOptionOne.topMargin = oneDp
                lpOptionOne.marginStart = oneDp
                lpOptionOne.marginEnd = oneDp
                lpOptionOne.bottomMargin = oneDp
                rbOne.layoutParams = lpOptionOne
                rbOne.setPadding(eightDp, eightDp, eightDp, eightDp)
                rbOne.gravity = Gravity.CENTER
                rbOne.setBackgroundColor(getBackgroundColor())
                rbOne.setTextColor(Color.parseColor("#212121"))

                //option 2
                val lpOptionTwo = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8F
                )
                lpOptionTwo.topMargin = oneDp
                lpOptionTwo.marginStart = oneDp
                lpOptionTwo.marginEnd = oneDp
                lpOptionTwo.bottomMargin = oneDp
                rbTwo.layoutParams = lpOptionTwo
                rbTwo.setPadding(eightDp, eightDp, eightDp, eightDp)
                rbTwo.gravity = Gravity.CENTER
                rbTwo.setBackgroundColor(getBackgroundColor())
                rbTwo.setTextColor(Color.parseColor("#212121"))

                //option3
                val lpOptionThree = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8F
                )
                lpOptionThree.topMargin = oneDp
                lpOptionThree.marginStart = oneDp
                lpOptionThree.marginEnd = oneDp
                lpOptionThree.bottomMargin = oneDp
                rbThree.layoutParams = lpOptionThree
                rbThree.setPadding(eightDp, eightDp, eightDp, eightDp)
                rbThree.gravity = Gravity.CENTER
                rbThree.setBackgroundColor(getBackgroundColor())
                rbThree.setTextColor(Color.parseColor("#212121"))

                //option 4
                val lpOptionFour = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8F
                )
                lpOptionFour.topMargin = oneDp
                lpOptionFour.marginStart = oneDp
                lpOptionFour.marginEnd = oneDp
                lpOptionFour.bottomMargin = oneDp
                rbFour.layoutParams = lpOptionFour
                rbFour.setPadding(eightDp, eightDp, eightDp, eightDp)
                rbFour.gravity = Gravity.CENTER
                rbFour.setBackgroundColor(getBackgroundColor())
                rbFour.setTextColor(Color.parseColor("#212121"))

                //option 5
                val lpOptionFive = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8F
                )
                lpOptionFive.topMargin = oneDp
                lpOptionFive.marginStart = oneDp
                // Same 2dp end margin as the last blank cell, so option rows and blank rows end at
                // the same edge.
                lpOptionFive.marginEnd = twoDp
                lpOptionFive.bottomMargin = oneDp
                rbFive.layoutParams = lpOptionFive
                rbFive.setPadding(eightDp, eightDp, eightDp, eightDp)
                rbFive.gravity = Gravity.CENTER
                rbFive.setBackgroundColor(getBackgroundColor())
                rbFive.setTextColor(Color.parseColor("#212121"))

                // Checking one button unchecks the other four; their listeners then fire with
                // isChecked false and do nothing, so the chain stops there.
                rbOne.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        // Replaces any stored answer for this sub-question before adding the new
                        // one, so switching from option 2 to option 1 leaves one entry, pointing
                        // at option 1.
                        AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, subQuestion, respondentId
                        ).apply { if (first) (activity?.application as TmsSurveyApp).surveyList.removeAt(second) }
                        (activity?.application as TmsSurveyApp).surveyList.apply {
                            this.add(AnswerDto().apply {
                                this.respondentId = this@QuestionThreeFragmentV2.respondentId
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = subQuestion.id
                                // Button k stores the id at index k - 1, so answerOptionList must
                                // hold at least five entries; options beyond the fifth never get a
                                // button.
                                this.answerOptionId = subQuestion.answerOptionList[0].id
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            })
                        }
                    }
                }

                // Same pattern as the first button, but it stores the option at index 1.
                rbTwo.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        rbOne.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, subQuestion, respondentId
                        ).apply { if (first) (activity?.application as TmsSurveyApp).surveyList.removeAt(second) }
                        (activity?.application as TmsSurveyApp).surveyList.apply {
                            this.add(AnswerDto().apply {
                                this.respondentId = this@QuestionThreeFragmentV2.respondentId
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId = subQuestion.answerOptionList[1].id
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            })
                        }
                    }
                }

                // Same pattern, storing the option at index 2.
                rbThree.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbOne.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, subQuestion, respondentId
                        ).apply { if (first) (activity?.application as TmsSurveyApp).surveyList.removeAt(second) }
                        (activity?.application as TmsSurveyApp).surveyList.apply {
                            this.add(AnswerDto().apply {
                                this.respondentId = this@QuestionThreeFragmentV2.respondentId
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId = subQuestion.answerOptionList[2].id
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            })
                        }
                    }
                }

                // Same pattern, storing the option at index 3.
                rbFour.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbOne.isChecked = false
                        rbFive.isChecked = false
                        AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, subQuestion, respondentId
                        ).apply { if (first) (activity?.application as TmsSurveyApp).surveyList.removeAt(second) }
                        (activity?.application as TmsSurveyApp).surveyList.apply {
                            this.add(AnswerDto().apply {
                                this.respondentId = this@QuestionThreeFragmentV2.respondentId
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId = subQuestion.answerOptionList[3].id
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            })
                        }
                    }
                }

                // Same pattern, storing the option at index 4.
                rbFive.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbOne.isChecked = false
                        AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, subQuestion, respondentId
                        ).apply { if (first) (activity?.application as TmsSurveyApp).surveyList.removeAt(second) }
                        (activity?.application as TmsSurveyApp).surveyList.apply {
                            this.add(AnswerDto().apply {
                                this.respondentId = this@QuestionThreeFragmentV2.respondentId
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId = subQuestion.answerOptionList[4].id
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            })
                        }
                    }
                }

                // add answers to layout
                llQuestion.addView(rbOne)
                llQuestion.addView(rbTwo)
                llQuestion.addView(rbThree)
                llQuestion.addView(rbFour)
                llQuestion.addView(rbFive)
            }
            // The row is attached only after all its cells are built, which is what lets
            // getBackgroundColor use the container's child count to stripe rows.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    /**
     * Stripes rows by how many children llContainer already holds: with none the count is 0, even,
     * so white; the next row sees 1 and gets the #c4e3ed tint; the one after sees 2 and is white
     * again. view!! throws if called before the fragment's view exists.
     */
    private fun getBackgroundColor(): Int {
        return with(this.view!!) {
            if (this.findViewById<LinearLayout>(R.id.llContainer).childCount % 2 != 0) {
                Color.parseColor("#c4e3ed")
            } else {
                Color.WHITE
            }
        }
    }

    companion object {
        /**
         * Argument key for the parcelable Question read in onCreate; whoever builds the arguments
         * must store the question under it.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }
}
