/*
 * Shows one survey question as a table of sub-question rows built in code, and records the
 * respondent's answers in the shared surveyList held by the application object. Arguments supply
 * the question and respondent id in onCreate. onViewCreated then fills the header texts, builds
 * the rows with generateOptionView and wires the navigation buttons. Each row's text field or
 * checkbox edits surveyList directly as the user types or ticks, so there is no separate save
 * step. Next advances only once surveyList holds an entry for this question, while the Skip menu
 * item deletes this respondent's entries for it before advancing.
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
import android.widget.CheckBox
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

class QuestionFourPointTwoFragment : Fragment() {

    companion object {
        /**
         * Argument key for the parcelable Question; the respondent id uses the literal key
         * "KEY_RESPONDENT_ID" instead.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    /**
     * Stays null when the host does not implement the interface, and then every navigation call
     * below does nothing.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    private var question:Question? = null
    /**
     * Defaults to 0 when the argument is absent. It is stored on every AnswerDto created here, and
     * the skip handler uses it to choose which entries to delete.
     */
    private var respondentId: Int = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the skip action never appears.
        setHasOptionsMenu(true)
        question = arguments?.getParcelable(KEY_QUESTION)
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID",0) ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_set_two_question_four_point_two, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        // With questionNumber "4.2" and title "Income" this shows "4.2. Income"; null fields print
        // as the text "null".
        view.findViewById<TextView>(R.id.tvQuestionText).text = String.format("%s. %s", question?.questionNumber, question?.title)

        val tvSubHeader = view.findViewById<TextView>(R.id.tvSubHeader)
        // A missing sub-header and the literal text "null" are both treated as absent, and both
        // hide the view.
        question?.subHeader?.let { subHeader ->
            if(subHeader != "null") {
                tvSubHeader.setVisible(true)
                tvSubHeader.text = question?.subHeader
            } else {
                tvSubHeader.setGone(true)
            }
        } ?: run {
            tvSubHeader.setGone(true)
        }

        generateOptionView(view)

        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // Counts every entry whose principalQuestionId matches this question, whatever
            // sub-question or respondent it belongs to. One typed text or one ticked box is enough
            // to pass.
            var size = 0
            // surveyList lives on the application object, so answers stay there when this page is
            // left or the fragment is recreated, for as long as the process lives.
            for(answer in (activity?.application as TmsSurveyApp).surveyList) {
                if(answer.principalQuestionId == question?.id) {
                    size += 1
                }
            }

            if(size > 0){
                onViewPagerActionListener?.onNextClicked()
            } else {
                // activity!! requires the fragment to be attached when the button is tapped.
                AlertDialog.Builder(activity!!)
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create().show()
            }

        }

        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // menu_set_1 must contain action_skip, or the skip handler below can never run.
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == R.id.action_skip) {
            AlertDialog.Builder(context!!)
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes") { dialog, _ ->

                    //remove all the answer with respect to question which is skipped
                    val iterator = (activity?.application as TmsSurveyApp).surveyList.iterator()
                    // Removing through the iterator rather than through the list keeps the walk
                    // valid while entries are deleted.
                    while (iterator.hasNext()) {
                        val answer = iterator.next()
                        // Deletes only this respondent's answers to this question; entries for
                        // other respondents or questions stay.
                        if(answer.respondentId == respondentId) {
                            if(answer.principalQuestionId == question?.id) {
                                iterator.remove()
                            }
                        }
                    }
                    // Advances after the deletion, so the next page sees the cleared list.
                    onViewPagerActionListener?.onNextClicked()
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog.dismiss()
                }
                .create().show()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds one horizontal row per sub-question and appends the rows to llContainer in list
     * order. Each row has three weighted cells: 12 for the serial number, 73 for the question text
     * or input, and 15 for the tick. These add up to the weightSum of 100. The row's black
     * background shows through the 1dp and 2dp cell margins and forms the grid lines.
     */
    private fun generateOptionView(root: View) {
        //dimens
        val dimen2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dimen1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dimen8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        // The counter rises only for level-1 sub-questions, so levels [1, 2, 2, 1] are numbered
        // "1", blank, blank, "2".
        var sNo = 0
        // The !! requires both question and its subQuestionList to be non-null; otherwise building
        // the view throws.
        for(i in 0 until question?.subQuestionList?.size!!) {
            val subQuestion = question?.subQuestionList!![i]
            val llQuestion = LinearLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                orientation = LinearLayout.HORIZONTAL
                weightSum = 100F
                setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))
            }

            //s.no
            if(subQuestion.level == 1) {
                sNo += 1
                val tvSno = TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12F).apply {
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
                // Rows that are not level 1 get a blank cell of the same width, so the columns
                // stay aligned.
                val emptyView = View(context).apply {
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12F).apply {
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

           //question
            if(subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context).apply {
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 73F).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }

                    // Level-1 titles are shown as they are. Deeper levels get a bullet prefix and
                    // are parsed as HTML, so markup in the title is rendered.
                    hint = if(subQuestion.level == 1) String.format("%s", subQuestion.title) else {
                        Html.fromHtml("\u2022 ${subQuestion.title}")
                    }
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
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                        // Runs on every text change. It first removes the earlier answer that the
                        // lookup finds for this sub-question. Then, if the field is not empty, it
                        // appends a fresh AnswerDto holding the full current text. Clearing the
                        // field therefore leaves no entry for the sub-question. Typing "a" then
                        // "b" ends with one entry holding "ab", provided the lookup finds the
                        // entry added for "a".
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            val doesAnswerExistPair = AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!, subQuestion, respondentId
                            )
                            // second is used as a list index, so it matches the right entry only
                            // while the list is unchanged since the lookup just above.
                            if(doesAnswerExistPair.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesAnswerExistPair.second)
                            }

                            s?.let {
                                if(it.isNotEmpty()) {
                                    val survey = AnswerDto().apply {
                                        respondentId = this@QuestionFourPointTwoFragment.respondentId
                                        questionnaireId = this@QuestionFourPointTwoFragment.question?.questionnaireId ?: 0
                                        principalQuestionId = this@QuestionFourPointTwoFragment.question?.id ?: 0
                                        questionId = subQuestion.id
                                        respondentAnswer = it.toString()
                                        questionCategoryId = this@QuestionFourPointTwoFragment.question?.questionCategoryId ?: 0
                                    }
                                    (activity?.application as TmsSurveyApp).surveyList.add(survey)
                                }

                            }
                        }

                    })
                }
                llQuestion.addView(etQuestion)

            } else {

                val tvQues = TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 73F).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen1dp
                        bottomMargin = dimen1dp
                    }
                    text = if(subQuestion.level == 1) String.format("%s", subQuestion.title) else {
                        Html.fromHtml("\u2022 ${subQuestion.title}")
                    }
                    setBackgroundColor(getBackgroundColor())
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setTextColor(Color.parseColor("#212121"))
                    setTypeface(null, Typeface.BOLD)
                }
                llQuestion.addView(tvQues)
            }

            //tick
            if(subQuestion.answerOptionList.isEmpty()) {
                val emptyView = View(context).apply {
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 15F).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen2dp
                        bottomMargin = dimen1dp
                    }
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    setBackgroundColor(getBackgroundColor())
                }
                llQuestion.addView(emptyView)
            } else {
                val cbTick = CheckBox(context).apply {
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 15F).apply {
                        topMargin = dimen1dp
                        marginStart = dimen1dp
                        marginEnd = dimen2dp
                        bottomMargin = dimen1dp
                    }
                    setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                    gravity = Gravity.CENTER
                    setBackgroundColor(getBackgroundColor())
                    setTextColor(Color.parseColor("#212121"))
                    // The tick is tied to the first answer option only, and the lookup uses that
                    // option id plus the respondent id. Checking adds an entry only when none is
                    // found. Unchecking removes only a found entry, so repeated events in the same
                    // state neither duplicate nor over-delete.
                    setOnCheckedChangeListener { _, isChecked ->
                        val doesAnswerExistPair = AnswerUtility.doesMultiSelectAnswerExist(activity!!, subQuestion.answerOptionList[0].id, respondentId)
                        if(isChecked) {
                            //add answer
                            if(!doesAnswerExistPair.first) {
                                val surveyList = (getActivity()?.application as TmsSurveyApp).surveyList
                                // Unlike the text rows, this entry records answerOptionId rather
                                // than respondentAnswer.
                                val answer = AnswerDto().apply {
                                    respondentId = this@QuestionFourPointTwoFragment.respondentId
                                    questionnaireId = this@QuestionFourPointTwoFragment.question?.questionnaireId ?: 0
                                    principalQuestionId = this@QuestionFourPointTwoFragment.question?.id ?: 0
                                    questionId = subQuestion.id
                                    answerOptionId = subQuestion.answerOptionList[0].id
                                    questionCategoryId = this@QuestionFourPointTwoFragment.question?.questionCategoryId ?: 0
                                }
                                surveyList.add(answer)
                            }

                        } else {
                            //check answer exist and remove if it was
                            if(doesAnswerExistPair.first) {
                                (getActivity()?.application as TmsSurveyApp).surveyList.removeAt(doesAnswerExistPair.second)
                            }
                        }
                    }

                }
                llQuestion.addView(cbTick)

            }

            // The row is added only after all its cells are built, and getBackgroundColor relies
            // on that ordering for its row count.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    // Alternates row colors based on how many rows are already in the container
    private fun getBackgroundColor(): Int {
        // Reads the row count at call time. The current row is not in the container yet, so all
        // cells of one row get the same colour: row 0 (count 0) is white, row 1 light blue, row 2
        // white again. requireView needs the fragment view to exist, which holds when this is
        // reached from onViewCreated.
        val parentLayout = requireView().findViewById<LinearLayout>(R.id.llContainer)
        if(parentLayout.childCount % 2 != 0) {
            return Color.parseColor("#c4e3ed")
        }
        else {
            return Color.WHITE
        }
    }
}
