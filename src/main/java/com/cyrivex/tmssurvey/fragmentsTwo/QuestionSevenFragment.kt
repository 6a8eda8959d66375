/*
 * Renders one survey question as a grid: a header, the numbered title and an optional sub-header,
 * then one row per sub-question built at runtime into llContainer. Each row holds a serial-number
 * or blank cell, then a label or multi-line text box, then either five radio cells or five blank
 * cells. Each answer edit writes straight into the surveyList held by the TmsSurveyApp
 * application: it first drops the entry AnswerUtility reports for that sub-question and
 * respondent, then adds a fresh AnswerDto. Next advances only once a stored answer carries this
 * question's id, while the Skip menu item deletes this respondent's answers to the question and
 * advances anyway.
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

import androidx.annotation.ColorInt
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

@Suppress("SpellCheckingInspection")
class QuestionSevenFragment : Fragment() {

    /**
     * Set only when the host context implements the interface; otherwise it stays null and every
     * next/previous call below is silently skipped by the safe call.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    /**
     * Read from the arguments in onCreate; every view and every stored answer below takes its ids,
     * texts and sub-question list from it.
     */
    private var question: Question? = null
    /**
     * Stays 0 when the arguments bundle is missing or has no KEY_RESPONDENT_ID entry, because
     * getInt falls back to 0.
     */
    private var respondentId = 0

    companion object {
        /**
         * Bundle key under which the creator must put the parcelable Question; the respondent id
         * uses a separate literal key in onCreate.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement OnViewPagerActionListener is accepted without error, but
        // the Next and Previous buttons then do nothing.
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this the fragment's onCreateOptionsMenu is never invoked, so the Skip item would
        // not appear.
        setHasOptionsMenu(true)

        // run is skipped when there are no arguments, leaving question null; generateOptionView
        // then throws at its non-null assertion.
        arguments?.run {
            question = getParcelable(KEY_QUESTION)
            respondentId = getInt("KEY_RESPONDENT_ID")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_set_two_question_seven, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        // With a null question both placeholders print the text "null", since String.format
        // renders null arguments that way.
        view.findViewById<TextView>(R.id.tvQuestionText).text = String.format("%s. %s", question?.questionNumber, question?.title)

        val tvSubHeader = view.findViewById<TextView>(R.id.tvSubHeader)
        // The sub-header row is hidden both for a real null and for the literal four-letter text
        // "null"; any other value, including an empty string, is shown.
        if (question?.subHeader == null || question?.subHeader == "null") {
            tvSubHeader.setGone(true)
        } else {
            tvSubHeader.setVisible(true)
            tvSubHeader.text = question?.subHeader
        }

        // Must run after the view exists, because getBackgroundColor calls requireView while the
        // rows are being built.
        generateOptionView(view)

        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // Counts every stored answer whose principalQuestionId equals this question's id; the
            // respondent id is not compared here, unlike in the Skip handler. For example, two
            // sub-questions answered give size 2 and the pager advances.
            var size = 0

            (activity?.application as TmsSurveyApp).surveyList.forEach {
                if (it.principalQuestionId == question?.id) ++size
            }

            // With no stored answer the user stays on this page and a dialog points to the Skip
            // option instead.
            if (size > 0) onViewPagerActionListener?.onNextClicked() else {
                AlertDialog.Builder(requireActivity())
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") { dialog, _ ->
                        dialog.dismiss()
                    }.create().show()
            }
        }

        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Supplies the menu that holds action_skip, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the Skip item opens a dialog; the deletion and the page change both happen in the
        // Yes callback, after the user confirms, not when the item is tapped.
        if (item.itemId == R.id.action_skip) {
            AlertDialog.Builder(requireContext())
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes") { dialog, _ ->
                    val iterator = (activity?.application as TmsSurveyApp).surveyList.iterator()
                    // An explicit iterator is used so entries can be removed during the walk;
                    // removing through the list inside a for-each loop would raise
                    // ConcurrentModificationException.
                    while (iterator.hasNext()) {
                        val item = iterator.next()
                        // Both the respondent and the parent question must match, so answers to
                        // other questions or by other respondents stay in the shared list.
                        if (item.respondentId == respondentId) {
                            if (item.principalQuestionId == question?.id) {
                                iterator.remove()
                            }
                        }
                    }

                    // The list is cleaned first and the page changes afterwards, so the next page
                    // never sees stale answers for this question.
                    onViewPagerActionListener?.onNextClicked()
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        }

        // The super result is returned even when Skip was handled here, so the click is reported
        // as not consumed.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Appends one horizontal row per sub-question to llContainer. Each row's cell weights add up
     * to its weightSum of 100: serial cell 12, text cell 48 and five answer cells of 8 each (12 +
     * 48 + 5 × 8 = 100). Each row is added to the container only after all its cells are built.
     */
    private fun generateOptionView(root: View) {

        // Pixel sizes for cell margins and padding. The 1dp margins let the black row background
        // show through as grid lines, and the 2dp outer margins make the left and right borders
        // thicker.
        val dimen2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dimen1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dimen8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        // Numbers only level-1 sub-questions, so after rows of levels 1, 2, 2, 1 the serial cells
        // read 1, blank, blank, 2.
        var sNo = 0

        // The double-bang throws a NullPointerException when either the question or its
        // sub-question list is null; an empty list just adds no rows.
        question?.subQuestionList!!.forEachIndexed { _, subQuestion ->

            val llQuestion = LinearLayout(requireContext())
            llQuestion.run {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                orientation = LinearLayout.HORIZONTAL
                weightSum = 100F
                // The black background is visible only through the margins between cells, which
                // draws the table borders.
                setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.black))
            }

            // Level-1 rows show the running serial number; every other level gets an empty cell of
            // the same 12 weight, so the columns stay aligned.
            if (subQuestion.level == 1) {
                ++sNo

                val tvSno = TextView(requireContext())
                tvSno.run {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        12F
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen2dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    // sNo has already been incremented, so the first level-1 row shows 1, not 0.
                    text = String.format("%d", sNo)
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    // All cells of a row get the same colour, because the row is not yet in the
                    // container when getBackgroundColor counts its children.
                    setBackgroundColor(getBackgroundColor())
                    gravity = Gravity.CENTER
                    setTextColor(Color.parseColor("#212121"))
                    setTypeface(null, Typeface.BOLD)
                }
                llQuestion.addView(tvSno)
            } else {
                // Same size, margins and colour as the serial cell, but it has no content.
                val emptyView = View(requireContext()).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        12F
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

            // Only the exact answerType text "TextBox" gives an editable cell; any other value,
            // including null, gives a bold read-only label.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(requireContext())
                etQuestion.run {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        48F
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }

                    // The sub-question title becomes the hint, not the text, so the box starts
                    // empty. Non-level-1 titles are prefixed with a bullet and parsed as HTML, so
                    // markup in the title is rendered.
                    hint = if (subQuestion.level == 1) {
                        String.format("%s", subQuestion.title)
                    } else {
                        Html.fromHtml("\u2022 " + subQuestion.title)
                    }
                    // Makes the box five lines tall; gravity TOP below keeps typed text at the top
                    // of that area.
                    setLines(5)
                    setHintTextColor(Color.parseColor("#212121"))
                    setBackgroundColor(getBackgroundColor())
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setTextColor(Color.parseColor("#212121"))
                    gravity = Gravity.TOP
                    addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {}

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                        // Runs on every keystroke. It removes any stored answer for this
                        // sub-question and respondent, then adds the current text as a new entry.
                        // Clearing the box therefore leaves no answer at all, and typing "ab" in
                        // two steps leaves only the entry "ab".
                        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

                            // The first part of the returned pair says whether an entry was found,
                            // and the second is used as the list index to remove.
                            val doesExist = AnswerUtility.doesSingleSelectAnswerExist(requireActivity(), subQuestion, respondentId)
                            if (doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }

                            text?.let {
                                // An empty box adds nothing, so the earlier removal stands and the
                                // sub-question counts as unanswered.
                                if (it.isNotEmpty()) {
                                    (activity?.application as TmsSurveyApp).surveyList.add(
                                        AnswerDto().apply {
                                            respondentId = this@QuestionSevenFragment.respondentId
                                            questionnaireId = question?.questionnaireId ?: 0
                                            principalQuestionId = question?.id ?: 0
                                            questionId = subQuestion.id
                                            respondentAnswer = it.toString()
                                            questionCategoryId = question?.questionCategoryId ?: 0
                                        }
                                    )
                                }
                            }
                        }
                    })
                }
                llQuestion.addView(etQuestion)

            } else {

                val tvQues = TextView(requireContext())
                tvQues.run {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        48F
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    // Shown as bold text with no input. Non-level-1 titles get the same bullet and
                    // HTML parsing as the text-box hint.
                    text = if (subQuestion.level == 1) {
                        String.format("%s", subQuestion.title)
                    } else {
                        Html.fromHtml("\u2022 " + subQuestion.title)
                    }
                    setBackgroundColor(getBackgroundColor())
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setTextColor(Color.parseColor("#212121"))
                    setTypeface(null, Typeface.BOLD)
                }
                llQuestion.addView(tvQues)
            }

            // Sub-questions without answer options get five blank cells with the same weights and
            // margins as the radio cells, so the columns line up with option rows.
            if (subQuestion.answerOptionList.isEmpty()) {

                val emptyView1 = View(requireContext())
                emptyView1.run {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        8F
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

                val emptyView2 = View(requireContext())
                emptyView2.run {
                    layoutParams = LinearLayout.LayoutParams(
                            0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8F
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

                val emptyView3 = View(requireContext())
                emptyView3.run {
                    layoutParams = LinearLayout.LayoutParams(
                            0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8F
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

                val emptyView4 = View(requireContext())
                emptyView4.run {
                    layoutParams = LinearLayout.LayoutParams(
                            0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8F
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

                val emptyView5 = View(requireContext())
                emptyView5.run {
                    layoutParams = LinearLayout.LayoutParams(
                            0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8F
                    ).apply {
                    topMargin = dimen1dp
                    marginStart = dimen1dp
                    // The last blank cell takes the 2dp end margin, like the last radio cell, so
                    // the right border has the same width on every row.
                    marginEnd = dimen2dp
                    bottomMargin = dimen1dp
                }
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setBackgroundColor(getBackgroundColor())
                }
                llQuestion.addView(emptyView5)

            } else {

                // The five buttons are added to a plain LinearLayout, not a RadioGroup, so Android
                // does not make them mutually exclusive; each listener unchecks the other four
                // itself.
                val rbOne = RadioButton(requireContext())
                val rbTwo = RadioButton(requireContext())
                val rbThree = RadioButton(requireContext())
                val rbFour = RadioButton(requireContext())
                val rbFive = RadioButton(requireContext())

                rbOne.run {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        8F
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
                    // Unchecking the siblings fires their own listeners with isChecked false,
                    // which do nothing, so only the newly checked button writes an answer.
                    setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            rbTwo.isChecked = false
                            rbThree.isChecked = false
                            rbFour.isChecked = false
                            rbFive.isChecked = false

                            // Removes this respondent's previous choice for the sub-question
                            // before adding the new one, so there is at most one entry per
                            // sub-question after each change.
                            val doesExist = AnswerUtility.doesSingleSelectAnswerExist(requireActivity(), subQuestion, respondentId)
                            if (doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }

                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    respondentId = this@QuestionSevenFragment.respondentId
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    questionId = subQuestion.id
                                    // Each button is tied to a fixed position in answerOptionList:
                                    // the first button to index 0, the fifth to index 4. A list
                                    // with fewer than five options throws
                                    // IndexOutOfBoundsException when a button beyond its size is
                                    // checked.
                                    answerOptionId = subQuestion.answerOptionList[0].id
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                }
                llQuestion.addView(rbOne)

                rbTwo.run {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        8F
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
                    // Same rule as the first button: uncheck the other four, replace the stored
                    // answer, and record option index 1.
                    setOnCheckedChangeListener { _, isChecked ->

                        if (isChecked) {
                            rbOne.isChecked = false
                            rbThree.isChecked = false
                            rbFour.isChecked = false
                            rbFive.isChecked = false

                            val doesExist = AnswerUtility.doesSingleSelectAnswerExist(requireActivity(), subQuestion, respondentId)
                            if (doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }

                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    respondentId = this@QuestionSevenFragment.respondentId
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    questionId = subQuestion.id
                                    // The second button stores the option at index 1.
                                    answerOptionId = subQuestion.answerOptionList[1].id
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                }
                llQuestion.addView(rbTwo)

                rbThree.run {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        8F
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
                    // Same replace-and-record sequence as the first button, with option index 2.
                    setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            rbTwo.isChecked = false
                            rbOne.isChecked = false
                            rbFour.isChecked = false
                            rbFive.isChecked = false

                            val doesExist = AnswerUtility.doesSingleSelectAnswerExist(requireActivity(), subQuestion, respondentId)
                            if (doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }

                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    respondentId = this@QuestionSevenFragment.respondentId
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    questionId = subQuestion.id
                                    answerOptionId = subQuestion.answerOptionList[2].id
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                }
                llQuestion.addView(rbThree)

                rbFour.run {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        8F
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
                    // Same replace-and-record sequence as the first button, with option index 3.
                    setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            rbTwo.isChecked = false
                            rbThree.isChecked = false
                            rbOne.isChecked = false
                            rbFive.isChecked = false

                            val doesExist = AnswerUtility.doesSingleSelectAnswerExist(requireActivity(), subQuestion, respondentId)
                            if (doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }

                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    respondentId = this@QuestionSevenFragment.respondentId
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    questionId = subQuestion.id
                                    answerOptionId = subQuestion.answerOptionList[3].id
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                }
                llQuestion.addView(rbFour)

                rbFive.run {
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        8F
                    ).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        // The 2dp end margin on the last cell draws the thicker right border,
                        // matching the 2dp start margin on the serial cell.
                        marginEnd = dimen2dp
                        bottomMargin = dimen1dp
                    }
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    gravity = Gravity.CENTER
                    setBackgroundColor(getBackgroundColor())
                    setTextColor(Color.parseColor("#212121"))
                    // Same replace-and-record sequence as the first button, with option index 4;
                    // it requires at least five options.
                    setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            rbTwo.isChecked = false
                            rbThree.isChecked = false
                            rbFour.isChecked = false
                            rbOne.isChecked = false

                            val doesExist = AnswerUtility.doesSingleSelectAnswerExist(requireActivity(), subQuestion, respondentId)
                            if (doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }

                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    respondentId = this@QuestionSevenFragment.respondentId
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    questionId = subQuestion.id
                                    answerOptionId = subQuestion.answerOptionList[4].id
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                }
                llQuestion.addView(rbFive)
            }

            // Adding the row only here, after all its cells have been coloured, is what lets the
            // next row see one more child and switch colour.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    // Alternates row colours by the number of rows already in the container
    @ColorInt
    private fun getBackgroundColor(): Int {
        // Needs the fragment view to exist; called before onCreateView returns or after the view
        // is destroyed, requireView throws IllegalStateException.
        val llParent = requireView().findViewById<LinearLayout>(R.id.llContainer)
        // An odd child count gives the tinted colour and an even count gives white. For example,
        // with three rows already added, 3 % 2 is 1, so the fourth row is tinted.
        return if (llParent.childCount % 2 != 0) {
            Color.parseColor("#c4e3ed")
        } else {
            Color.WHITE
        }
    }
}
