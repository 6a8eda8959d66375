/*
 * Shows one survey question as a table whose rows are its sub-questions, and records the
 * respondent's answers straight into the app-wide surveyList held by TmsSurveyApp. onCreate reads
 * the Question and respondent id from the fragment arguments. onViewCreated fills the header
 * texts, then calls generateOptionView to build one row per sub-question, and each row's EditText
 * or radio buttons add, replace or drop AnswerDto entries as the user edits them. Navigation goes
 * through the host's OnViewPagerActionListener: Next only proceeds once surveyList holds an entry
 * for this question, and the Skip menu item first deletes this respondent's entries for it.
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

class QuestionFiveFragment : Fragment() {
    /**
     * Set only in onAttach when the host implements the interface; when it stays null, the Next,
     * Previous and Skip navigation calls do nothing because each goes through the safe-call
     * operator.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    /**
     * Filled from the KEY_QUESTION argument in onCreate; generateOptionView dereferences it and
     * its subQuestionList with !!, so the fragment must be created with a question that carries a
     * sub-question list.
     */
    var question: Question? = null
    /**
     * Stamped into every AnswerDto this screen creates and used by Skip to choose which entries to
     * delete; a missing argument leaves it at 0.
     */
    var respondentId: Int = 0

    companion object {
        /**
         * Argument key under which the caller must put the Question parcelable; the respondent id
         * uses the separate literal key read in onCreate.
         */
        const val KEY_QUESTION: String = "KEY_QUESTION"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host is accepted without error, leaving the listener null.
        if (context is OnViewPagerActionListener)
            onViewPagerActionListener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu and onOptionsItemSelected would not be invoked, so
        // the Skip item would never appear.
        setHasOptionsMenu(true)
        // The cast is to a nullable type, so missing arguments yield null here instead of
        // throwing; the first dereference in generateOptionView is where that case fails.
        question = arguments?.getParcelable(KEY_QUESTION) as Question?
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root: View = inflater.inflate(R.layout.fragment_set_two_question_five, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tvQuestionHeader = view.findViewById<TextView>(R.id.tvQuestionHeader)
        tvQuestionHeader.text = question?.questionCategory

        val tvQuestionText = view.findViewById<TextView>(R.id.tvQuestionText)
        // Example: number 5 and title "Rate the service" give "5. Rate the service"; a null number
        // or title is formatted as the text null.
        tvQuestionText.text =
            String.format("%s. %s", question?.questionNumber, question?.title)

        val tvSubHeader = view.findViewById<TextView>(R.id.tvSubHeader)
        // A literal "null" string is treated the same as a real null, so such a value never
        // reaches the screen.
        if (question?.subHeader == null || question?.subHeader == "null") {
            tvSubHeader.setGone(true)
        } else {
            tvSubHeader.setVisible(true)
            tvSubHeader.text = question?.subHeader
        }

        // Runs after the header texts are set and before the buttons are wired; it needs the
        // fragment's view already in place because getBackgroundColor calls requireView.
        generateOptionView(view)

        val btnNext = view.findViewById<MaterialButton>(R.id.btnNext)
        btnNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Counts entries across the whole surveyList whose principalQuestionId is this
                // question's id, so a single answered sub-question, by text or by radio button, is
                // enough to move on.
                val count =
                    (activity?.application as TmsSurveyApp).surveyList.count { it.principalQuestionId == question?.id }
                if (count > 0) {
                    onViewPagerActionListener?.onNextClicked()
                } else {
                    // The dialog only informs; dismissing it leaves the user on this page with
                    // surveyList unchanged.
                    AlertDialog.Builder(activity!!)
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
        })

        val btnPrevious = view.findViewById<MaterialButton>(R.id.btnPrevious)
        btnPrevious.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Previous is always allowed, with no check of surveyList.
                onViewPagerActionListener?.onPreviousClick()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Supplies the menu that holds action_skip, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_skip -> {
                // Cancel only closes the dialog, leaving surveyList and the current page as they
                // were.
                AlertDialog.Builder(context!!)
                    .setMessage("Do you want to skip this question?")
                    .setPositiveButton("Yes", object : DialogInterface.OnClickListener {
                        // Confirming removes every entry for this respondent under this question,
                        // then moves to the next page, so a skipped question leaves no answers
                        // behind even if some sub-questions were filled in earlier.
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAll { it.respondentId == respondentId && it.principalQuestionId == question?.id }
                            onViewPagerActionListener?.onNextClicked()
                            dialog?.dismiss()
                        }
                    }).setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            dialog?.dismiss()
                        }
                    })
                    .create()
                    .show()
            }
        }
        // The superclass result is returned for every item, including action_skip after its dialog
        // has been shown.
        return super.onOptionsItemSelected(item)
    }


    /**
     * Builds one horizontal row per sub-question, in list order, and appends it to llContainer.
     * Each row splits a weight sum of 100 into a 12-weight number cell, a 48-weight question cell
     * and five 8-weight answer cells: 12 + 48 + 5 × 8 = 100, so the columns line up from row to
     * row.
     */
    private fun generateOptionView(root: View) {
        // Pixel sizes are read once and reused by every cell: 1dp gaps between cells and 2dp gaps
        // at the row's outer edges.
        val border2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val border1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val padding8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        // Running number shown in the first column; only level-1 sub-questions advance it.
        // Example: levels 1, 2, 2, 1 display 1, blank, blank, 2.
        var sNo = 0
        // The !! throws when the question or its sub-question list is null; an empty list builds
        // no rows.
        for (i in 0 until (question?.subQuestionList?.size!!)) {
            val subQuestion = question!!.subQuestionList!![i]
            val llQuestion = LinearLayout(context)
            val llQuestionParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            llQuestion.layoutParams = llQuestionParams
            llQuestion.orientation = LinearLayout.HORIZONTAL
            llQuestion.weightSum = 100f
            // The row's black fill shows through the margins left around each cell, drawing the
            // grid lines between cells.
            llQuestion.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))

            if (subQuestion.level == 1) {
                sNo++
            }

            if (subQuestion.level == 1) {
                val tvSno = TextView(context)
                // Every cell uses width 0 with a weight, so the LinearLayout divides the row width
                // by weight alone.
                val tvSnoParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f)
                tvSnoParams.topMargin = border1dp
                // The first cell gets the wider 2dp start edge; the last answer cell in each row
                // mirrors it with a 2dp end margin.
                tvSnoParams.marginStart = border2dp
                tvSnoParams.marginEnd = border1dp
                tvSnoParams.bottomMargin = border1dp
                tvSno.layoutParams = tvSnoParams
                tvSno.text = String.format("%d", sNo)
                tvSno.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                // All cells in a row get the same colour because the row joins the container only
                // after all its cells are built.
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                // A blank cell of the same size keeps the columns aligned for sub-questions whose
                // level is not 1.
                val tvSno = View(context)
                val tvSnoParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f)
                tvSnoParams.topMargin = border1dp
                tvSnoParams.marginStart = border2dp
                tvSnoParams.marginEnd = border1dp
                tvSnoParams.bottomMargin = border1dp
                tvSno.layoutParams = tvSnoParams
                tvSno.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                tvSno.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(tvSno)
            }

            // Only the exact answerType string TextBox gets an editable cell; any other value
            // shows the title as bold, read-only text.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val etQuestionParams =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 48f)
                etQuestionParams.topMargin = border1dp
                etQuestionParams.marginStart = border1dp
                etQuestionParams.marginEnd = border1dp
                etQuestionParams.bottomMargin = border1dp
                etQuestion.layoutParams = etQuestionParams
                // The title goes in the hint, so it disappears once the user types; titles below
                // level 1 get a bullet prefix and are parsed as HTML.
                etQuestion.hint = if (subQuestion.level == 1) {
                    String.format("%s", subQuestion.title)
                } else {
                    Html.fromHtml("\u2022 ${subQuestion.title}")
                }
                // Five lines tall with text starting at the top, so the cell reads as a multi-line
                // entry box.
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP

                // Only onTextChanged acts; the other two callbacks are left empty.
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

                    // Runs on every keystroke and replaces the stored answer each time: any entry
                    // the lookup finds for this sub-question and respondent is removed, then a new
                    // one is appended only if the text is non-empty. Example: typing "ab" then
                    // deleting both letters leaves no entry for this sub-question.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        val (answerExist, index) = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        // The found index is removed before appending, so the list never gains a
                        // second entry for the same sub-question from this box.
                        if (answerExist) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(index)
                        }
                        // isNullOrEmpty covers a cleared field, so emptying the box only deletes.
                        if (!s.isNullOrEmpty())
                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    // Qualified with this@QuestionFiveFragment because inside
                                    // apply the bare names refer to the AnswerDto's own
                                    // properties.
                                    respondentId = this@QuestionFiveFragment.respondentId
                                    questionnaireId = this@QuestionFiveFragment.question?.questionnaireId ?: 0
                                    principalQuestionId = this@QuestionFiveFragment.question?.id ?: 0
                                    questionId = subQuestion.id
                                    // Text answers carry the typed string; answerOptionId is not
                                    // set on them.
                                    respondentAnswer = s.toString()
                                    questionCategoryId = this@QuestionFiveFragment.question?.questionCategoryId ?: 0
                                }
                            )
                    }
                })
                llQuestion.addView(etQuestion)
            } else {
                val tvQues = TextView(context)
                val tvQuesParams =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 48f)
                tvQuesParams.topMargin = border1dp
                tvQuesParams.marginStart = border1dp
                tvQuesParams.marginEnd = border1dp
                tvQuesParams.bottomMargin = border1dp
                tvQues.layoutParams = tvQuesParams
                tvQues.text = if (subQuestion.level == 1) {
                    String.format("%s", subQuestion.title)
                } else {
                    Html.fromHtml("\u2022 ${subQuestion.title}")
                }
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }

            // With no answer options, the five answer columns are filled with empty cells so the
            // row still matches the column layout of the rows around it.
            if (subQuestion.answerOptionList.isEmpty()) {
                val view1 = View(context)
                val view1Params =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                view1Params.topMargin = border1dp
                view1Params.marginStart = border1dp
                view1Params.marginEnd = border1dp
                view1Params.bottomMargin = border1dp
                view1.layoutParams = view1Params
                view1.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                view1.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(view1)

                val view2 = View(context)
                val view2Params =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                view2Params.topMargin = border1dp
                view2Params.marginStart = border1dp
                view2Params.marginEnd = border1dp
                view2Params.bottomMargin = border1dp
                view2.layoutParams = view2Params
                view2.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                view2.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(view2)

                val view3 = View(context)
                val view3Params =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                view3Params.topMargin = border1dp
                view3Params.marginStart = border1dp
                view3Params.marginEnd = border1dp
                view3Params.bottomMargin = border1dp
                view3.layoutParams = view3Params
                view3.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                view3.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(view3)

                val view4 = View(context)
                val view4Params =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                view4Params.topMargin = border1dp
                view4Params.marginStart = border1dp
                view4Params.marginEnd = border1dp
                view4Params.bottomMargin = border1dp
                view4.layoutParams = view4Params
                view4.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                view4.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(view4)

                val view5 = View(context)
                val view5Params =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                view5Params.topMargin = border1dp
                view5Params.marginStart = border1dp
                // The last cell closes the row with the 2dp outer edge.
                view5Params.marginEnd = border2dp
                view5Params.bottomMargin = border1dp
                view5.layoutParams = view5Params
                view5.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                view5.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(view5)
            } else {
                // The buttons sit in separate cells, so each listener clears the others by hand
                val rbOne = RadioButton(context)
                // All five buttons are created before any listener is set, because each listener
                // refers to the other four.
                val rbTwo = RadioButton(context)
                val rbThree = RadioButton(context)
                val rbFour = RadioButton(context)
                val rbFive = RadioButton(context)

                // The first button stores answerOptionList[0] and the fifth [4], so a non-empty
                // option list is expected to hold at least five entries for every button to be
                // usable.
                val rbParams1 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                rbParams1.topMargin = border1dp
                rbParams1.marginStart = border1dp
                rbParams1.marginEnd = border1dp
                rbParams1.bottomMargin = border1dp
                rbOne.layoutParams = rbParams1
                rbOne.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                rbOne.gravity = Gravity.CENTER
                rbOne.setBackgroundColor(getBackgroundColor())
                rbOne.setTextColor(Color.parseColor("#212121"))
                rbOne.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        // Unchecking the others fires their listeners with isChecked false, which
                        // do nothing, so only the newly checked button writes an answer.
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        // Same replace step as the text box: the old entry for this sub-question
                        // is dropped before the new one is added.
                        val (answerExist, index) = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (answerExist) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(index)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionFiveFragment.respondentId
                                questionnaireId = this@QuestionFiveFragment.question?.questionnaireId ?: 0
                                principalQuestionId = this@QuestionFiveFragment.question?.id ?: 0
                                questionId = subQuestion.id
                                // Only the answerOptionList entry's id is read, and it is stored as
                                // the chosen option.
                                answerOptionId = subQuestion.answerOptionList[0].id
                                questionCategoryId = this@QuestionFiveFragment.question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                // The buttons carry no label; their column position alone tells which option they
                // stand for.
                llQuestion.addView(rbOne)

                val rbParams2 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                rbParams2.topMargin = border1dp
                rbParams2.marginStart = border1dp
                rbParams2.marginEnd = border1dp
                rbParams2.bottomMargin = border1dp
                rbTwo.layoutParams = rbParams2
                rbTwo.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                rbTwo.gravity = Gravity.CENTER
                rbTwo.setBackgroundColor(getBackgroundColor())
                rbTwo.setTextColor(Color.parseColor("#212121"))
                rbTwo.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        rbOne.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        val (answerExist, index) = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (answerExist) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(index)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionFiveFragment.respondentId
                                questionnaireId = this@QuestionFiveFragment.question?.questionnaireId ?: 0
                                principalQuestionId = this@QuestionFiveFragment.question?.id ?: 0
                                questionId = subQuestion.id
                                // Index 1 of the option list, matching this button's place as the
                                // second answer column.
                                answerOptionId = subQuestion.answerOptionList[1].id
                                questionCategoryId = this@QuestionFiveFragment.question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbTwo)

                val rbParams3 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                rbParams3.topMargin = border1dp
                rbParams3.marginStart = border1dp
                rbParams3.marginEnd = border1dp
                rbParams3.bottomMargin = border1dp
                rbThree.layoutParams = rbParams3
                rbThree.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                rbThree.gravity = Gravity.CENTER
                rbThree.setBackgroundColor(getBackgroundColor())
                rbThree.setTextColor(Color.parseColor("#212121"))
                rbThree.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbOne.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        val (answerExist, index) = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (answerExist) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(index)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionFiveFragment.respondentId
                                questionnaireId = this@QuestionFiveFragment.question?.questionnaireId ?: 0
                                principalQuestionId = this@QuestionFiveFragment.question?.id ?: 0
                                questionId = subQuestion.id
                                answerOptionId = subQuestion.answerOptionList[2].id
                                questionCategoryId = this@QuestionFiveFragment.question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbThree)

                val rbParams4 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                rbParams4.topMargin = border1dp
                rbParams4.marginStart = border1dp
                rbParams4.marginEnd = border1dp
                rbParams4.bottomMargin = border1dp
                rbFour.layoutParams = rbParams4
                rbFour.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                rbFour.gravity = Gravity.CENTER
                rbFour.setBackgroundColor(getBackgroundColor())
                rbFour.setTextColor(Color.parseColor("#212121"))
                rbFour.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbOne.isChecked = false
                        rbFive.isChecked = false
                        val (answerExist, index) = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (answerExist) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(index)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionFiveFragment.respondentId
                                questionnaireId = this@QuestionFiveFragment.question?.questionnaireId ?: 0
                                principalQuestionId = this@QuestionFiveFragment.question?.id ?: 0
                                questionId = subQuestion.id
                                answerOptionId = subQuestion.answerOptionList[3].id
                                questionCategoryId = this@QuestionFiveFragment.question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbFour)

                val rbParams5 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                rbParams5.topMargin = border1dp
                rbParams5.marginStart = border1dp
                // The 2dp end margin closes the row, as view5 does when there are no options.
                rbParams5.marginEnd = border2dp
                rbParams5.bottomMargin = border1dp
                rbFive.layoutParams = rbParams5
                rbFive.setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                rbFive.gravity = Gravity.CENTER
                rbFive.setBackgroundColor(getBackgroundColor())
                rbFive.setTextColor(Color.parseColor("#212121"))
                rbFive.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbOne.isChecked = false
                        val (answerExist, index) = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (answerExist) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(index)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionFiveFragment.respondentId
                                questionnaireId = this@QuestionFiveFragment.question?.questionnaireId ?: 0
                                principalQuestionId = this@QuestionFiveFragment.question?.id ?: 0
                                questionId = subQuestion.id
                                // Index 4, the last column and the highest index any button reads.
                                answerOptionId = subQuestion.answerOptionList[4].id
                                questionCategoryId = this@QuestionFiveFragment.question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbFive)
            }

            // Looked up again for every row; once added, the row raises llContainer's child count,
            // which flips the colour getBackgroundColor returns for the next row.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    // Alternates row colours based on how many rows are already in the container
    private fun getBackgroundColor(): Int {
        // requireView throws if no view has been created yet; here it is reached only through
        // onViewCreated.
        val llContainer = requireView().findViewById<LinearLayout>(R.id.llContainer)
        // An odd child count gives the tinted colour and an even one gives white. Example: with 3
        // children already in the container the next row is tinted, and with 4 it is white.
        return if (llContainer.childCount % 2 != 0)
            Color.parseColor("#c4e3ed") else Color.WHITE
    }
}
