/*
 * Shows one survey question as a grid of sub-question rows and records the answers into the shared
 * surveyList held by the TmsSurveyApp application object. onCreate reads the Question and
 * respondent id from the fragment arguments, and onViewCreated fills in the header texts.
 * generateOptionView then builds one row per sub-question into llContainer, each row holding
 * either a free-text box or five radio buttons. Editing text or checking a radio button replaces
 * that sub-question's AnswerDto in surveyList. The Next, Previous and Skip actions pass navigation
 * to the host's OnViewPagerActionListener; Next also checks surveyList first, and Skip also
 * removes entries from it.
 */
package com.cyrivex.tmssurvey.fragmentsTwo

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
import android.content.Context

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
 * Relies on the fragment lifecycle order: onAttach captures the listener, onCreate reads the
 * arguments, and onViewCreated builds the UI from them, so question and respondentId must be set
 * before any row is generated.
 */
class QuestionTwoFragment : Fragment() {

    companion object {
        /**
         * Argument key under which the caller stores the parcelable Question; the respondent id is
         * read under its own literal key in onCreate, so a caller must put both into the arguments
         * bundle.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    /**
     * Stays null when the host context does not implement OnViewPagerActionListener; every
     * navigation call goes through a safe call, so in that case Next, Previous and Skip update
     * nothing beyond surveyList.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null

    /**
     * Null until onCreate reads it from the arguments; the answer listeners read it again at event
     * time to stamp questionnaire, principal question and category ids.
     */
    var question: Question? = null
    /**
     * Falls back to 0 when there are no arguments or no respondent id in them.
     */
    var respondentId: Int = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps the listener only if the host activity implements the interface; any other host is
        // silently ignored.
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Required so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment and the Skip action appears.
        setHasOptionsMenu(true)
        question = arguments?.getParcelable(KEY_QUESTION)
        // getInt returns 0 when the key is absent, and the elvis operator also yields 0 when
        // arguments itself is null.
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_set_two_question_two, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        view.findViewById<TextView>(R.id.tvQuestionText).text =
            "%s. %s".format(question?.questionNumber, question?.title)
        // The sub-header is hidden in two cases: when the field is null, and when it holds the
        // literal four-letter text "null". Only a real, non-"null" string is shown.
        if (question?.subHeader != null) {
            if (question?.subHeader != "null") {
                view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
                view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader
            } else {
                view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
            }
        } else {
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        }

        // Rows are built here, after the view exists, because getBackgroundColor calls requireView
        // and would throw if called earlier.
        generateOptionView(view)

        //If user taps next button, he will be navigated to the next question only when this question has at least one answer
        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // Counts every entry in the shared surveyList whose principalQuestionId equals this
            // question's id. It does not filter by respondentId, so entries from any respondent
            // count toward the total.
            var size = 0
            (activity?.application as TmsSurveyApp).surveyList.forEach { answerDto ->
                if (answerDto.principalQuestionId == question?.id) {
                    size++
                }
            }
            // One answer to any single sub-question is enough to move on. With zero matches the
            // user stays here and sees the dialog.
            if (size > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {
                // The activity!! assertion throws if the fragment is no longer attached when the
                // button is tapped.
                AlertDialog.Builder(activity!!)
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") { dialog, _ ->
                        dialog.dismiss()
                    }.create().show()
            }
        }

        //If user taps previous button, he will be navigated to the previous question
        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            // Moves back without any check on answers, and leaves surveyList unchanged.
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflates the shared menu that contains action_skip, the only item this fragment handles.
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any other menu item falls straight through to the base implementation.
        if (item.itemId == R.id.action_skip) {
            //If user taps Skip button, previous answers will be removed and he will be navigated to the next question
            AlertDialog.Builder(context!!)
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes") { dialog, _ ->
                    val iterator = (activity?.application as TmsSurveyApp).surveyList.iterator()
                    // Removal goes through the iterator because removing from the list inside a
                    // forEach over it would throw ConcurrentModificationException.
                    while(iterator.hasNext()){
                        val answerDto = iterator.next()
                        // Removes only this respondent's entries for this question. Answers to
                        // other questions, or from other respondents, stay in the list.
                        if (answerDto.respondentId == respondentId && answerDto.principalQuestionId == question?.id) {
                            iterator.remove()
                        }
                    }
                    // Navigation happens only after the answers are cleared, so the next page
                    // never sees stale answers for the skipped question.
                    onViewPagerActionListener?.onNextClicked()
                    dialog.dismiss()
                }.setNegativeButton("Cancel") { dialog, _ ->
                    dialog.dismiss()
                }.create().show()
        }
        // Returns the base result for every item, the skip item included, so handling Skip does
        // not report the event as consumed.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each row uses a 100-unit weight layout: a 12-weight number or blank cell, a 48-weight text
     * cell, and five 8-weight option cells. That makes 12 + 48 + 5 × 8 = 100, matching weightSum,
     * so columns line up across rows whatever each row contains.
     */
    private fun generateOptionView(root: View) {
        // These three sizes come from dimension resources and are reused for every cell's margins
        // and padding.
        val margin2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val margin1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val padding8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        // Counts only level-1 sub-questions, so the numbers shown run 1, 2, 3 across the top-level
        // items and skip deeper levels.
        var sNo = 0
        // The !! assertion throws if question or its subQuestionList is null, so a Question must
        // be present in the arguments before the view is built.
        question?.subQuestionList!!.forEach { subQuestion ->
            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            llQuestion.orientation = LinearLayout.HORIZONTAL
            llQuestion.weightSum = 100f
            // The row's black background shows through the 1dp and 2dp gaps left by the cell
            // margins, which draws the grid lines between cells.
            llQuestion.setBackgroundColor(
                ContextCompat.getColor(
                    context!!,
                    android.R.color.black
                )
            )

            // Level-1 items get a running number. Any other level gets a blank cell of the same 12
            // weight, so its text still starts in the second column.
            if (subQuestion.level == 1) {
                sNo++
                val tvSno = TextView(context)
                val lpSNo = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12f)
                lpSNo.topMargin = margin1dp
                // The first cell has a 2dp start margin, against 1dp elsewhere, so the grid's
                // outer left border is thicker. The last cell mirrors this with a 2dp end margin.
                lpSNo.marginStart = margin2dp
                lpSNo.marginEnd = margin1dp
                lpSNo.bottomMargin = margin1dp
                tvSno.layoutParams = lpSNo
                tvSno.text = "%d".format(sNo)
                tvSno.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                // All cells of one row get the same color, because the row is only added to
                // llContainer at the end of the loop body and the child count does not change
                // while it is being built.
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                val emptyView = View(context)
                val lpEmptyView = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 12f
                )
                lpEmptyView.topMargin = margin1dp
                lpEmptyView.marginStart = margin2dp
                lpEmptyView.marginEnd = margin1dp
                lpEmptyView.bottomMargin = margin1dp
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            }

            // Only the exact answerType "TextBox" gets an editable cell. Every other type gets a
            // read-only bold label.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val lpQues = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 48f)
                lpQues.setMargins(margin1dp, margin1dp, margin1dp, margin1dp)
                etQuestion.layoutParams = lpQues
                // Level-1 items show their title as is. Deeper levels get a bullet prefix, and the
                // text is passed through Html.fromHtml, so any HTML markup in the title is
                // rendered rather than shown literally.
                etQuestion.hint =  if (subQuestion.level == 1) {
                    "%s".format(subQuestion.title)
                } else {
                    Html.fromHtml("\u2022 ${subQuestion.title}")
                }
                // Fixes the box at five lines tall. The MATCH_PARENT height then stretches the
                // other cells in the row to match.
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                // Only onTextChanged does any work; the other two callbacks are empty but required
                // by the TextWatcher interface.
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
                        // Runs on every keystroke: the existing entry for this sub-question is
                        // dropped and a new one is added with the full current text. For example,
                        // typing "ab" leaves one entry reading "a", which is then replaced by one
                        // reading "ab".
                        val existedAnswerResponse = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        // The pair returned by AnswerUtility is used as a found flag and an index
                        // into surveyList; the index is used only when the flag is set.
                        if (existedAnswerResponse.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                existedAnswerResponse.second
                            )
                        }
                        // Clearing the box removes the answer and adds nothing back, so an empty
                        // text box leaves no entry for this sub-question.
                        if (s.isNullOrEmpty().not()) {
                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    // The label is needed because inside apply, this is the
                                    // AnswerDto; a plain respondentId here would refer to the
                                    // DTO's own property.
                                    this.respondentId = this@QuestionTwoFragment.respondentId
                                    this.questionnaireId =
                                        this@QuestionTwoFragment.question?.questionnaireId ?: 0
                                    this.principalQuestionId =
                                        this@QuestionTwoFragment.question?.id ?: 0
                                    this.questionId = subQuestion.id
                                    this.respondentAnswer = s.toString()
                                    this.questionCategoryId =
                                        this@QuestionTwoFragment.question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                })
                llQuestion.addView(etQuestion)
            } else {
                // This label has no listener, so a sub-question of any type other than TextBox
                // records nothing through this cell.
                val tvQues = TextView(context)
                val lpQues = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 48f)
                lpQues.setMargins(margin1dp, margin1dp, margin1dp, margin1dp)
                tvQues.layoutParams = lpQues
                // The same level rule as the text-box hint applies here: plain title for level 1,
                // bulleted and HTML-parsed text for deeper levels.
                tvQues.text =  if (subQuestion.level == 1) {
                    "%s".format(subQuestion.title)
                } else {
                    Html.fromHtml("\u2022 ${subQuestion.title}")
                }
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }

            // With no answer options the row still gets five blank 8-weight cells, so the grid
            // keeps its full width and border pattern.
            if (subQuestion.answerOptionList.isEmpty()) {
                val emptyView1 = View(context)
                val lpEmptyView1 = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 8f
                )
                lpEmptyView1.setMargins(margin1dp, margin1dp, margin1dp, margin1dp)
                emptyView1.layoutParams = lpEmptyView1
                emptyView1.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                emptyView1.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView1)

                val emptyView2 = View(context)
                val lpEmptyView2 = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 8f
                )
                lpEmptyView2.setMargins(margin1dp, margin1dp, margin1dp, margin1dp)
                emptyView2.layoutParams = lpEmptyView2
                emptyView2.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                emptyView2.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView2)

                val emptyView3 = View(context)
                val lpEmptyView3 = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 8f
                )
                lpEmptyView3.setMargins(margin1dp, margin1dp, margin1dp, margin1dp)
                emptyView3.layoutParams = lpEmptyView3
                emptyView3.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                emptyView3.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView3)

                val emptyView4 = View(context)
                val lpEmptyView4 = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 8f
                )
                lpEmptyView4.setMargins(margin1dp, margin1dp, margin1dp, margin1dp)
                emptyView4.layoutParams = lpEmptyView4
                emptyView4.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                emptyView4.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView4)

                val emptyView5 = View(context)
                val lpEmptyView5 = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 8f
                )
                lpEmptyView5.topMargin = margin1dp
                lpEmptyView5.marginStart = margin1dp
                // This last blank cell takes the 2dp end margin, matching the outer border drawn
                // by the option rows.
                lpEmptyView5.marginEnd = margin2dp
                lpEmptyView5.bottomMargin = margin1dp
                emptyView5.layoutParams = lpEmptyView5
                emptyView5.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                emptyView5.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView5)

            } else {
                // All five buttons are created before any listener is attached, because each
                // listener unchecks the other four by reference. They are not placed in a
                // RadioGroup, so single choice is enforced by hand.
                val rbOne = RadioButton(context)
                val rbTwo = RadioButton(context)
                val rbThree = RadioButton(context)
                val rbFour = RadioButton(context)
                val rbFive = RadioButton(context)

                val lpOptionOne =
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOptionOne.setMargins(margin1dp, margin1dp, margin1dp, margin1dp)
                rbOne.layoutParams = lpOptionOne
                rbOne.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                rbOne.gravity = Gravity.CENTER
                rbOne.setBackgroundColor(getBackgroundColor())
                rbOne.setTextColor(Color.parseColor("#212121"))
                // Setting another button's isChecked to false fires that button's listener with
                // checked false, which does nothing. Only the newly checked button writes an
                // answer.
                rbOne.setOnCheckedChangeListener { _, checked ->
                    if (checked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        // The old answer for this sub-question is removed before the new one is
                        // added, so switching from the first to the third button leaves exactly
                        // one entry, carrying the third option's id.
                        val existedAnswerResponse = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (existedAnswerResponse.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                existedAnswerResponse.second
                            )
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionTwoFragment.respondentId
                                this.questionnaireId =
                                    this@QuestionTwoFragment.question?.questionnaireId ?: 0
                                this.principalQuestionId =
                                    this@QuestionTwoFragment.question?.id ?: 0
                                this.questionId = subQuestion.id
                                // Button positions map to list indexes 0 to 4. If the list holds
                                // fewer than five options, checking a button past its end throws
                                // IndexOutOfBoundsException.
                                this.answerOptionId =
                                    subQuestion.answerOptionList[0].id
                                this.questionCategoryId =
                                    this@QuestionTwoFragment.question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbOne)

                val lpOptionTwo =
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOptionTwo.setMargins(margin1dp, margin1dp, margin1dp, margin1dp)
                rbTwo.layoutParams = lpOptionTwo
                rbTwo.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                rbTwo.gravity = Gravity.CENTER
                rbTwo.setBackgroundColor(getBackgroundColor())
                rbTwo.setTextColor(Color.parseColor("#212121"))
                // Behaves the same as the first button, but unchecks the other four and records
                // the option at index 1.
                rbTwo.setOnCheckedChangeListener { _, checked ->
                    if (checked) {
                        rbOne.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        val existedAnswerResponse = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (existedAnswerResponse.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                existedAnswerResponse.second
                            )
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionTwoFragment.respondentId
                                this.questionnaireId =
                                    this@QuestionTwoFragment.question?.questionnaireId ?: 0
                                this.principalQuestionId =
                                    this@QuestionTwoFragment.question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId =
                                    subQuestion.answerOptionList[1].id
                                this.questionCategoryId =
                                    this@QuestionTwoFragment.question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbTwo)

                val lpOptionThree =
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOptionThree.setMargins(margin1dp, margin1dp, margin1dp, margin1dp)
                rbThree.layoutParams = lpOptionThree
                rbThree.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                rbThree.gravity = Gravity.CENTER
                rbThree.setBackgroundColor(getBackgroundColor())
                rbThree.setTextColor(Color.parseColor("#212121"))
                // Behaves the same as the first button, but records the option at index 2.
                rbThree.setOnCheckedChangeListener { _, checked ->
                    if (checked) {
                        rbTwo.isChecked = false
                        rbOne.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        val existedAnswerResponse = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (existedAnswerResponse.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                existedAnswerResponse.second
                            )
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionTwoFragment.respondentId
                                this.questionnaireId =
                                    this@QuestionTwoFragment.question?.questionnaireId ?: 0
                                this.principalQuestionId =
                                    this@QuestionTwoFragment.question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId =
                                    subQuestion.answerOptionList[2].id
                                this.questionCategoryId =
                                    this@QuestionTwoFragment.question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbThree)

                val lpOptionFour =
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOptionFour.setMargins(margin1dp, margin1dp, margin1dp, margin1dp)
                rbFour.layoutParams = lpOptionFour
                rbFour.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                rbFour.gravity = Gravity.CENTER
                rbFour.setBackgroundColor(getBackgroundColor())
                rbFour.setTextColor(Color.parseColor("#212121"))
                // Behaves the same as the first button, but records the option at index 3.
                rbFour.setOnCheckedChangeListener { _, checked ->
                    if (checked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbOne.isChecked = false
                        rbFive.isChecked = false
                        val existedAnswerResponse = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (existedAnswerResponse.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                existedAnswerResponse.second
                            )
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionTwoFragment.respondentId
                                this.questionnaireId =
                                    this@QuestionTwoFragment.question?.questionnaireId ?: 0
                                this.principalQuestionId =
                                    this@QuestionTwoFragment.question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId =
                                    subQuestion.answerOptionList[3].id
                                this.questionCategoryId =
                                    this@QuestionTwoFragment.question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbFour)

                val lpOptionFive =
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                // The last option cell takes the 2dp end margin that forms the grid's right-hand
                // outer border.
                lpOptionFive.topMargin = margin1dp
                lpOptionFive.marginStart = margin1dp
                lpOptionFive.marginEnd = margin2dp
                lpOptionFive.bottomMargin = margin1dp
                rbFive.layoutParams = lpOptionFive
                rbFive.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                rbFive.gravity = Gravity.CENTER
                rbFive.setBackgroundColor(getBackgroundColor())
                rbFive.setTextColor(Color.parseColor("#212121"))
                // Behaves the same as the first button, but records the option at index 4, the
                // last of the five.
                rbFive.setOnCheckedChangeListener { _, checked ->
                    if (checked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbOne.isChecked = false
                        val existedAnswerResponse = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (existedAnswerResponse.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                existedAnswerResponse.second
                            )
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionTwoFragment.respondentId
                                this.questionnaireId =
                                    this@QuestionTwoFragment.question?.questionnaireId ?: 0
                                this.principalQuestionId =
                                    this@QuestionTwoFragment.question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId =
                                    subQuestion.answerOptionList[4].id
                                this.questionCategoryId =
                                    this@QuestionTwoFragment.question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbFive)
            }

            // The row is attached only after all its cells are built; this is what keeps one color
            // per row and lets the next row's parity flip.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    /**
     * requireView throws if the fragment has no view, so this must only be called while the view
     * exists, as it is during onViewCreated.
     */
    private fun getBackgroundColor(): Int {
        val llContainer = requireView().findViewById<LinearLayout>(R.id.llContainer)
        // Odd child counts give the light blue color and even counts give white. If llContainer
        // starts empty, the first row sees 0 and is white, the second sees 1 and is light blue,
        // and so on, producing striped rows.
        return if (llContainer.childCount % 2 != 0) Color.parseColor("#c4e3ed") else Color.WHITE
    }
}
