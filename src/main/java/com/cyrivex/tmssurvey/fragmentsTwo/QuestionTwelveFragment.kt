/*
 * Shows one survey question as a table whose rows are built in code, one per sub-question: a
 * number or blank cell, a title or text box, then either Yes and No radio buttons with a remarks
 * box or three blank filler cells. onCreate reads the question and respondent id from the
 * arguments, and onViewCreated builds the rows and wires the navigation buttons. Every edit writes
 * straight into the surveyList held by TmsSurveyApp as AnswerDto entries, first removing the
 * earlier entry that AnswerUtility reports for the same sub-question. Next advances only once that
 * list holds an entry for this question, and the skip menu deletes this respondent's entries
 * before advancing.
 */
package com.cyrivex.tmssurvey.fragmentsTwo

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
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
import com.cyrivex.tmssurvey.models.SubQuestion
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.AnswerUtility
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible

class QuestionTwelveFragment : Fragment() {

    /**
     * Set only when the host context implements OnViewPagerActionListener; otherwise it stays null
     * and the next, previous and skip actions do nothing because every call goes through ?.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    private var question: Question? = null
    /**
     * Stamped on every AnswerDto this screen adds and used to pick which entries skip removes;
     * stays 0 when the argument is missing.
     */
    private var respondentId = 0

    companion object {
        const val KEY_QUESTION = "KEY_QUESTION"
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the skip item from onCreateOptionsMenu would not appear in the menu.
        setHasOptionsMenu(true)
        // generateOptionView dereferences this with !!, so the argument must carry a Question with
        // a non-null subQuestionList before the view is built.
        question = arguments?.getParcelable(KEY_QUESTION)
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_set_two_question_twelve, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory

        // For example, number 12 and title "Training" give "12. Training"; a null question shows
        // "null. null".
        view.findViewById<TextView>(R.id.tvQuestionText).text = String.format("%s. %s", question?.questionNumber, question?.title)

        val tvSubHeader = view.findViewById<TextView>(R.id.tvSubHeader)
        // The sub-header is shown only when it is neither null nor the literal text "null"; both
        // other cases hide it.
        if (question?.subHeader!=null){
            if (question?.subHeader!="null"){
                tvSubHeader.setVisible(true)
                tvSubHeader.text = question?.subHeader
            }else{
                tvSubHeader.setGone(true)
            }
        }else{
            tvSubHeader.setGone(true)
        }
        // Rows must exist before the buttons can check answers, and building them needs the
        // fragment's view, which is set by this point.
        generateOptionView(view)

        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            val listenerApp = activity?.application as TmsSurveyApp
            // Counts every entry in the shared list for this question, matched by
            // principalQuestionId alone; one typed character or one ticked option is enough to
            // pass.
            var counter = 0
            listenerApp.surveyList.forEach { answerDto ->
                if (question?.id != null && answerDto.principalQuestionId == question!!.id) {
                    counter++
                }
            }
            if (counter>0){
                onViewPagerActionListener?.onNextClicked()
            }else{
                // activity!! assumes the fragment is still attached when the button is tapped.
                AlertDialog.Builder(activity!!)
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK"){d,_-> d.dismiss()}
                    .create().show()
            }
        }

        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_skip) {
            AlertDialog.Builder(context!!)
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes") { dialog, _ ->
                    val skipApplication = activity?.application as TmsSurveyApp
                    // An explicit iterator lets entries be removed during the walk; removing
                    // through the list inside forEach would throw ConcurrentModificationException.
                    val iterator = skipApplication.surveyList.iterator()
                    while (iterator.hasNext()) {
                        val answerDto = iterator.next()
                        // Only entries that match both this respondent and this question are
                        // dropped, so answers to other questions and other respondents stay in the
                        // list.
                        if (answerDto.respondentId == respondentId) {
                            if (question?.id != null && answerDto.principalQuestionId == question!!.id) {
                                iterator.remove()
                            }
                        }
                    }
                    // Advancing happens whether or not anything was removed.
                    onViewPagerActionListener?.onNextClicked()
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog.dismiss()
                }
                .create().show()
        }
        // Returns the superclass result for every item, the skip item included, after the dialog
        // has been shown.
        return super.onOptionsItemSelected(item)
    }


    /**
     * Each row's weights add up to the weightSum of 100: 12 for the number cell, 43 for the title,
     * then 10, 10 and 25 for the last three cells, so the columns line up from row to row.
     */
    private fun generateOptionView(root: View) {
        val margin2 = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val margin1 = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val padding8 = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        // Counts level 1 sub-questions only. Levels 1, 2, 2, 1 give cells "1", blank, blank, "2",
        // so child rows never take a number.
        var sNo = 0

        for (p in 0 until question!!.subQuestionList!!.size) {
            val subQuestion = question!!.subQuestionList!![p]

            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            llQuestion.orientation = LinearLayout.HORIZONTAL
            llQuestion.weightSum = 100F
            // The black row background shows through the 1dp and 2dp margins around each cell and
            // draws the grid lines.
            llQuestion.setBackgroundColor(
                ContextCompat.getColor(
                    context!!,
                    android.R.color.black
                )
            )

            if (subQuestion.level == 1) {
                sNo++
                val tvOParent = TextView(context)
                val lParent = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12F)
                lParent.setMargins(0, margin1, 0, margin1)
                lParent.marginStart = margin2
                lParent.marginEnd = margin1
                tvOParent.layoutParams = lParent
                tvOParent.text = String.format("%d", sNo)
                tvOParent.setPadding(padding8, padding8, padding8, padding8)
                tvOParent.setBackgroundColor(getBackgroundColor())
                tvOParent.gravity = Gravity.CENTER
                tvOParent.setTextColor(Color.parseColor("#212121"))
                tvOParent.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvOParent)
            } else {
                // A child row gets an empty view of the same size so its title stays in the title
                // column.
                val tvOChild = View(context)
                val lChild = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12F)
                lChild.setMargins(0, margin1, 0, margin1)
                lChild.marginStart = margin2
                lChild.marginEnd = margin1
                tvOChild.layoutParams = lChild
                tvOChild.setPadding(padding8, padding8, padding8, padding8)
                tvOChild.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(tvOChild)
            }

            if (subQuestion.answerType == "TextBox") {
                val etQues = EditText(context)
                val lParent = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 43F)
                lParent.setMargins(0, margin1, 0, margin1)
                lParent.marginStart = margin1
                lParent.marginEnd = margin1
                etQues.layoutParams = lParent
                // Level 1 titles are used as they are; other levels get a bullet and go through
                // Html.fromHtml, so any markup in the title is rendered.
                etQues.hint =
                    if (subQuestion.level == 1) String.format("%s", subQuestion.title)
                    else Html.fromHtml("\u2022 " + subQuestion.title)
                etQues.setLines(5)
                etQues.setHintTextColor(Color.parseColor("#212121"))
                etQues.setBackgroundColor(getBackgroundColor())
                etQues.setPadding(padding8, padding8, padding8, padding8)
                etQues.setTextColor(Color.parseColor("#212121"))
                etQues.gravity = Gravity.TOP

                etQues.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {}

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    // Runs on each keystroke. After typing "a" the list holds one entry "a";
                    // typing "b" removes that entry at the index the utility returns and adds
                    // "ab". Clearing the box removes the entry and adds nothing.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        val answerCheck = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        // The second value of the pair is used as the index into surveyList, so it
                        // must still point at this sub-question's entry when removeAt runs.
                        if (answerCheck.first) {
                            val textWatcherApp = activity?.application as TmsSurveyApp
                            textWatcherApp.surveyList.removeAt(answerCheck.second)
                        }

                        if (!TextUtils.isEmpty(s)) {
                            val textWatcherApp = activity?.application as TmsSurveyApp
                            textWatcherApp.surveyList.add(
                                AnswerDto().apply {
                                    // The qualified this is needed because AnswerDto has its own
                                    // respondentId, which the bare name refers to inside apply.
                                    respondentId = this@QuestionTwelveFragment.respondentId
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    questionId = subQuestion.id
                                    respondentAnswer = s.toString()
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }

                })
                llQuestion.addView(etQues)
            } else {
                val tvQues = TextView(context)
                val lParent = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 43F)
                lParent.setMargins(0, margin1, 0, margin1)
                lParent.marginStart = margin1
                lParent.marginEnd = margin1
                tvQues.layoutParams = lParent
                tvQues.text =
                    if (subQuestion.level == 1) String.format("%s", subQuestion.title)
                    else Html.fromHtml("\u2022 " + subQuestion.title)
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(padding8, padding8, padding8, padding8)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }

            // Sub-questions with no options get three blank cells of the same widths as the radio
            // buttons and remarks box, which keeps the table aligned.
            if (subQuestion.answerOptionList.isEmpty()) {
                val tvDec = View(context)
                val lDec = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 10F)
                lDec.setMargins(0, margin1, 0, margin1)
                lDec.marginStart = margin1
                lDec.marginEnd = margin1
                tvDec.layoutParams = lDec
                tvDec.setPadding(padding8, padding8, padding8, padding8)
                tvDec.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(tvDec)

                val tvInc = View(context)
                val lInc = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 10F)
                lInc.setMargins(0, margin1, 0, margin1)
                lInc.marginStart = margin1
                lInc.marginEnd = margin1
                tvInc.layoutParams = lInc
                tvInc.setPadding(padding8, padding8, padding8, padding8)
                tvInc.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(tvInc)

                val tvRemarks = View(context)
                val lRemarks =
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 25F)
                lRemarks.setMargins(0, margin1, 0, margin1)
                lRemarks.marginStart = margin1
                lRemarks.marginEnd = margin2
                tvRemarks.layoutParams = lRemarks
                tvRemarks.setPadding(padding8, padding8, padding8, padding8)
                tvRemarks.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(tvRemarks)
            } else {
                // The two radio buttons are not in a RadioGroup, so each listener clears the other
                // by hand to keep only one checked.
                val rbYes = RadioButton(context)
                val rbNo = RadioButton(context)
                val etIfYes = EditText(context)

                val lDec = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 10F)
                lDec.setMargins(0, margin1, 0, margin1)
                lDec.marginStart = margin1
                lDec.marginEnd = margin1
                rbYes.layoutParams = lDec
                rbYes.setPadding(padding8, padding8, padding8, padding8)
                rbYes.gravity = Gravity.CENTER
                rbYes.setBackgroundColor(getBackgroundColor())
                rbYes.setTextColor(Color.parseColor("#212121"))

                // Yes stores option 0 and No stores option 1, so answerOptionList must hold at
                // least two entries, and three when the remarks box is used, or the
                // index fails.
                rbYes.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked)
                    {
                        // Clearing No fires its listener with isChecked false, and that branch
                        // does nothing, so the two listeners do not loop.
                        rbNo.isChecked = false
                        val answerCheck = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        // The single-select check runs before the add, so switching from No to Yes
                        // replaces the option 1 entry with an option 0 entry rather than keeping
                        // both.
                        if (answerCheck.first) {
                            val singleSelectionApp = activity?.application as TmsSurveyApp
                            singleSelectionApp.surveyList.removeAt(answerCheck.second)
                        }
                        val singleSelectionApp = activity?.application as TmsSurveyApp
                        singleSelectionApp.surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionTwelveFragment.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                answerOptionId = subQuestion.answerOptionList[0].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )

                    }
                    // Runs on both checking and unchecking: the remarks box is editable only while
                    // Yes is ticked, so choosing No disables it again.
                    etIfYes.isEnabled = isChecked
                }

                llQuestion.addView(rbYes)

                val lRbNo = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 10F)
                lRbNo.setMargins(0, margin1, 0, margin1)
                lRbNo.marginStart = margin1
                lRbNo.marginEnd = margin1
                rbNo.layoutParams = lRbNo
                rbNo.setPadding(padding8, padding8, padding8, padding8)
                rbNo.gravity = Gravity.CENTER
                rbNo.setBackgroundColor(getBackgroundColor())
                rbNo.setTextColor(Color.parseColor("#212121"))
                rbNo.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        // Clearing the text fires the remarks watcher, which removes any stored
                        // remarks entry and adds nothing for the empty text.
                        etIfYes.setText("")
                        // This unchecks Yes, whose listener then disables the remarks box.
                        rbYes.isChecked = false
                        val multiSelectionClickListenerCheck =
                            AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                subQuestion,
                                respondentId
                            )
                        if (multiSelectionClickListenerCheck.first) {
                            val multiSelectionClickListener =
                                activity?.application as TmsSurveyApp
                            multiSelectionClickListener.surveyList.removeAt(
                                multiSelectionClickListenerCheck.second
                            )
                        }
                        val multiSelectionApp = activity?.application as TmsSurveyApp
                        multiSelectionApp.surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionTwelveFragment.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                answerOptionId = subQuestion.answerOptionList[1].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )

                    }
                }

                llQuestion.addView(rbNo)


                val lEtIfYes =
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 25F)
                lEtIfYes.setMargins(0, margin1, 0, margin1)
                lEtIfYes.marginStart = margin1
                lEtIfYes.marginEnd = margin2
                etIfYes.layoutParams = lEtIfYes
                etIfYes.setPadding(padding8, padding8, padding8, padding8)
                etIfYes.gravity = Gravity.TOP
                etIfYes.setBackgroundColor(getBackgroundColor())
                etIfYes.setTextColor(Color.parseColor("#212121"))
                etIfYes.setLines(3)
                // Starts disabled until Yes is ticked.
                etIfYes.isEnabled = false

                etIfYes.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {}

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Remarks are tracked by the id of option 2 through the multi-select
                        // check, not the single-select one, so they can sit in the list beside the
                        // option 0 entry for the same sub-question.
                        val answerCheck = AnswerUtility.doesMultiSelectAnswerExist(
                            activity!!,
                            subQuestion.answerOptionList[2].id,
                            respondentId
                        )
                        if (answerCheck.first) {
                            val surveyApp = activity?.application as TmsSurveyApp
                            surveyApp.surveyList.removeAt(answerCheck.second)
                        }
                        if (!TextUtils.isEmpty(s)) {
                            val surveyApp = activity?.application as TmsSurveyApp
                            surveyApp.surveyList.add(
                                AnswerDto().apply {
                                    respondentId = this@QuestionTwelveFragment.respondentId
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    questionId = subQuestion.id
                                    // Here respondentAnswer holds the remarks text and
                                    // answerOptionId holds option 2, which keeps this entry apart
                                    // from the Yes or No entry.
                                    answerOptionId = subQuestion.answerOptionList[2].id
                                    respondentAnswer = s.toString()
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }

                })
                llQuestion.addView(etIfYes)
            }

            val llContainer = root.findViewById<LinearLayout>(R.id.llContainer)
            // The row is added only after all its cells are built, so every getBackgroundColor
            // call within one row sees the same child count and the whole row gets one colour.
            llContainer.addView(llQuestion)
        }
    }


    // Alternates row colours by the number of rows already in the container
    private fun getBackgroundColor(): Int {
        // Reads the container through the fragment's view, so it can run only after onCreateView
        // has returned.
        val llContainer = view!!.findViewById<LinearLayout>(R.id.llContainer)
        val count = llContainer.childCount
        // The first row sees 0 children and is white, the second sees 1 and gets the light blue,
        // and so on.
        return if (count % 2 != 0) Color.parseColor("#c4e3ed") else Color.WHITE
    }

}
