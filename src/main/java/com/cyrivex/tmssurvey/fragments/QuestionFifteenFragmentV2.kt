/*
 * Renders one survey question as a grid: a header, the question text, an optional sub-header, then
 * one horizontal row per sub-question, built in code and appended to llContainer. Each row holds a
 * serial-number cell (only level 1 rows get a number), either a bold title or a multi-line text
 * box, and either five mutually exclusive radio buttons or five blank cells. Answers go straight
 * into the application-wide surveyList as AnswerDto entries. Typing or checking first removes
 * whatever entry AnswerUtility reports for that sub-question and then adds the new one. Skipping
 * deletes the entries for this question and respondent, and Next proceeds only when at least one
 * entry for the question exists.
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
 * key KEY_RESPONDENT_ID, and a host activity that implements OnViewPagerActionListener to move
 * between pages.
 */
class QuestionFifteenFragmentV2 : Fragment() {


    /**
     * Read once in onCreate. Its id, questionnaireId and questionCategoryId are copied into every
     * AnswerDto written here, with 0 used for any that are null.
     */
    private var question: Question? = null
    /**
     * Respondent the answers are written for; stays 0 when the argument is absent. The skip action
     * and the AnswerUtility lookups both filter by it.
     */
    private var respondentId = 0
    /**
     * Stays null when the host context does not implement the interface, and then every navigation
     * call here does nothing because each one goes through ?.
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
        // Without this the options-menu callbacks below are not invoked, and the Skip action never
        // appears.
        setHasOptionsMenu(true)
        // Missing arguments leave question null and respondentId 0. KEY_QUESTION comes from the
        // companion, but the respondent key is a literal that callers must spell exactly the same
        // way.
        question = arguments?.getParcelable(KEY_QUESTION)
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_question_fifteen_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        // Joins the number and the title with a dot: a question numbered 15 titled Sample reads
        // "15. Sample".
        view.findViewById<TextView>(R.id.tvQuestionText).text =
            "${question?.questionNumber}. ${question?.title}"
        // Shown only when the sub-header is neither null nor the four-letter text "null"; in every
        // other case it is hidden with setGone.
        if (question?.subHeader!=null&&question?.subHeader != "null") {
            view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
            view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader
        }
        else view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        // Rows are built here and not in onCreateView, because getBackgroundColor reads the
        // fragment's view, which is only set once onCreateView has returned.
        generateOptionView(view)


        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // Counts every surveyList entry whose principalQuestionId equals this question's id,
            // whatever sub-question it answers, so one text entry or one radio selection is enough
            // to continue.
            var totalAnswerCount = 0
            (activity?.application as TmsSurveyApp).surveyList.forEach {
                if (it.principalQuestionId == question?.id) {
                    totalAnswerCount++
                }

            }
            // With a count of zero the page stays where it is, and a dialog tells the user to
            // answer or to use the skip action.
            if (totalAnswerCount > 0)
                onViewPagerActionListener?.onNextClicked()
            else
                AlertDialog.Builder(activity!!).setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") { dialog, noName ->
                        dialog.dismiss()
                    }.create().show()
        }
        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            // Going back needs no answer check and leaves surveyList unchanged.
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Supplies the menu whose action_skip item is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only action_skip opens the confirmation; other items fall through to the superclass. The
        // method returns right after showing the dialog, and the Yes and Cancel handlers run
        // later, when a button is tapped.
        if (item.itemId == R.id.action_skip) AlertDialog.Builder(context!!)
            .setMessage("Do you want to skip this question?")
            .setPositiveButton("Yes") { dialog, noName ->
                (activity?.application as TmsSurveyApp).surveyList.let {
                    // Removal goes through the iterator so the list can shrink while it is walked,
                    // which the standard collections reject with ConcurrentModificationException
                    // if done by calling remove on the list inside a for-each loop.
                    val iterator = it.iterator()
                    while (iterator.hasNext()) {
                        val item = iterator.next()
                        // Only entries of this respondent for this question are removed. Example:
                        // with entries for questions 14, 15 and 15 from respondent 3, skipping
                        // question 15 for respondent 3 leaves only the question 14 entry.
                        if (item.respondentId == respondentId &&
                            item.principalQuestionId == question?.id
                        ) {
                            iterator.remove()
                        }
                    }
                }
                // Moves to the next page only after the matching entries have been removed.
                onViewPagerActionListener?.onNextClicked()
                dialog.dismiss()
            }.setNegativeButton("Cancel") { dialog, noName ->
                dialog.dismiss()
            }.create().show()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds one row per sub-question, in list order. Every cell has zero width and a weight, and
     * the weights add up to the row's weightSum of 100: 12 for the number cell, 48 for the title
     * or text box, and 8 for each of the five answer cells. The row's black background shows
     * through each cell's margins as grid lines, 1dp between cells and 2dp at the outer start and
     * end. question and its subQuestionList must be non-null, or the !! throws.
     */
    private fun generateOptionView(root: View) {
        val dimen2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dimen1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dimen8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        // Only level 1 sub-questions advance the counter, and other levels show an empty cell
        // instead of a number. Example: levels 1, 2, 2, 1 are shown as 1, blank, blank, 2.
        var sNo = 0
        for (subQuestion in question?.subQuestionList!!) {
            val llQuestion = LinearLayout(context!!).apply {
                layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                orientation = LinearLayout.HORIZONTAL
                weightSum = 100f
                setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))
            }
            // S.No. text view /empty
            if (subQuestion.level == 1) {
                sNo++
                val tvSno = TextView(context!!).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 12f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen2dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    text = String.format("%d", sNo)
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setBackgroundColor(getBackgroundColor())
                    gravity = Gravity.CENTER
                    setTextColor(Color.parseColor("#212121"))
                    setTypeface(null, Typeface.BOLD)
                }
                llQuestion.addView(tvSno)
            } else {
                // The placeholder keeps the 12-weight column, so lower-level rows line up with the
                // numbered rows.
                val emptyView = View(context!!).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 12f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen2dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setBackgroundColor(getBackgroundColor())
                }
                llQuestion.addView(emptyView)
            }

            // Question text view/Edit text
            if (subQuestion.answerType == "TextBox") {
                // A TextBox sub-question shows its title as the hint, not as text, so the title is
                // no longer visible once the box contains text.
                val etQuestion = EditText(context!!).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 48f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    // Level 1 titles are used as they are. Other levels get a bullet prefix and
                    // pass through Html.fromHtml, so HTML markup in those titles is rendered,
                    // while level 1 titles show it raw.
                    hint = if (subQuestion.level == 1)
                        String.format("%s", subQuestion.title)
                    else
                        Html.fromHtml("\u2022 ${subQuestion.title}")
                    // Five lines tall with top gravity, so input starts at the top of the cell
                    // instead of its vertical centre.
                    setLines(5)
                    setHintTextColor(Color.parseColor("#212121"))
                    setBackgroundColor(getBackgroundColor())
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setTextColor(Color.parseColor("#212121"))
                    gravity = Gravity.TOP
                    addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                        }

                        override fun beforeTextChanged(
                            s: CharSequence?, start: Int, count: Int, after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?, start: Int, before: Int, count: Int
                        ) {
                            // Runs on every keystroke. The entry AnswerUtility finds for this
                            // sub-question is removed, and a new entry holding the whole current
                            // text is added. Typing a and then b leaves one entry holding "ab".
                            val answer = AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!, subQuestion, respondentId
                            )
                            // The code treats the Pair's first value as whether an entry was found
                            // and its second as that entry's index in surveyList.
                            if (answer.first) (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                answer.second
                            )

                            // Nothing is added for empty text, so clearing the box leaves no entry
                            // and the sub-question counts as unanswered for the Next check.
                            if (!s.isNullOrEmpty()) {
                                (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                                    this.respondentId = this@QuestionFifteenFragmentV2.respondentId
                                    this.questionnaireId = question?.questionnaireId ?: 0
                                    this.principalQuestionId = question?.id ?: 0
                                    this.questionId = subQuestion.id
                                    // Text answers fill respondentAnswer and do not set
                                    // answerOptionId, the reverse of the radio-button answers
                                    // below.
                                    this.respondentAnswer = s.toString()
                                    this.questionCategoryId = question?.questionCategoryId ?: 0
                                })
                            }
                        }
                    }

                    )
                }
                llQuestion.addView(etQuestion)
            } else {
                // Sub-questions that are not TextBox show their title as a bold label and take no
                // typed input.
                val tvQues = TextView(context!!).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 48f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    text = if (subQuestion.level == 1)
                        String.format("%s", subQuestion.title)
                    else
                        Html.fromHtml("\u2022 ${subQuestion.title}")
                    setBackgroundColor(getBackgroundColor())
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setTextColor(Color.parseColor("#212121"))
                    setTypeface(null, Typeface.BOLD)
                }
                llQuestion.addView(tvQues)
            }

            // Sub-questions without answer options get five blank cells with the same weights and
            // margins as the radio buttons, so the columns stay aligned from row to row.
            if (subQuestion.answerOptionList.isEmpty()) {
                val emptyView1 = View(context!!).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 8f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setBackgroundColor(getBackgroundColor())
                }
                llQuestion.addView(emptyView1)
                val emptyView2 = View(context!!).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 8f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setBackgroundColor(getBackgroundColor())
                }
                llQuestion.addView(emptyView2)
                val emptyView3 = View(context!!).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 8f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setBackgroundColor(getBackgroundColor())
                }
                llQuestion.addView(emptyView3)
                val emptyView4 = View(context!!).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 8f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setBackgroundColor(getBackgroundColor())
                }
                llQuestion.addView(emptyView4)
                val emptyView5 = View(context!!).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 8f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen2dp
                        bottomMargin = dimen1dp
                    }
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setBackgroundColor(getBackgroundColor())
                }
                llQuestion.addView(emptyView5)

            } else {
                // No text is set on these buttons, so an option is identified only by its column
                // in the row.
                val rbOne = android.widget.RadioButton(context!!).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 8f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    gravity = Gravity.CENTER
                    setBackgroundColor(getBackgroundColor())
                    setTextColor(Color.parseColor("#212121"))
                }
                val rbTwo = android.widget.RadioButton(context!!).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 8f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    gravity = Gravity.CENTER
                    setBackgroundColor(getBackgroundColor())
                    setTextColor(Color.parseColor("#212121"))
                }
                val rbThree = android.widget.RadioButton(context!!).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 8f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    gravity = Gravity.CENTER
                    setBackgroundColor(getBackgroundColor())
                    setTextColor(Color.parseColor("#212121"))
                }
                val rbFour = android.widget.RadioButton(context!!).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 8f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    gravity = Gravity.CENTER
                    setBackgroundColor(getBackgroundColor())
                    setTextColor(Color.parseColor("#212121"))
                }
                val rbFive = android.widget.RadioButton(context!!).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 8f
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen2dp
                        bottomMargin = dimen1dp
                    }
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    gravity = Gravity.CENTER
                    setBackgroundColor(getBackgroundColor())
                    setTextColor(Color.parseColor("#212121"))
                }
                // These radio buttons are not in a RadioGroup, so this listener keeps them
                // mutually exclusive by hand. Unchecking the other buttons fires this same
                // listener with p1 false, and the if (p1) check ignores those calls, so no extra
                // answers are written. Button N stores the id of answerOptionList[N-1]. Any
                // non-empty option list must therefore have at least five entries, or the index
                // fails.
                val optionListener = android.widget.CompoundButton.OnCheckedChangeListener { p0, p1 ->
                    if (p1) {
                        when {
                            // Example: with rbTwo checked, tapping rbFour unchecks rbTwo, removes
                            // the entry holding answerOptionList[1].id, and adds one holding
                            // answerOptionList[3].id, so the sub-question keeps a single entry.
                            p0 == rbOne -> {
                                rbTwo.isChecked = false
                                rbThree.isChecked = false
                                rbFour.isChecked = false
                                rbFive.isChecked = false
                                val answer = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                                if (answer.first) (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                    answer.second
                                )
                                (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                                    this.respondentId = this@QuestionFifteenFragmentV2.respondentId
                                    this.questionnaireId = question?.questionnaireId ?: 0
                                    this.principalQuestionId = question?.id ?: 0
                                    this.questionId = subQuestion.id
                                    // Only the option id is stored; respondentAnswer is not set
                                    // for radio answers.
                                    this.answerOptionId =
                                        subQuestion.answerOptionList[0].id
                                    this.questionCategoryId = question?.questionCategoryId ?: 0
                                })
                            }
                            p0 == rbTwo -> {
                                rbOne.isChecked = false
                                rbThree.isChecked = false
                                rbFour.isChecked = false
                                rbFive.isChecked = false
                                val answer = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                                if (answer.first) (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                    answer.second
                                )
                                (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                                    this.respondentId = this@QuestionFifteenFragmentV2.respondentId
                                    this.questionnaireId = question?.questionnaireId ?: 0
                                    this.principalQuestionId = question?.id ?: 0
                                    this.questionId = subQuestion.id
                                    this.answerOptionId =
                                        subQuestion.answerOptionList[1].id
                                    this.questionCategoryId = question?.questionCategoryId ?: 0
                                })
                            }
                            p0 == rbThree -> {
                                rbTwo.isChecked = false
                                rbOne.isChecked = false
                                rbFour.isChecked = false
                                rbFive.isChecked = false
                                val answer = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                                if (answer.first) (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                    answer.second
                                )
                                (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                                    this.respondentId = this@QuestionFifteenFragmentV2.respondentId
                                    this.questionnaireId = question?.questionnaireId ?: 0
                                    this.principalQuestionId = question?.id ?: 0
                                    this.questionId = subQuestion.id
                                    this.answerOptionId =
                                        subQuestion.answerOptionList[2].id
                                    this.questionCategoryId = question?.questionCategoryId ?: 0
                                })
                            }
                            p0 == rbFour -> {
                                rbTwo.isChecked = false
                                rbThree.isChecked = false
                                rbOne.isChecked = false
                                rbFive.isChecked = false
                                val answer = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                                if (answer.first) (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                    answer.second
                                )
                                (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                                    this.respondentId = this@QuestionFifteenFragmentV2.respondentId
                                    this.questionnaireId = question?.questionnaireId ?: 0
                                    this.principalQuestionId = question?.id ?: 0
                                    this.questionId = subQuestion.id
                                    this.answerOptionId =
                                        subQuestion.answerOptionList[3].id
                                    this.questionCategoryId = question?.questionCategoryId ?: 0
                                })
                            }
                            p0 == rbFive -> {
                                rbTwo.isChecked = false
                                rbThree.isChecked = false
                                rbFour.isChecked = false
                                rbOne.isChecked = false
                                val answer = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                                if (answer.first) (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                    answer.second
                                )
                                (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                                    this.respondentId = this@QuestionFifteenFragmentV2.respondentId
                                    this.questionnaireId = question?.questionnaireId ?: 0
                                    this.principalQuestionId = question?.id ?: 0
                                    this.questionId = subQuestion.id
                                    this.answerOptionId =
                                        subQuestion.answerOptionList[4].id
                                    this.questionCategoryId = question?.questionCategoryId ?: 0
                                })
                            }
                        }
                    }
                }
                // One shared listener serves all five buttons and tells them apart by comparing p0
                // with each button reference.
                rbOne.setOnCheckedChangeListener(optionListener)
                rbTwo.setOnCheckedChangeListener(optionListener)
                rbThree.setOnCheckedChangeListener(optionListener)
                rbFour.setOnCheckedChangeListener(optionListener)
                rbFive.setOnCheckedChangeListener(optionListener)
                // Added in order one to five, so the columns from left to right follow
                // answerOptionList order.
                llQuestion.addView(rbOne)
                llQuestion.addView(rbTwo)
                llQuestion.addView(rbThree)
                llQuestion.addView(rbFour)
                llQuestion.addView(rbFive)
            }

            // The row joins llContainer only after all its cells exist, so llContainer's child
            // count stays the same while one row is built and every cell in that row gets the same
            // background from getBackgroundColor.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }


    /**
     * Alternates row shading by llContainer's current child count: an even count gives white and
     * an odd count gives light blue. If the container starts empty, rows come out white, blue,
     * white and so on. It dereferences the fragment's view, so it may only be called once that
     * view exists.
     */
    private fun getBackgroundColor(): Int {
        return if (view!!.findViewById<LinearLayout>(R.id.llContainer).childCount % 2 != 0)
            Color.parseColor("#c4e3ed")
        else
            Color.WHITE
    }

    companion object {
        /**
         * Argument key for the Parcelable Question read in onCreate.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }
}
