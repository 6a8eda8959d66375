/*
 * Builds a survey question screen as a grid of rows, one per sub-question, and records the
 * respondent's answers in the shared surveyList held by the TmsSurveyApp application.
 * onViewCreated fills the header texts, calls generateOptionView to add the rows, and wires Next
 * and Previous to the host's OnViewPagerActionListener. Each row has a serial-number cell, a title
 * or free-text cell, and five radio cells or five blank cells. Every edit or radio selection first
 * removes this sub-question's existing entry from surveyList and then appends a new AnswerDto.
 * Next checks that surveyList holds at least one entry for this question, and the Skip menu item
 * deletes this respondent's entries for it.
 */
package com.cyrivex.tmssurvey.fragments

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.Gravity.CENTER
import android.view.Gravity.TOP
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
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
 * Needs arguments carrying a Question under KEY_QUESTION and an Int under "KEY_RESPONDENT_ID", and
 * a host activity that implements OnViewPagerActionListener for page navigation.
 */
class QuestionFiveFragmentV2 : Fragment() {
    /**
     * Read from the arguments in onCreate. generateOptionView dereferences its subQuestionList
     * with !!, so a missing question throws once the view is built.
     */
    private var question: Question? = null
    /**
     * Stamped on every AnswerDto this screen creates, and used to choose which entries Skip
     * removes. It is 0 when the argument is absent.
     */
    private var respondentId = 0
    /**
     * Stays null when the host does not implement the interface, and then Next, Previous and Skip
     * do not navigate, because every call goes through ?.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null

    companion object {
        /**
         * Bundle key under which the Parcelable Question must be stored before this fragment is
         * added.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    /**
     * Captures the host as the navigation listener only when it implements
     * OnViewPagerActionListener, with no error otherwise.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Opting in here makes the framework call onCreateOptionsMenu, which adds the Skip action.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
        question = arguments?.getParcelable(KEY_QUESTION)
        // Falls back to 0 when there are no arguments or the key is missing.
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout. Content is added in onViewCreated, because getBackgroundColor
        // calls requireView(), which only works after this method has returned the view.
        return inflater.inflate(R.layout.fragment_question_five_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each text falls back to the text "null" or to empty content when the question is absent,
        // because of the safe calls.
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        view.findViewById<TextView>(R.id.tvQuestionText).text =
            String.format("%s. %s", question?.questionNumber, question?.title)
        // Treats both a real null and the literal text "null" as having no sub-header, so the
        // placeholder text never appears on screen.
        if (question?.subHeader != null && question?.subHeader != "null") {
            view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
            view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader
        } else {
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        }

        // Must run after the header setup and inside onViewCreated, because each row's colour
        // depends on requireView() and on the container's current child count.
        generateOptionView(view)

        // Next only advances when surveyList holds at least one entry whose principalQuestionId
        // equals this question's id. For example, two rated sub-questions give countAnswers = 2
        // and the pager moves on. No entries show a dialog and the page stays put.
        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            var countAnswers = 0
            // The cast assumes the application class is TmsSurveyApp, and the list is shared by
            // every question page, so this loop counts entries from all pages that match the id.
            val list = (activity?.application as TmsSurveyApp).surveyList
            for (answer in list) {
                if (answer.principalQuestionId == question?.id) {
                    countAnswers++
                }
            }
            if (countAnswers > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {
                // Blocks navigation until the user answers or uses the Skip menu action instead.
                AlertDialog.Builder(activity!!).setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") { dialog, which ->
                        dialog.dismiss()
                    }.create().show()
            }
        }

        // Going back needs no validation, and answers already recorded stay in surveyList.
        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Supplies the menu that holds action_skip, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only action_skip gets handling here. Every item, this one included, still returns the
        // result of the superclass call below.
        if (item.itemId == R.id.action_skip) {
            AlertDialog.Builder(context!!)
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes") { dialog, which ->
                    //Remove previous answers for this question
                    val answerIterator = (activity?.application as TmsSurveyApp).surveyList.iterator()
                    // Removing through the iterator is what allows entries to be deleted while the
                    // list is being traversed. Only entries matching both this respondent and this
                    // question's id go, so other pages' answers are kept.
                    while (answerIterator.hasNext()) {
                        val answer = answerIterator.next()
                        if (answer.respondentId == respondentId && answer.principalQuestionId == question?.id) {
                            answerIterator.remove()
                        }
                    }

                    // Navigates forward only after the removal, so the next page never sees stale
                    // answers for the skipped question.
                    onViewPagerActionListener?.onNextClicked()
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel") { dialog, which ->
                    dialog.dismiss()
                }.create().show()
        }
        // The dialog is asynchronous, so this returns right away, before the user picks Yes or
        // Cancel.
        return super.onOptionsItemSelected(item)
    }

    private fun generateOptionView(root: View) {
        // Pixel sizes used for the margins. The black row background shows through these gaps,
        // which draws the grid lines. Outer edges get 2dp and inner edges 1dp, so the border is
        // thicker than the dividers.
        val dim2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dim1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val padding = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        // Counts only level-1 sub-questions, so numbering skips the other rows. For example,
        // levels 1, 2, 2, 1 produce the labels 1, blank, blank, 2.
        var sNo = 0
        // Rows are built in list order and appended to llContainer at the end of each pass. That
        // order is what getBackgroundColor relies on to stripe the rows.
        question?.subQuestionList!!.forEach { subQuestion ->
            val llQuestion = LinearLayout(requireContext())
            llQuestion.layoutParams =
                LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            llQuestion.orientation = LinearLayout.HORIZONTAL
            // The cell weights add up to this total: 12 for the number cell, 48 for the title cell
            // and five option cells of 8, since 12 + 48 + 40 = 100. Each cell uses width 0, so its
            // share comes from its weight alone.
            llQuestion.weightSum = 100f
            // Black shows only through the cell margins, which produces the table borders.
            llQuestion.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    android.R.color.black
                )
            )
            // A level-1 row shows a bold serial number. Any other level gets a blank cell of the
            // same weight, so the columns stay aligned.
            if (subQuestion.level == 1) {
                sNo += 1
                //Add S.No TV
                val tvSno = TextView(requireContext())
                val lpSno = LinearLayout.LayoutParams(
                    0,
                    MATCH_PARENT,
                    12f
                ).apply {
                    topMargin = dim1dp
                    marginStart = dim2dp
                    marginEnd = dim1dp
                    bottomMargin = dim1dp
                }
                tvSno.layoutParams = lpSno
                tvSno.text = String.format("%d", sNo)
                tvSno.setPadding(padding, padding, padding, padding)
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                // Placeholder with the same weight and margins as the number cell, which keeps the
                // title column lined up with the numbered rows.
                val emptyView = View(requireContext())
                val lpEmptyView = LinearLayout.LayoutParams(
                    0,
                    MATCH_PARENT,
                    12f
                ).apply {
                    topMargin = dim1dp
                    marginStart = dim2dp
                    marginEnd = dim1dp
                    bottomMargin = dim1dp
                }
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(padding, padding, padding, padding)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            }

            // Only the exact answerType "TextBox" gets an editable field. Any other value gets a
            // read-only bold title.
            if (subQuestion.answerType == "TextBox") {
                //Add Question TV
                val etQuestion = EditText(requireContext())
                val lpQues = LinearLayout.LayoutParams(
                    0,
                    MATCH_PARENT,
                    48f
                ).apply {
                    topMargin = dim1dp
                    marginStart = dim1dp
                    marginEnd = dim1dp
                    bottomMargin = dim1dp
                }
                etQuestion.layoutParams = lpQues
                // Level-1 titles are shown as plain text, while other levels get a bullet prefix
                // and go through Html.fromHtml, so any markup in the title is rendered.
                val title = if (subQuestion.level == 1) String.format(
                    "%s",
                    subQuestion.title
                ) else Html.fromHtml("\u2022 ${subQuestion.title}")
                // The sub-question title is placed as the hint, so it disappears once the user
                // types.
                etQuestion.hint = title
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(padding, padding, padding, padding)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = TOP
                // Only onTextChanged does any work, so the answer is updated on every keystroke.
                etQuestion.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    // Each change replaces the stored free-text answer: the old entry is removed,
                    // then a new one holding the full current text is added. For example, typing
                    // "ab" removes the entry for "a" and adds one for "ab".
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        //Remove previous answer
                        val alreadyAnswerExist =
                            AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                subQuestion,
                                respondentId
                            )
                        // The pair's first value is used as a found flag and its second value as
                        // the index into surveyList to remove.
                        if (alreadyAnswerExist.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                alreadyAnswerExist.second
                            )
                        }

                        // Returning after the removal means that clearing the field deletes the
                        // answer instead of storing an empty one.
                        if (s.isNullOrEmpty()) {
                            return
                        }

                        val list =
                            (activity?.application as TmsSurveyApp).surveyList
                        // Ids fall back to 0 when the question is absent. The typed text goes into
                        // respondentAnswer, and answerOptionId is left unset for free-text
                        // entries.
                        val answer = AnswerDto()
                        answer.respondentId = respondentId
                        answer.questionnaireId = question?.questionnaireId ?: 0
                        answer.principalQuestionId = question?.id ?: 0
                        answer.questionId = subQuestion.id
                        answer.respondentAnswer = s.toString()
                        answer.questionCategoryId = question?.questionCategoryId ?: 0
                        list.add(answer)
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                })
                llQuestion.addView(etQuestion)
            } else {
                //Add Question TV
                val tvQues = TextView(requireContext())
                val lpQues = LinearLayout.LayoutParams(
                    0,
                    MATCH_PARENT,
                    48f
                ).apply {
                    topMargin = dim1dp
                    marginStart = dim1dp
                    marginEnd = dim1dp
                    bottomMargin = dim1dp
                }
                tvQues.layoutParams = lpQues
                // Uses the same title rule as the text field, shown as fixed bold text instead of
                // a hint.
                val title = if (subQuestion.level == 1) String.format(
                    "%s",
                    subQuestion.title
                ) else Html.fromHtml("\u2022 ${subQuestion.title}")
                tvQues.text = title
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(padding, padding, padding, padding)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }

            // With no answer options, five blank cells of weight 8 fill the option columns, so the
            // row still adds up to 100 and lines up with the rated rows.
            if (subQuestion.answerOptionList.isEmpty()) {
                //Add empty answer columns
                var emptyView = View(requireContext())
                var lpEmptyView = LinearLayout.LayoutParams(
                    0,
                    MATCH_PARENT,
                    8f
                ).apply {
                    topMargin = dim1dp
                    marginStart = dim1dp
                    marginEnd = dim1dp
                    bottomMargin = dim1dp
                }
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(padding, padding, padding, padding)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
                emptyView = View(requireContext())
                lpEmptyView = LinearLayout.LayoutParams(
                    0,
                    MATCH_PARENT,
                    8f
                ).apply {
                    topMargin = dim1dp
                    marginStart = dim1dp
                    marginEnd = dim1dp
                    bottomMargin = dim1dp
                }
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(padding, padding, padding, padding)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
                emptyView = View(requireContext())
                lpEmptyView = LinearLayout.LayoutParams(
                    0,
                    MATCH_PARENT,
                    8f
                ).apply {
                    topMargin = dim1dp
                    marginStart = dim1dp
                    marginEnd = dim1dp
                    bottomMargin = dim1dp
                }
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(padding, padding, padding, padding)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
                emptyView = View(requireContext())
                lpEmptyView = LinearLayout.LayoutParams(
                    0,
                    MATCH_PARENT,
                    8f
                ).apply {
                    topMargin = dim1dp
                    marginStart = dim1dp
                    marginEnd = dim1dp
                    bottomMargin = dim1dp
                }
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(padding, padding, padding, padding)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
                emptyView = View(requireContext())
                lpEmptyView = LinearLayout.LayoutParams(
                    0,
                    MATCH_PARENT,
                    8f
                ).apply {
                    // The last cell gets the 2dp end margin so that the outer border is as thick
                    // as on the start side.
                    topMargin = dim1dp
                    marginStart = dim1dp
                    marginEnd = dim2dp
                    bottomMargin = dim1dp
                }
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(padding, padding, padding, padding)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            } else {
                // The buttons are created before any listener is set, so every listener can refer
                // to all five buttons. They are not in a RadioGroup, so each listener clears the
                // other four by hand to keep a single choice per row.
                val rbOne = RadioButton(requireContext())
                val rbTwo = RadioButton(requireContext())
                val rbThree = RadioButton(requireContext())
                val rbFour = RadioButton(requireContext())
                val rbFive = RadioButton(requireContext())
                //Add RadioButton for Answer 1
                val lpOptionOne = LinearLayout.LayoutParams(
                    0,
                    MATCH_PARENT,
                    8f
                ).apply {
                    topMargin = dim1dp
                    marginStart = dim1dp
                    marginEnd = dim1dp
                    bottomMargin = dim1dp
                }
                rbOne.layoutParams = lpOptionOne
                rbOne.setPadding(padding, padding, padding, padding)
                rbOne.gravity = CENTER
                rbOne.setBackgroundColor(getBackgroundColor())
                rbOne.setTextColor(Color.parseColor("#212121"))
                // The first button maps to answerOptionList[0], and each later button maps to the
                // next index, up to [4]. A list with fewer than five options throws an index error
                // when a button past its end is checked.
                rbOne.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        // Clearing a sibling fires that sibling's listener with isChecked false,
                        // which does nothing, so no answer is removed or added twice.
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        //Remove previous answer
                        val alreadyAnswerExist =
                            AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                subQuestion,
                                respondentId
                            )
                        // Removing the existing entry for this sub-question first makes a new
                        // selection replace the earlier one, as long as the lookup finds it.
                        if (alreadyAnswerExist.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                alreadyAnswerExist.second
                            )
                        }
                        val list =
                            (activity?.application as TmsSurveyApp).surveyList
                        val answer = AnswerDto()
                        answer.respondentId = respondentId
                        answer.questionnaireId = question?.questionnaireId ?: 0
                        answer.principalQuestionId = question?.id ?: 0
                        answer.questionId = subQuestion.id
                        // Stores the chosen option's id and leaves respondentAnswer unset, unlike
                        // the text-field path.
                        answer.answerOptionId =
                            subQuestion.answerOptionList[0].id
                        answer.questionCategoryId = question?.questionCategoryId ?: 0
                        list.add(answer)
                    }
                }
                llQuestion.addView(rbOne)
                //Add RadioButton for Answer 2
                val lpOptionTwo = LinearLayout.LayoutParams(
                    0,
                    MATCH_PARENT,
                    8f
                ).apply {
                    topMargin = dim1dp
                    marginStart = dim1dp
                    marginEnd = dim1dp
                    bottomMargin = dim1dp
                }
                rbTwo.layoutParams = lpOptionTwo
                rbTwo.setPadding(padding, padding, padding, padding)
                rbTwo.gravity = CENTER
                rbTwo.setBackgroundColor(getBackgroundColor())
                rbTwo.setTextColor(Color.parseColor("#212121"))
                // Same flow as the first button, recording answerOptionList[1].
                rbTwo.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        rbOne.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false

                        //Remove previous answer
                        val alreadyAnswerExist =
                            AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                subQuestion,
                                respondentId
                            )
                        if (alreadyAnswerExist.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                alreadyAnswerExist.second
                            )
                        }
                        val list =
                            (activity?.application as TmsSurveyApp).surveyList
                        val answer = AnswerDto()
                        answer.respondentId = respondentId
                        answer.questionnaireId = question?.questionnaireId ?: 0
                        answer.principalQuestionId = question?.id ?: 0
                        answer.questionId = subQuestion.id
                        // Index 1 means this button needs at least two options.
                        answer.answerOptionId =
                            subQuestion.answerOptionList[1].id
                        answer.questionCategoryId = question?.questionCategoryId ?: 0
                        list.add(answer)
                    }
                }
                llQuestion.addView(rbTwo)

                //Add RadioButton for Answer 3
                val lpOptionThree = LinearLayout.LayoutParams(
                    0,
                    MATCH_PARENT,
                    8f
                ).apply {
                    topMargin = dim1dp
                    marginStart = dim1dp
                    marginEnd = dim1dp
                    bottomMargin = dim1dp
                }
                rbThree.layoutParams = lpOptionThree
                rbThree.setPadding(padding, padding, padding, padding)
                rbThree.gravity = CENTER
                rbThree.setBackgroundColor(getBackgroundColor())
                rbThree.setTextColor(Color.parseColor("#212121"))
                // Same flow, recording answerOptionList[2].
                rbThree.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbOne.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false

                        //Remove previous answer
                        val alreadyAnswerExist =
                            AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                subQuestion,
                                respondentId
                            )
                        if (alreadyAnswerExist.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                alreadyAnswerExist.second
                            )
                        }
                        val list =
                            (activity?.application as TmsSurveyApp).surveyList
                        val answer = AnswerDto()
                        answer.respondentId = respondentId
                        answer.questionnaireId = question?.questionnaireId ?: 0
                        answer.principalQuestionId = question?.id ?: 0
                        answer.questionId = subQuestion.id
                        answer.answerOptionId =
                            subQuestion.answerOptionList[2].id
                        answer.questionCategoryId = question?.questionCategoryId ?: 0
                        list.add(answer)
                    }
                }
                llQuestion.addView(rbThree)

                //Add RadioButton for Answer 4
                val lpOptionFour = LinearLayout.LayoutParams(
                    0,
                    MATCH_PARENT,
                    8f
                ).apply {
                    topMargin = dim1dp
                    marginStart = dim1dp
                    marginEnd = dim1dp
                    bottomMargin = dim1dp
                }
                rbFour.layoutParams = lpOptionFour
                rbFour.setPadding(padding, padding, padding, padding)
                rbFour.gravity = CENTER
                rbFour.setBackgroundColor(getBackgroundColor())
                rbFour.setTextColor(Color.parseColor("#212121"))
                // Same flow, recording answerOptionList[3].
                rbFour.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbOne.isChecked = false
                        rbFive.isChecked = false

                        //Remove previous answer
                        val alreadyAnswerExist =
                            AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                subQuestion,
                                respondentId
                            )
                        if (alreadyAnswerExist.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                alreadyAnswerExist.second
                            )
                        }
                        val list =
                            (activity?.application as TmsSurveyApp).surveyList
                        val answer = AnswerDto()
                        answer.respondentId = respondentId
                        answer.questionnaireId = question?.questionnaireId ?: 0
                        answer.principalQuestionId = question?.id ?: 0
                        answer.questionId = subQuestion.id
                        answer.answerOptionId =
                            subQuestion.answerOptionList[3].id
                        answer.questionCategoryId = question?.questionCategoryId ?: 0
                        list.add(answer)
                    }
                }
                llQuestion.addView(rbFour)

                //Add RadioButton for Answer 5
                val lpOptionFive = LinearLayout.LayoutParams(
                    0,
                    MATCH_PARENT,
                    8f
                ).apply {
                    topMargin = dim1dp
                    marginStart = dim1dp
                    // The outermost radio cell gets the 2dp end margin, matching the 2dp start
                    // margin of the number cell.
                    marginEnd = dim2dp
                    bottomMargin = dim1dp
                }
                rbFive.layoutParams = lpOptionFive
                rbFive.setPadding(padding, padding, padding, padding)
                rbFive.gravity = CENTER
                rbFive.setBackgroundColor(getBackgroundColor())
                rbFive.setTextColor(Color.parseColor("#212121"))
                // Same flow, recording answerOptionList[4], so checking this button needs at least
                // five options.
                rbFive.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbOne.isChecked = false

                        //Remove previous answer
                        val alreadyAnswerExist =
                            AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                subQuestion,
                                respondentId
                            )
                        if (alreadyAnswerExist.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                alreadyAnswerExist.second
                            )
                        }
                        val list =
                            (activity?.application as TmsSurveyApp).surveyList
                        val answer = AnswerDto()
                        answer.respondentId = respondentId
                        answer.questionnaireId = question?.questionnaireId ?: 0
                        answer.principalQuestionId = question?.id ?: 0
                        answer.questionId = subQuestion.id
                        answer.answerOptionId =
                            subQuestion.answerOptionList[4].id
                        answer.questionCategoryId = question?.questionCategoryId ?: 0
                        list.add(answer)
                    }
                }
                llQuestion.addView(rbFive)
            }

            // The container is looked up again for each row. Adding the row only at this point
            // lets every cell in the row share one background colour.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    /**
     * Alternates row colours using how many children llContainer holds when called. All cells of a
     * row are built before the row is added, so they get the same colour.
     */
    private fun getBackgroundColor(): Int {
        val llContainer = requireView().findViewById<LinearLayout>(R.id.llContainer)
        // An even child count gives white and an odd count gives the light blue. With an empty
        // container, the first row is white, the second light blue, the third white, and so on.
        return if (llContainer.childCount % 2 != 0) Color.parseColor("#c4e3ed") else Color.WHITE
    }

}
