/*
 * Builds one survey page as a grid of sub-question rows and writes the respondent's answers
 * straight into the shared surveyList held by the TmsSurveyApp application object. The question
 * and respondent id arrive through fragment arguments in onCreate. onViewCreated then fills the
 * header texts and calls generateOptionView, which adds one horizontal row per sub-question to
 * llContainer: a serial cell, a title or input cell, and five option cells. Text edits and
 * radio-button checks first remove the entry AnswerUtility reports for that sub-question and then
 * add a new AnswerDto, so a changed answer replaces the earlier one. Navigation goes through the
 * host's OnViewPagerActionListener: Next moves on only when some entry for this question exists,
 * and the Skip menu item first deletes this respondent's entries for the question.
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
import com.cyrivex.tmssurvey.models.Question
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.AnswerUtility
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible

class QuestionNineFragment : Fragment() {
    /**
     * Read from the arguments in onCreate; stays null if no Parcelable was passed under
     * KEY_QUESTION, and generateOptionView then throws at its !! on subQuestionList.
     */
    private var question: Question? = null
    /**
     * Copied into every AnswerDto this page creates and used by Skip to pick which entries to
     * delete; 0 when the argument is missing.
     */
    private var respondentId: Int = 0

    /**
     * Receives Next, Previous and post-Skip navigation; stays null when the host does not
     * implement the interface, so those calls silently do nothing.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null

    companion object {
        /**
         * Argument key under which the caller must store the Parcelable Question before this
         * fragment is created.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements OnViewPagerActionListener is kept; any other host leaves the
        // field null instead of failing the attach.
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked and the Skip action would not
        // appear.
        setHasOptionsMenu(true)
        // A missing arguments Bundle gives a null question, not an exception, because of the safe
        // call.
        question = arguments?.getParcelable(KEY_QUESTION)
        // The respondent key is a literal string rather than a constant, so any caller must use
        // exactly this spelling; Bundle.getInt also yields 0 when the key is absent.
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // menu_set_1 is expected to contain action_skip, the only item this fragment reacts to.
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Skipping runs only after the user confirms in a dialog; Cancel leaves surveyList and the
        // current page unchanged.
        if (item.itemId == R.id.action_skip) {
            AlertDialog.Builder(context!!)
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes") { dialog, _ ->
                    with(activity?.application as TmsSurveyApp) {
                        // An explicit iterator is used so entries can be removed while walking the
                        // list; removing through the list itself inside a for-each loop would
                        // throw ConcurrentModificationException.
                        val answerItr = surveyList.iterator()
                        while (answerItr.hasNext()) {
                            val tempAnswer = answerItr.next()
                            // Both conditions must match, so answers of other respondents and of
                            // other questions stay in the list.
                            if (tempAnswer.respondentId == respondentId && tempAnswer.principalQuestionId == question?.id) {
                                answerItr.remove()
                            }
                        }
                    }
                    // Navigation happens after the deletions, so the next page never sees stale
                    // answers for this question from this respondent.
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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; llContainer in this layout is the parent that
        // generateOptionView and getBackgroundColor both rely on.
        return inflater.inflate(R.layout.fragment_set_two_question_nine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tvQuestionHeader = view.findViewById<TextView>(R.id.tvQuestionHeader)
        // A null question leaves the header text null, which a TextView shows as empty.
        tvQuestionHeader.text = question?.questionCategory

        val tvQuestionText = view.findViewById<TextView>(R.id.tvQuestionText)
        // String.format renders null arguments as the text "null"; for questionNumber 9 and title
        // "Training needs" this yields "9. Training needs".
        tvQuestionText.text = String.format("%s. %s", question?.questionNumber, question?.title)

        if (question?.subHeader != null) {
            // The literal string "null" is treated like a real null, so data that carries the word
            // as text also hides the sub-header.
            if (question?.subHeader != "null") {
                view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
                view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader
            } else view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        } else view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)

        // Rows must be built here rather than in onCreateView, because getBackgroundColor reads
        // the fragment's view, which exists only once onCreateView has returned.
        generateOptionView(view)

        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // Counts entries whose principalQuestionId equals this question's id; any count of one
            // or more lets the pager advance.
            var count = 0
            with(activity?.application as TmsSurveyApp) {
                surveyList.forEach {
                    if (it.principalQuestionId == question?.id) count++
                }
            }
            // With no entry the page stays put and a dialog points the user to either answer or
            // use Skip.
            if (count > 0) onViewPagerActionListener?.onNextClicked()
            else AlertDialog.Builder(activity!!)
                .setMessage("Please input one answer to continue otherwise skip this question")
                .setPositiveButton("OK") { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        }

        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            // Previous needs no answer check and leaves surveyList untouched.
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    /**
     * Adds one row per sub-question to llContainer; each row is filled cell by cell and attached
     * only at the end, so getBackgroundColor gives every cell of a row the same colour.
     */
    private fun generateOptionView(root: View) {
        // The 2dp value is used only on the outer start and end of a row, and 1dp everywhere else,
        // so the black row background shows as thin grid lines with a thicker left and right
        // border.
        val marginStartEnd = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val margin = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val padding = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        // Serial number shown in the first cell; it counts only level-1 sub-questions, so other
        // levels do not advance the numbering.
        var sNo = 0
        // The !! throws if question or its subQuestionList is null; an empty list simply adds no
        // rows.
        for (i in 0 until question?.subQuestionList!!.size) {
            val subQuestion = question?.subQuestionList!![i]
            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            llQuestion.orientation = LinearLayout.HORIZONTAL
            // Cell weights add up to this sum: 12 for the serial cell, 48 for the title or input
            // cell and 5 × 8 for the option cells, so 12 + 48 + 40 = 100 and the row spans the
            // full width.
            llQuestion.weightSum = 100f
            // Black fills the gaps left by the 1dp cell margins, which draws the grid lines
            // between cells.
            llQuestion.setBackgroundColor(
                ContextCompat.getColor(
                    context!!,
                    android.R.color.black
                )
            )

            // For example, levels 1, 2, 2, 1 produce serial numbers 1, blank, blank, 2.
            if (subQuestion.level == 1) {
                ++sNo
                val tvSno = TextView(context)
                val lpTvSno = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f)
                lpTvSno.topMargin = margin
                lpTvSno.marginStart = marginStartEnd
                lpTvSno.marginEnd = margin
                lpTvSno.bottomMargin = margin
                tvSno.layoutParams = lpTvSno
                tvSno.text = String.format("%d", sNo)
                tvSno.setPadding(padding, padding, padding, padding)
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                // A blank cell of the same weight keeps the columns of indented rows aligned with
                // numbered rows.
                val viewEmpty = View(context)
                val lpViewEmpty = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f)
                lpViewEmpty.topMargin = margin
                lpViewEmpty.marginStart = marginStartEnd
                lpViewEmpty.marginEnd = margin
                lpViewEmpty.bottomMargin = margin
                viewEmpty.layoutParams = lpViewEmpty
                viewEmpty.setPadding(padding, padding, padding, padding)
                viewEmpty.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(viewEmpty)
            }

            // Only the exact string "TextBox" gets an editable cell; any other answerType shows a
            // read-only bold title.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val lpTvQues = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 48f)
                lpTvQues.topMargin = margin
                lpTvQues.marginStart = margin
                lpTvQues.marginEnd = margin
                lpTvQues.bottomMargin = margin
                etQuestion.layoutParams = lpTvQues
                // Level-1 titles are shown plainly, while other levels get a bullet entity prefix
                // parsed as HTML, marking them as sub-items.
                if (subQuestion.level == 1) etQuestion.hint = String.format("%s", subQuestion.title)
                else etQuestion.hint = Html.fromHtml("&#8226; ${subQuestion.title}")
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(padding, padding, padding, padding)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                // Only onTextChanged does work; the other two callbacks are empty because the
                // TextWatcher interface requires them.
                etQuestion.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {}

                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                    // Runs on every keystroke, so the stored answer always holds the current full
                    // text of the field.
                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        // result.first is read as whether an entry exists and result.second as its
                        // index in surveyList, which is removed before a new entry is added.
                        val result = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (result.first) (activity?.application as TmsSurveyApp).surveyList.removeAt(
                            result.second
                        )
                        // Clearing the field removes the old entry and adds nothing, so an emptied
                        // text box leaves no answer for that sub-question.
                        if (p0 != null && p0.isNotEmpty()) {
                            with((activity?.application as TmsSurveyApp).surveyList) {
                                add(
                                    AnswerDto().apply {
                                        // Inside apply the bare name refers to the AnswerDto
                                        // property, so the label is needed to read the fragment's
                                        // own respondentId.
                                        respondentId = this@QuestionNineFragment.respondentId
                                        // Missing question fields fall back to 0 rather than
                                        // leaving the entry without values.
                                        questionnaireId = question?.questionnaireId ?: 0
                                        principalQuestionId = question?.id ?: 0
                                        questionId = subQuestion.id
                                        // Text answers store the typed text and leave
                                        // answerOptionId unset, unlike the radio-button answers.
                                        respondentAnswer = p0.toString()
                                        questionCategoryId = question?.questionCategoryId ?: 0
                                    }
                                )
                            }
                        }
                    }
                })
                llQuestion.addView(etQuestion)
            } else {
                val tvQues = TextView(context)
                val lpTvQues = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 48f)
                lpTvQues.topMargin = margin
                lpTvQues.marginStart = margin
                lpTvQues.marginEnd = margin
                lpTvQues.bottomMargin = margin
                tvQues.layoutParams = lpTvQues
                // Same level rule as the text box hint: plain title for level 1, bulleted HTML
                // title for deeper levels.
                if (subQuestion.level == 1) tvQues.text = String.format("%s", subQuestion.title)
                else tvQues.text = Html.fromHtml("&#8226; ${subQuestion.title}")
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(padding, padding, padding, padding)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }

            // With no answer options, five blank cells of weight 8 fill the columns where the
            // radio buttons would be, so the grid stays aligned.
            if (subQuestion.answerOptionList.isEmpty()) {
                val viewEmpty = View(context)
                val lpViewEmpty = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpViewEmpty.topMargin = margin
                lpViewEmpty.marginStart = margin
                lpViewEmpty.marginEnd = margin
                lpViewEmpty.bottomMargin = margin
                viewEmpty.layoutParams = lpViewEmpty
                viewEmpty.setPadding(padding, padding, padding, padding)
                viewEmpty.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(viewEmpty)

                val viewEmpty1 = View(context)
                val lpViewEmpty1 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpViewEmpty1.topMargin = margin
                lpViewEmpty1.marginStart = margin
                lpViewEmpty1.marginEnd = margin
                lpViewEmpty1.bottomMargin = margin
                viewEmpty1.layoutParams = lpViewEmpty1
                viewEmpty1.setPadding(padding, padding, padding, padding)
                viewEmpty1.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(viewEmpty1)

                val viewEmpty2 = View(context)
                val lpViewEmpty2 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpViewEmpty2.topMargin = margin
                lpViewEmpty2.marginStart = margin
                lpViewEmpty2.marginEnd = margin
                lpViewEmpty2.bottomMargin = margin
                viewEmpty2.layoutParams = lpViewEmpty2
                viewEmpty2.setPadding(padding, padding, padding, padding)
                viewEmpty2.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(viewEmpty2)

                val viewEmpty3 = View(context)
                val lpViewEmpty3 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpViewEmpty3.topMargin = margin
                lpViewEmpty3.marginStart = margin
                lpViewEmpty3.marginEnd = margin
                lpViewEmpty3.bottomMargin = margin
                viewEmpty3.layoutParams = lpViewEmpty3
                viewEmpty3.setPadding(padding, padding, padding, padding)
                viewEmpty3.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(viewEmpty3)

                val viewEmpty4 = View(context)
                val lpViewEmpty4 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpViewEmpty4.topMargin = margin
                lpViewEmpty4.marginStart = margin
                // The last cell takes the 2dp end margin to close the row's outer border, matching
                // rbFive in the radio branch.
                lpViewEmpty4.marginEnd = marginStartEnd
                lpViewEmpty4.bottomMargin = margin
                viewEmpty4.layoutParams = lpViewEmpty4
                viewEmpty4.setPadding(padding, padding, padding, padding)
                viewEmpty4.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(viewEmpty4)
            } else {
                // All five buttons are created before any listener is set, because each listener
                // must uncheck the other four and so needs all of them in scope.
                val rbOne = RadioButton(context)
                val rbTwo = RadioButton(context)
                val rbThree = RadioButton(context)
                val rbFour = RadioButton(context)
                val rbFive = RadioButton(context)

                val lpRbOne = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpRbOne.topMargin = margin
                lpRbOne.marginStart = margin
                lpRbOne.marginEnd = margin
                lpRbOne.bottomMargin = margin
                rbOne.layoutParams = lpRbOne
                rbOne.setPadding(padding, padding, padding, padding)
                rbOne.gravity = Gravity.CENTER
                rbOne.setBackgroundColor(getBackgroundColor())
                rbOne.setTextColor(Color.parseColor("#212121"))
                // The buttons sit directly in a LinearLayout rather than a RadioGroup, so each
                // listener enforces single choice by unchecking the other four itself.
                rbOne.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                        // Unchecking the other buttons fires their listeners with false, which do
                        // nothing, so only the newly checked button writes an answer.
                        if (p1) {
                            rbTwo.isChecked = false
                            rbThree.isChecked = false
                            rbFour.isChecked = false
                            rbFive.isChecked = false
                            // The old answer for this sub-question is looked up and removed before
                            // adding the new one, so switching from one option to another replaces
                            // the answer.
                            val result = AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                subQuestion,
                                respondentId
                            )
                            if (result.first) (activity?.application as TmsSurveyApp).surveyList.removeAt(result.second)
                            with((activity?.application as TmsSurveyApp).surveyList) {
                                add(
                                    AnswerDto().apply {
                                        respondentId = this@QuestionNineFragment.respondentId
                                        questionnaireId = question?.questionnaireId ?: 0
                                        principalQuestionId = question?.id ?: 0
                                        questionId = subQuestion.id
                                        // The first button maps to answerOptionList[0]; the list
                                        // needs at least five entries, otherwise checking a button
                                        // whose index is past the end throws
                                        // IndexOutOfBoundsException.
                                        answerOptionId =
                                            subQuestion.answerOptionList[0].id
                                        questionCategoryId = question?.questionCategoryId ?: 0
                                    }
                                )
                            }
                        }
                    }
                })

                llQuestion.addView(rbOne)

                val lpRbTwo = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpRbTwo.topMargin = margin
                lpRbTwo.marginStart = margin
                lpRbTwo.marginEnd = margin
                lpRbTwo.bottomMargin = margin
                rbTwo.layoutParams = lpRbTwo
                rbTwo.setPadding(padding, padding, padding, padding)
                rbTwo.gravity = Gravity.CENTER
                rbTwo.setBackgroundColor(getBackgroundColor())
                rbTwo.setTextColor(Color.parseColor("#212121"))
                // Same replace-on-check steps as rbOne, differing only in the option index it
                // records.
                rbTwo.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                        if (p1) {
                            rbOne.isChecked = false
                            rbThree.isChecked = false
                            rbFour.isChecked = false
                            rbFive.isChecked = false
                            val result = AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                subQuestion,
                                respondentId
                            )
                            if (result.first) (activity?.application as TmsSurveyApp).surveyList.removeAt(result.second)
                            with((activity?.application as TmsSurveyApp).surveyList) {
                                add(
                                    AnswerDto().apply {
                                        respondentId = this@QuestionNineFragment.respondentId
                                        questionnaireId = question?.questionnaireId ?: 0
                                        principalQuestionId = question?.id ?: 0
                                        questionId = subQuestion.id
                                        answerOptionId =
                                            subQuestion.answerOptionList[1].id
                                        questionCategoryId = question?.questionCategoryId ?: 0
                                    }
                                )
                            }
                        }
                    }
                })
                llQuestion.addView(rbTwo)

                val lpRbThree = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpRbThree.topMargin = margin
                lpRbThree.marginStart = margin
                lpRbThree.marginEnd = margin
                lpRbThree.bottomMargin = margin
                rbThree.layoutParams = lpRbThree
                rbThree.setPadding(padding, padding, padding, padding)
                rbThree.gravity = Gravity.CENTER
                rbThree.setBackgroundColor(getBackgroundColor())
                rbThree.setTextColor(Color.parseColor("#212121"))
                // Same pattern as the buttons before it, recording the third option.
                rbThree.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                        if (p1) {
                            rbTwo.isChecked = false
                            rbOne.isChecked = false
                            rbFour.isChecked = false
                            rbFive.isChecked = false
                            val result = AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                subQuestion,
                                respondentId
                            )
                            if (result.first) (activity?.application as TmsSurveyApp).surveyList.removeAt(result.second)
                            with((activity?.application as TmsSurveyApp).surveyList) {
                                add(
                                    AnswerDto().apply {
                                        respondentId = this@QuestionNineFragment.respondentId
                                        questionnaireId = question?.questionnaireId ?: 0
                                        principalQuestionId = question?.id ?: 0
                                        questionId = subQuestion.id
                                        answerOptionId =
                                            subQuestion.answerOptionList[2].id
                                        questionCategoryId = question?.questionCategoryId ?: 0
                                    }
                                )
                            }
                        }
                    }
                })
                llQuestion.addView(rbThree)

                val lpRbFour = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpRbFour.topMargin = margin
                lpRbFour.marginStart = margin
                lpRbFour.marginEnd = margin
                lpRbFour.bottomMargin = margin
                rbFour.layoutParams = lpRbFour
                rbFour.setPadding(padding, padding, padding, padding)
                rbFour.gravity = Gravity.CENTER
                rbFour.setBackgroundColor(getBackgroundColor())
                rbFour.setTextColor(Color.parseColor("#212121"))
                // Same pattern, recording the fourth option.
                rbFour.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                        if (p1) {
                            rbTwo.isChecked = false
                            rbThree.isChecked = false
                            rbOne.isChecked = false
                            rbFive.isChecked = false
                            val result = AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                subQuestion,
                                respondentId
                            )
                            if (result.first) (activity?.application as TmsSurveyApp).surveyList.removeAt(result.second)
                            with((activity?.application as TmsSurveyApp).surveyList) {
                                add(
                                    AnswerDto().apply {
                                        respondentId = this@QuestionNineFragment.respondentId
                                        questionnaireId = question?.questionnaireId ?: 0
                                        principalQuestionId = question?.id ?: 0
                                        questionId = subQuestion.id
                                        answerOptionId =
                                            subQuestion.answerOptionList[3].id
                                        questionCategoryId = question?.questionCategoryId ?: 0
                                    }
                                )
                            }
                        }
                    }
                })
                llQuestion.addView(rbFour)

                val lpRbFive = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpRbFive.topMargin = margin
                lpRbFive.marginStart = margin
                // The last cell in the row gets the wider 2dp end margin, so the row's right
                // border matches its 2dp left border.
                lpRbFive.marginEnd = marginStartEnd
                lpRbFive.bottomMargin = margin
                rbFive.layoutParams = lpRbFive
                rbFive.setPadding(padding, padding, padding, padding)
                rbFive.gravity = Gravity.CENTER
                rbFive.setBackgroundColor(getBackgroundColor())
                rbFive.setTextColor(Color.parseColor("#212121"))
                // Same pattern, recording the fifth option.
                rbFive.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                        if (p1) {
                            rbTwo.isChecked = false
                            rbThree.isChecked = false
                            rbFour.isChecked = false
                            rbOne.isChecked = false
                            val result = AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                subQuestion,
                                respondentId
                            )
                            if (result.first) (activity?.application as TmsSurveyApp).surveyList.removeAt(result.second)
                            with((activity?.application as TmsSurveyApp).surveyList) {
                                add(
                                    AnswerDto().apply {
                                        respondentId = this@QuestionNineFragment.respondentId
                                        questionnaireId = question?.questionnaireId ?: 0
                                        principalQuestionId = question?.id ?: 0
                                        questionId = subQuestion.id
                                        answerOptionId =
                                            subQuestion.answerOptionList[4].id
                                        questionCategoryId = question?.questionCategoryId ?: 0
                                    }
                                )
                            }
                        }
                    }
                })
                llQuestion.addView(rbFive)
            }
            // The row is added only after all its cells are built, so the container's child count,
            // and with it the colour from getBackgroundColor, stays fixed while the row is being
            // filled.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    // Alternates the row colour by the number of rows already in the container
    private fun getBackgroundColor(): Int {
        // Dereferences the fragment's view with !!, so this must only run once the view exists, as
        // it does when called from onViewCreated.
        val llContainer = view!!.findViewById<LinearLayout>(R.id.llContainer)
        // An odd child count gives light blue and an even one white: the first row is built with 0
        // rows present and is white, the second with 1 present is light blue, the third white
        // again.
        return if (llContainer.childCount % 2 != 0) Color.parseColor("#c4e3ed") else Color.WHITE
    }
}
