/*
 * Shows one survey question as a table with one row per sub-question. Each row has a serial-number
 * cell, a title or free-text cell, and either five single-choice radio cells or four blank cells.
 * Every answer change edits the shared surveyList on TmsSurveyApp: it removes the entry that
 * AnswerUtility reports for that sub-question and respondent, then appends a fresh AnswerDto. Next
 * advances only once the list holds an entry for this question. Skip deletes this respondent's
 * entries for the question and advances anyway. Both navigation paths call the hosting activity
 * when it implements OnViewPagerActionListener.
 */
package com.cyrivex.tmssurvey.fragments

import android.annotation.SuppressLint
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

/**
 * Must be created with arguments holding a Question under KEY_QUESTION and an Int respondent id,
 * because onCreate reads both before any view is built.
 */
class QuestionTwentyOneFragmentV2 : Fragment() {

    /**
     * The parent question whose subQuestionList drives the rows. Its id is stored as
     * principalQuestionId on every answer this screen writes, and Next and Skip match entries on
     * that same id.
     */
    private var question:      Question? = null
    /**
     * Stays 0 when no respondent id argument is supplied. It is written into every AnswerDto and
     * compared during Skip.
     */
    private var respondentId   = 0
    /**
     * Stays null when the host activity does not implement the interface. In that case the ?.
     * calls make Next and Previous do nothing.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener?  = null

    /**
     * The listener is taken from the Context the fragment is attached to, so navigation only works
     * when the hosting activity implements the pager callback.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if(context is OnViewPagerActionListener){
            onViewPagerActionListener = context
        }
    }

    /**
     * setHasOptionsMenu is required, or onCreateOptionsMenu and the Skip handling below are never
     * called. The respondent id is read under a literal key, while the question uses the
     * KEY_QUESTION constant. Callers must use exactly these keys.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        question      = arguments?.getParcelable(KEY_QUESTION)
        respondentId  = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_question_twenty_one_v2, container, false)
    }

    /**
     * Fills the header texts, then builds the sub-question rows into llContainer, then wires the
     * navigation buttons. The rows are built here because backgroundColor reads the fragment's
     * view, and that view is only available from onViewCreated onward.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text   = question?.questionCategory
        // With a null question both values format as the text null. For example, number 21 and
        // title Training gives 21. Training.
        view.findViewById<TextView>(R.id.tvQuestionText).text     = String.format("%s. %s",
                question?.questionNumber, question?.title)

        // The sub-header is shown only when it is neither null nor the literal four-letter text
        // "null". Both of those cases hide it.
        if(question?.subHeader != null) {
            if (question?.subHeader != "null") {
                view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
                view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader
            } else {
                view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
            }
        }
        else{
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        }

        generateOptionView(view)

        // Counts every entry in the app-wide surveyList whose principalQuestionId equals this
        // question's id, for any respondent. A count of 0, which includes the case of a null
        // question, shows the dialog instead of advancing.
        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {

            var size = 0
            for (answer in (activity?.application as TmsSurveyApp).surveyList) {
                val principalQuestionId = answer.principalQuestionId
                if (question != null) {
                    if (principalQuestionId == question!!.id) {
                        size++
                    }
                }
            }
            if (size > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {
                // activity!! assumes the fragment is still attached when the button is clicked.
                AlertDialog.Builder(activity!!)
                        .setMessage("Please input one answer to continue otherwise skip this question")
                        .setPositiveButton("OK") { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                        }.create().show()
            }
        }

        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    /**
     * The inflated menu must contain an item with id action_skip for onOptionsItemSelected to
     * offer skipping.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the Skip item opens a dialog. Every item, Skip included, still falls through to the
        // superclass result at the end.
        if(item.itemId == R.id.action_skip){
           AlertDialog.Builder(context!!).setMessage("Do you want to skip this question?")
                    .setPositiveButton("Yes"){dialog: DialogInterface, _:Int ->
                        val answerIterator = (activity?.application as TmsSurveyApp).surveyList.iterator()

                        while (answerIterator.hasNext()){
                            val answer = answerIterator.next()
                            if(answer.respondentId == respondentId && answer.principalQuestionId == question?.id)
                                answerIterator.remove()
                        }

                        onViewPagerActionListener?.onNextClicked()
                        dialog.dismiss()
                    }
                    .setNegativeButton("Cancel"){dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                    }.create().show()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Appends one horizontal row to llContainer for each sub-question, in list order. The weights
     * split the row's weightSum of 100 into 12 for the number, 48 for the text, and 8 per option
     * cell. Five radio cells make 12+48+40=100. Four blank cells make 92, so the last 8 units show
     * the row's black background. The method needs question and its subQuestionList to be
     * non-null, or the !! throws.
     */
    @SuppressLint("SetTextI18n")
    private fun generateOptionView(root: View){
        val dimen2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dimen1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dimen8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        // Counts only level-1 sub-questions. For levels 1, 2, 2, 1 the rows are numbered 1, blank,
        // blank, 2.
        var sNo = 0

        for (subQuestion in question?.subQuestionList!!) {
            val llQuestion = LinearLayout(context)
            val llLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            llQuestion.layoutParams = llLp
            llQuestion.orientation = LinearLayout.HORIZONTAL
            llQuestion.weightSum = 100f
            // Every cell has 1dp margins over this black row background, so the gaps appear as
            // grid lines. The first and last cells use 2dp on their outer side.
            llQuestion.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))

            // Level-1 rows get a visible number. Any other level gets an empty cell of the same
            // weight and margins, so the columns stay aligned.
            if (subQuestion.level == 1) {
                sNo++
                val tvSno = TextView(context)
                val lpSno = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12f)
                lpSno.topMargin = dimen1dp
                lpSno.marginStart = dimen2dp
                lpSno.marginEnd = dimen1dp
                lpSno.bottomMargin = dimen1dp
                tvSno.layoutParams = lpSno
                tvSno.text = String.format("%d", sNo)
                tvSno.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                // Every cell in a row reads backgroundColor before the row is added to
                // llContainer. The child count is therefore the same for the whole row, and all
                // its cells share one colour.
                tvSno.setBackgroundColor(backgroundColor)
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)

                llQuestion.addView(tvSno)
            } else {
                val emptyView1 = View(context)
                val lpEmptyView1 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12f)
                lpEmptyView1.topMargin = dimen1dp
                lpEmptyView1.marginStart = dimen2dp
                lpEmptyView1.marginEnd = dimen1dp
                lpEmptyView1.bottomMargin = dimen1dp
                emptyView1.layoutParams = lpEmptyView1
                emptyView1.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView1.setBackgroundColor(backgroundColor)
                llQuestion.addView(emptyView1)
            }

            // Only the exact answerType "TextBox" gets an editable cell, with the title shown as
            // its hint. Every other type shows the title as bold text. In both cases the options
            // column that follows depends only on answerOptionList.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val lpQues = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 48f)
                lpQues.topMargin = dimen1dp
                lpQues.marginStart = dimen1dp
                lpQues.marginEnd = dimen1dp
                lpQues.bottomMargin = dimen1dp
                etQuestion.layoutParams = lpQues
                val questionText: CharSequence
                // Level-1 titles are used as plain text. Deeper levels get a bullet prefix and are
                // parsed as HTML, so markup in those titles is rendered.
                questionText = if (subQuestion.level == 1) {
                    String.format("%s", subQuestion.title)
                } else {
                    Html.fromHtml("\u2022 " + subQuestion.title)
                }
                etQuestion.hint = questionText
                // Reserves five lines of height, and the cell's MATCH_PARENT height stretches the
                // whole row to fit them.
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(backgroundColor)
                etQuestion.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP

                etQuestion.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int,
                                                   i2: Int) {
                    }

                    // Runs on every keystroke. Each edit removes the entry AnswerUtility reports
                    // for this sub-question, using the second value of its result as the
                    // surveyList index, and then stores the full current text. Typing "ab"
                    // replaces the "a" entry with "ab". Clearing the field leaves no entry at all,
                    // so Next may then block.
                    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                        val doesAnswerExist = AnswerUtility.doesSingleSelectAnswerExist(activity!!,
                                                                          subQuestion,
                                                                          respondentId)
                        if(doesAnswerExist.first){
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(doesAnswerExist.second)
                        }

                        // Text answers set respondentAnswer and no answerOptionId. Only the radio
                        // cells set answerOptionId.
                        if (!charSequence.isNullOrEmpty()) {
                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    setRespondentId(this@QuestionTwentyOneFragmentV2.respondentId)
                                    setQuestionnaireId(question?.questionnaireId ?: 0)
                                    setPrincipalQuestionId(question?.id ?: 0)
                                    setQuestionId(subQuestion.id)
                                    setRespondentAnswer(charSequence.toString())
                                    setQuestionCategoryId(question?.questionCategoryId ?: 0)
                                })
                        }
                    }

                    override fun afterTextChanged(editable: Editable?) {

                    }
                })

                llQuestion.addView(etQuestion)
            } else {
                val tvQues = TextView(context)
                val lpQues = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 48f)
                lpQues.topMargin = dimen1dp
                lpQues.marginStart = dimen1dp
                lpQues.marginEnd = dimen1dp
                lpQues.bottomMargin = dimen1dp
                tvQues.layoutParams = lpQues
                val questionText: CharSequence
                questionText = if (subQuestion.level == 1) {
                    String.format("%s", subQuestion.title)
                } else {
                    Html.fromHtml("\u2022 " + subQuestion.title)
                }
                tvQues.text = questionText
                tvQues.setBackgroundColor(backgroundColor)
                tvQues.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)

                llQuestion.addView(tvQues)
            }

            // A sub-question with no answer options gets four plain coloured cells instead of
            // radio buttons. Nothing in these cells can be selected or stored.
            if (subQuestion.answerOptionList.isEmpty()) {
                val emptyView2 = View(context)
                val lpEmptyView2 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView2.topMargin = dimen1dp
                lpEmptyView2.marginStart = dimen1dp
                lpEmptyView2.marginEnd = dimen1dp
                lpEmptyView2.bottomMargin = dimen1dp
                emptyView2.layoutParams = lpEmptyView2
                emptyView2.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView2.setBackgroundColor(backgroundColor)
                llQuestion.addView(emptyView2)

                val emptyView3 = View(context)
                val lpEmptyView3 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView3.topMargin = dimen1dp
                lpEmptyView3.marginStart = dimen1dp
                lpEmptyView3.marginEnd = dimen1dp
                lpEmptyView3.bottomMargin = dimen1dp
                emptyView3.layoutParams = lpEmptyView3
                emptyView3.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView3.setBackgroundColor(backgroundColor)
                llQuestion.addView(emptyView3)

                val emptyView4 = View(context)
                val lpEmptyView4 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView4.topMargin = dimen1dp
                lpEmptyView4.marginStart = dimen1dp
                lpEmptyView4.marginEnd = dimen1dp
                lpEmptyView4.bottomMargin = dimen1dp
                emptyView4.layoutParams = lpEmptyView4
                emptyView4.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView4.setBackgroundColor(backgroundColor)
                llQuestion.addView(emptyView4)

                val emptyView5 = View(context)
                val lpEmptyView5 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView5.topMargin = dimen1dp
                lpEmptyView5.marginStart = dimen1dp
                // This last cell takes the 2dp outer end margin so the black border matches the
                // row's start edge.
                lpEmptyView5.marginEnd = dimen2dp
                lpEmptyView5.bottomMargin = dimen1dp
                emptyView5.layoutParams = lpEmptyView5
                emptyView5.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView5.setBackgroundColor(backgroundColor)
                llQuestion.addView(emptyView5)
            } else {
                // The five buttons are not in a RadioGroup, so each listener unchecks the other
                // four by hand. When it is non-empty, answerOptionList must hold at least five
                // options, because the buttons read fixed indices 0 to 4.
                val rbOne = RadioButton(context)
                val rbTwo = RadioButton(context)
                val rbThree = RadioButton(context)
                val rbFour = RadioButton(context)
                val rbFive = RadioButton(context)

                val lpOptionOne = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOptionOne.topMargin = dimen1dp
                lpOptionOne.marginStart = dimen1dp
                lpOptionOne.marginEnd = dimen1dp
                lpOptionOne.bottomMargin = dimen1dp
                rbOne.layoutParams = lpOptionOne
                rbOne.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbOne.gravity = Gravity.CENTER
                rbOne.setBackgroundColor(backgroundColor)
                rbOne.setTextColor(Color.parseColor("#212121"))

                // Unchecking the siblings fires their listeners with isChecked false, and those
                // calls return at once. Only the newly checked button removes the earlier entry
                // for this sub-question and appends a new one with its option id.
                rbOne.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false

                        val doesAnswerExist = AnswerUtility.doesSingleSelectAnswerExist(activity!!,
                                                                          subQuestion,
                                                                          respondentId)
                        if(doesAnswerExist.first){
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(doesAnswerExist.second)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                setRespondentId(this@QuestionTwentyOneFragmentV2.respondentId)
                                setQuestionnaireId(question?.questionnaireId ?: 0)
                                setPrincipalQuestionId(question?.id ?: 0)
                                setQuestionId(subQuestion.id)
                                // rbOne always stores the first option's id, whatever labels the
                                // options carry. The buttons show no text of their own.
                                setAnswerOptionId(subQuestion.answerOptionList[0].id)
                                setQuestionCategoryId(question?.questionCategoryId ?: 0)
                            })
                    }
                }

                llQuestion.addView(rbOne)

                val lpOptionTwo = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOptionTwo.topMargin = dimen1dp
                lpOptionTwo.marginStart = dimen1dp
                lpOptionTwo.marginEnd = dimen1dp
                lpOptionTwo.bottomMargin = dimen1dp
                rbTwo.layoutParams = lpOptionTwo
                rbTwo.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbTwo.gravity = Gravity.CENTER
                rbTwo.setBackgroundColor(backgroundColor)
                rbTwo.setTextColor(Color.parseColor("#212121"))

                rbTwo.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbOne.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false

                        val doesAnswerExist = AnswerUtility.doesSingleSelectAnswerExist(activity!!,
                                                                          subQuestion,
                                                                          respondentId)
                        if(doesAnswerExist.first){
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(doesAnswerExist.second)
                        }

                        (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    setRespondentId(this@QuestionTwentyOneFragmentV2.respondentId)
                                    setQuestionnaireId(question?.questionnaireId ?: 0)
                                    setPrincipalQuestionId(question?.id ?: 0)
                                    setQuestionId(subQuestion.id)
                                    // rbTwo stores the option at index 1.
                                    setAnswerOptionId(subQuestion.answerOptionList[1].id)
                                    setQuestionCategoryId(question?.questionCategoryId ?: 0)
                                })
                    }
                }

                llQuestion.addView(rbTwo)

                val lpOptionThree = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOptionThree.topMargin = dimen1dp
                lpOptionThree.marginStart = dimen1dp
                lpOptionThree.marginEnd = dimen1dp
                lpOptionThree.bottomMargin = dimen1dp
                rbThree.layoutParams = lpOptionThree
                rbThree.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbThree.gravity = Gravity.CENTER
                rbThree.setBackgroundColor(backgroundColor)
                rbThree.setTextColor(Color.parseColor("#212121"))

                rbThree.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbOne.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false

                        val doesAnswerExist = AnswerUtility.doesSingleSelectAnswerExist(activity!!,
                                                                          subQuestion,
                                                                          respondentId)
                        if(doesAnswerExist.first){
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(doesAnswerExist.second)
                        }

                        (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply{
                                    setRespondentId(this@QuestionTwentyOneFragmentV2.respondentId)
                                    setQuestionnaireId(question?.questionnaireId ?: 0)
                                    setPrincipalQuestionId(question?.id ?: 0)
                                    setQuestionId(subQuestion.id)
                                    // rbThree stores the option at index 2.
                                    setAnswerOptionId(subQuestion.answerOptionList[2].id)
                                    setQuestionCategoryId(question?.questionCategoryId ?: 0)
                                })
                    }
                }

                llQuestion.addView(rbThree)

                val lpOptionFour = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOptionFour.topMargin = dimen1dp
                lpOptionFour.marginStart = dimen1dp
                lpOptionFour.marginEnd = dimen1dp
                lpOptionFour.bottomMargin = dimen1dp
                rbFour.layoutParams = lpOptionFour
                rbFour.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbFour.gravity = Gravity.CENTER
                rbFour.setBackgroundColor(backgroundColor)
                rbFour.setTextColor(Color.parseColor("#212121"))

                rbFour.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbOne.isChecked = false
                        rbFive.isChecked = false

                        val doesAnswerExist = AnswerUtility.doesSingleSelectAnswerExist(activity!!,
                                                                          subQuestion,
                                                                          respondentId)
                        if(doesAnswerExist.first){
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(doesAnswerExist.second)
                        }

                        (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    setRespondentId(this@QuestionTwentyOneFragmentV2.respondentId)
                                    setQuestionnaireId(question?.questionnaireId ?: 0)
                                    setPrincipalQuestionId(question?.id ?: 0)
                                    setQuestionId(subQuestion.id)
                                    // rbFour stores the option at index 3.
                                    setAnswerOptionId(subQuestion.answerOptionList[3].id)
                                    setQuestionCategoryId(question?.questionCategoryId ?: 0)
                                })
                    }
                }

                llQuestion.addView(rbFour)

                val lpOptionFive = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOptionFive.topMargin = dimen1dp
                lpOptionFive.marginStart = dimen1dp
                // rbFive is the row's last cell, so it takes the 2dp outer end margin.
                lpOptionFive.marginEnd = dimen2dp
                lpOptionFive.bottomMargin = dimen1dp
                rbFive.layoutParams = lpOptionFive
                rbFive.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbFive.gravity = Gravity.CENTER
                rbFive.setBackgroundColor(backgroundColor)
                rbFive.setTextColor(Color.parseColor("#212121"))

                rbFive.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbOne.isChecked = false

                        val doesAnswerExist = AnswerUtility.doesSingleSelectAnswerExist(activity!!,
                                                                          subQuestion,
                                                                          respondentId)
                        if(doesAnswerExist.first){
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(doesAnswerExist.second)
                        }

                        (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    setRespondentId(this@QuestionTwentyOneFragmentV2.respondentId)
                                    setQuestionnaireId(question?.questionnaireId ?: 0)
                                    setPrincipalQuestionId(question?.id ?: 0)
                                    setQuestionId(subQuestion.id)
                                    // rbFive stores the option at index 4, the highest index this
                                    // row reads.
                                    setAnswerOptionId(subQuestion.answerOptionList[4].id)
                                    setQuestionCategoryId(question?.questionCategoryId ?: 0)
                                })
                    }
                }

                llQuestion.addView(rbFive)
            }

            // The row is added only after all its cells exist. That is what keeps backgroundColor
            // constant within a row. For example, with no existing children the first row is
            // white, the second row is light blue, and the third is white again.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    // Alternates row colours based on how many rows are already in the container
    private val backgroundColor: Int
        get() = if (view!!.findViewById<LinearLayout>(R.id.llContainer).childCount % 2 != 0)
            /**
             * The getter is evaluated on every read and uses view!!, so it needs the fragment's
             * view to exist.
             */
            Color.parseColor("#c4e3ed")
        else
            Color.WHITE

    companion object{
        /**
         * Bundle key under which callers put the Question parcelable that onCreate reads.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

}

/**
 * These file-private setters only assign the named AnswerDto property. They are used inside the
 * apply blocks, so each answer is filled in one expression before it is added to surveyList.
 */
private fun AnswerDto.setRespondentId(value: Int) { respondentId = value }
private fun AnswerDto.setQuestionnaireId(value: Int) { questionnaireId = value }
private fun AnswerDto.setPrincipalQuestionId(value: Int) { principalQuestionId = value }
private fun AnswerDto.setQuestionId(value: Int) { questionId = value }
private fun AnswerDto.setAnswerOptionId(value: Int) { answerOptionId = value }
private fun AnswerDto.setQuestionCategoryId(value: Int) { questionCategoryId = value }
/**
 * Accepts null, but this screen only passes non-empty text here, since empty input skips the add.
 */
private fun AnswerDto.setRespondentAnswer(value: String?) { respondentAnswer = value }
