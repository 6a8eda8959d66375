/*
 * Shows one survey question as a table. The table has a header, a numbered list of sub-questions
 * built at runtime, and Next/Previous buttons that pass navigation to the host through
 * OnViewPagerActionListener. The question and respondent id are read from the fragment arguments
 * in onCreate, before onViewCreated builds the rows, so the arguments must be set when the
 * fragment is created. Each row is either a free-text box or a five-option scale of radio buttons,
 * and every edit or selection rewrites that sub-question's answer in the application's shared
 * surveyList. Next advances only when surveyList holds at least one answer for this question, and
 * the Skip menu item deletes this respondent's answers for it before advancing.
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
 * Holds no answers of its own: they live only in TmsSurveyApp.surveyList, which the listeners
 * below edit in place. generateOptionView never reads that list, so rebuilt rows start with
 * nothing typed or checked, even when answers are stored.
 */
class QuestionElevenFragment : Fragment() {

    /**
     * Read from the KEY_QUESTION argument in onCreate; its id links every stored answer to this
     * page.
     */
    private var question: Question? = null
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    /**
     * Comes from the KEY_RESPONDENT_ID argument, or 0 when there are no arguments. It is written
     * into every AnswerDto and used by Skip to choose which answers to delete.
     */
    private var respondentId: Int = 0

    companion object{
        /**
         * Argument key the creator of this fragment must use for the parcelable Question; the
         * respondent id key is a literal string in onCreate.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener is kept only when the host implements it; otherwise it stays null and the
        // Next, Previous and Skip navigation calls do nothing, because they all go through ?.
        if (context is OnViewPagerActionListener){
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so the host calls onCreateOptionsMenu and onOptionsItemSelected for the Skip
        // item.
        setHasOptionsMenu(true)
        // A missing argument leaves question null; the header texts and answer ids below then fall
        // back through their ?. and ?: paths.
        question = arguments?.getParcelable(KEY_QUESTION)
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_set_two_question_eleven, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        view.findViewById<TextView>(R.id.tvQuestionText).text = String.format("%s. %s", question?.questionNumber, question?.title)
        // Hides the sub-header both for a real null and for the literal text "null", so either
        // form in the data leaves no empty line.
        if (question?.subHeader != null){
            if (question?.subHeader != "null"){
                view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
                view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader
            }else{
                view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
            }
        }else{
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        }
        // Rows are built here, after the view exists, because getBackgroundColor reaches
        // llContainer through the fragment's view.
        generateOptionView(view)

        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener{
            // Counts stored answers whose principalQuestionId is this question's id. One typed
            // text or one checked option in any row is enough; for example, two answered rows give
            // flag 2 and the page advances.
            var flag = 0
            (activity?.application as TmsSurveyApp).surveyList.forEach{
                if (it.principalQuestionId == question?.id){
                    flag++
                }
            }
            if (flag > 0){
                onViewPagerActionListener?.onNextClicked()
            }else{
                // With no answer stored the page stays put, and the dialog points the user to Skip
                // instead.
                AlertDialog.Builder(activity!!)
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK"){ dialog, _ ->
                        dialog.dismiss()
                    }.create().show()
            }
        }

        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener{
            // Going back needs no answer check.
            onViewPagerActionListener?.onPreviousClick()
        }


    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // menu_set_1 supplies the action_skip item handled below.
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Skip asks first; nothing changes if the user picks Cancel.
        if (item.itemId == R.id.action_skip){


            AlertDialog.Builder(context!!)
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes"){ dialog, _ ->

                    (activity?.application as TmsSurveyApp).surveyList.removeAll {
                        // Deletes every answer this respondent gave on this page, across all rows,
                        // so a skipped question leaves nothing behind in surveyList.
                        it.respondentId == respondentId && it.principalQuestionId == question?.id
                    }


                    // Advancing here bypasses the answer check done by the Next button.
                    onViewPagerActionListener?.onNextClicked()

                    dialog.dismiss()
                }
                .setNegativeButton("Cancel"){dialog, _ ->
                    dialog.dismiss()
                }.create().show()

        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds one horizontal row per sub-question and appends it to llContainer. Each row splits a
     * weightSum of 100 into a 12 number cell, a 48 text cell and five 8 answer cells: 12 + 48 + 5
     * × 8 = 100. Every cell has margins over the row's black background, so the black showing
     * through forms the grid lines.
     */
    private fun generateOptionView(root: View){
        // Dimension resources are read in pixels, so margins and padding scale with screen
        // density.
        val pTwo = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val pOne = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val pEight = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        // Counts only level-1 sub-questions, so levels 1, 2, 2, 1 show the numbers 1, blank,
        // blank, 2.
        var sNo = 0

        // Walks the sub-questions by index in list order; rows appear in that same order.
        for (i in 0 until question?.subQuestionList!!.size){
            val subQuestion = question?.subQuestionList!![i]

            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            llQuestion.orientation = LinearLayout.HORIZONTAL
            llQuestion.weightSum = 100f
            // Black behind the cells turns their 1dp and 2dp margins into visible borders.
            llQuestion.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))

            //S.no
            if (subQuestion.level == 1){
                sNo++
                val tvSno = TextView(context)
                val lpSno = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f)
                lpSno.topMargin = pOne
                // The first cell takes the 2dp start margin, making the outer left border thicker
                // than the inner lines.
                lpSno.marginStart = pTwo
                lpSno.marginEnd = pOne
                lpSno.bottomMargin = pOne
                tvSno.layoutParams = lpSno

                tvSno.text = String.format("%d", sNo)


                tvSno.setPadding(pEight,pEight,pEight,pEight)
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            }else{

                // Lower-level rows keep an empty 12-weight cell so their text lines up under the
                // text of the numbered rows.
                val emptyView = View(context)
                val lpEmptyView = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f)
                lpEmptyView.topMargin = pOne
                lpEmptyView.marginStart = pTwo
                lpEmptyView.marginEnd = pOne
                lpEmptyView.bottomMargin = pOne
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(pEight,pEight,pEight,pEight)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)

            }


            //Question text
            if (subQuestion.answerType == "TextBox"){
                // A TextBox sub-question gets an editable cell with its title shown as the hint;
                // any other type gets a bold, read-only title.
                val etQuestion = EditText(context)
                val lpQues = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 48f)
                lpQues.topMargin = pOne
                lpQues.marginStart = pOne
                lpQues.marginEnd = pOne
                lpQues.bottomMargin = pOne
                etQuestion.layoutParams = lpQues
                // Level-1 titles show as plain text. Other levels get a leading bullet through
                // Html.fromHtml, so any HTML markup in those titles is rendered.
                etQuestion.hint = when (subQuestion.level) {
                    1 -> {
                        String.format("%s", subQuestion.title)
                    }
                    else -> {
                        Html.fromHtml("\u2022 ${subQuestion.title}")
                    }
                }

                // Five lines tall with text starting at the top, to hold a longer free answer.
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(pEight,pEight,pEight,pEight)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                etQuestion.addTextChangedListener(object: TextWatcher{
                    override fun afterTextChanged(s: Editable?) {

                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    // Runs on every keystroke. Any stored answer for this sub-question is removed
                    // first, then a fresh one with the whole current text is added. Typing "ab"
                    // stores "a", then replaces it with "ab"; deleting back to empty leaves no
                    // answer at all.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                        // The result is used as a pair: first says whether an answer for this
                        // sub-question and respondent is stored, second is that answer's index in
                        // surveyList for removeAt.
                        val answerData = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (answerData.first){
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(answerData.second)
                        }


                        // Empty text stores nothing, which is how clearing the box withdraws the
                        // answer.
                        if (!s.isNullOrEmpty()){
                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    // The qualified this is needed because inside apply the bare
                                    // name respondentId refers to the AnswerDto's own property.
                                    this.respondentId = this@QuestionElevenFragment.respondentId
                                    // Question-level ids fall back to 0 when question is null.
                                    this.questionnaireId = question?.questionnaireId ?: 0
                                    this.principalQuestionId = question?.id ?: 0
                                    this.questionId = subQuestion.id
                                    // Text answers fill respondentAnswer and leave answerOptionId
                                    // unset.
                                    this.respondentAnswer = s.toString()
                                    this.questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }

                })
                llQuestion.addView(etQuestion)

            }else{
                val tvQues = TextView(context)
                val lpQues = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 48f)
                lpQues.topMargin = pOne
                lpQues.marginStart = pOne
                lpQues.marginEnd = pOne
                lpQues.bottomMargin = pOne
                tvQues.layoutParams = lpQues
                tvQues.text = when (subQuestion.level) {
                    1 -> {
                        String.format("%s", subQuestion.title)
                    }
                    else -> {
                        Html.fromHtml("\u2022 ${subQuestion.title}")
                    }
                }
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(pEight,pEight,pEight,pEight)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }

            // With no answer options the five answer columns are filled with blank cells so the
            // grid stays aligned; otherwise the row gets five radio buttons.
            if (subQuestion.answerOptionList.isEmpty()){

                //empty view start
                val emptyView1 = View(context)
                val lpEmptyView1 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView1.topMargin = pOne
                lpEmptyView1.marginStart = pOne
                lpEmptyView1.marginEnd = pOne
                lpEmptyView1.bottomMargin = pOne
                emptyView1.layoutParams = lpEmptyView1
                emptyView1.setPadding(pEight,pEight,pEight,pEight)
                emptyView1.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView1)

                val emptyView2 = View(context)
                val lpEmptyView2 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView2.topMargin = pOne
                lpEmptyView2.marginStart = pOne
                lpEmptyView2.marginEnd = pOne
                lpEmptyView2.bottomMargin = pOne
                emptyView2.layoutParams = lpEmptyView2
                emptyView2.setPadding(pEight,pEight,pEight,pEight)
                emptyView2.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView2)

                val emptyView3 = View(context)
                val lpEmptyView3 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView3.topMargin = pOne
                lpEmptyView3.marginStart = pOne
                lpEmptyView3.marginEnd = pOne
                lpEmptyView3.bottomMargin = pOne
                emptyView3.layoutParams = lpEmptyView3
                emptyView3.setPadding(pEight,pEight,pEight,pEight)
                emptyView3.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView3)

                val emptyView4 = View(context)
                val lpEmptyView4 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView4.topMargin = pOne
                lpEmptyView4.marginStart = pOne
                lpEmptyView4.marginEnd = pOne
                lpEmptyView4.bottomMargin = pOne
                emptyView4.layoutParams = lpEmptyView4
                emptyView4.setPadding(pEight,pEight,pEight,pEight)
                emptyView4.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView4)

                val emptyView5 = View(context)
                val lpEmptyView5 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView5.topMargin = pOne
                lpEmptyView5.marginStart = pOne
                // The last cell takes the 2dp end margin for the outer right border.
                lpEmptyView5.marginEnd = pTwo
                lpEmptyView5.bottomMargin = pOne
                emptyView5.layoutParams = lpEmptyView5
                emptyView5.setPadding(pEight,pEight,pEight,pEight)
                emptyView5.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView5)

            }else{
                // The five buttons sit directly in the row rather than in a RadioGroup, so each
                // listener below unchecks the other four itself.
                val rbOne = RadioButton(context)
                val rbTwo = RadioButton(context)
                val rbThree = RadioButton(context)
                val rbFour = RadioButton(context)
                val rbFive = RadioButton(context)

                //option buttons, kept mutually exclusive by hand
                val lpOptionOne = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpOptionOne.topMargin = pOne
                lpOptionOne.marginStart = pOne
                lpOptionOne.marginEnd = pOne
                lpOptionOne.bottomMargin = pOne
                rbOne.layoutParams = lpOptionOne
                rbOne.setPadding(pEight,pEight,pEight,pEight)
                rbOne.gravity = Gravity.CENTER
                rbOne.setBackgroundColor(getBackgroundColor())
                rbOne.setTextColor(Color.parseColor("#212121"))
                // Only a change to checked acts. Unchecking the other buttons fires their
                // listeners with false, which do nothing, so the stored answer is replaced only
                // once per click.
                rbOne.setOnCheckedChangeListener { _, b ->
                    if (b){
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false

                        val answerData = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (answerData.first){
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(answerData.second)
                        }

                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionElevenFragment.respondentId
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = subQuestion.id
                                // Options map to buttons by position, from button one at index 0
                                // to button five at index 4. The option is read at click time, so
                                // the list is expected to hold at least five options.
                                this.answerOptionId = (subQuestion.answerOptionList[0]).id
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbOne)
                val lpOptionTwo = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpOptionTwo.topMargin = pOne
                lpOptionTwo.marginStart = pOne
                lpOptionTwo.marginEnd = pOne
                lpOptionTwo.bottomMargin = pOne
                rbTwo.layoutParams = lpOptionTwo
                rbTwo.setPadding(pEight,pEight,pEight,pEight)
                rbTwo.gravity = Gravity.CENTER
                rbTwo.setBackgroundColor(getBackgroundColor())
                rbTwo.setTextColor(Color.parseColor("#212121"))
                // Same replace-then-add as the first button, storing the option id at index 1.
                rbTwo.setOnCheckedChangeListener { _, b ->
                    if (b){
                        rbOne.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false

                        val answerData = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (answerData.first){
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(answerData.second)
                        }

                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionElevenFragment.respondentId
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId = (subQuestion.answerOptionList[1]).id
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbTwo)

                val lpOptionThree = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpOptionThree.topMargin = pOne
                lpOptionThree.marginStart = pOne
                lpOptionThree.marginEnd = pOne
                lpOptionThree.bottomMargin = pOne
                rbThree.layoutParams = lpOptionThree
                rbThree.setPadding(pEight,pEight,pEight,pEight)
                rbThree.gravity = Gravity.CENTER
                rbThree.setBackgroundColor(getBackgroundColor())
                rbThree.setTextColor(Color.parseColor("#212121"))
                // Same pattern again, storing the option id at index 2.
                rbThree.setOnCheckedChangeListener { _, b ->
                    if (b){
                        rbTwo.isChecked = false
                        rbOne.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false

                        val answerData = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (answerData.first){
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(answerData.second)
                        }

                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionElevenFragment.respondentId
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId = (subQuestion.answerOptionList[2]).id
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbThree)

                val lpOptionFour = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpOptionFour.topMargin = pOne
                lpOptionFour.marginStart = pOne
                lpOptionFour.marginEnd = pOne
                lpOptionFour.bottomMargin = pOne
                rbFour.layoutParams = lpOptionFour
                rbFour.setPadding(pEight,pEight,pEight,pEight)
                rbFour.gravity = Gravity.CENTER
                rbFour.setBackgroundColor(getBackgroundColor())
                rbFour.setTextColor(Color.parseColor("#212121"))
                // Same pattern, storing the option id at index 3.
                rbFour.setOnCheckedChangeListener { _, b ->
                    if (b){
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbOne.isChecked = false
                        rbFive.isChecked = false

                        val answerData = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (answerData.first){
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(answerData.second)
                        }

                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionElevenFragment.respondentId
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId = (subQuestion.answerOptionList[3]).id
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbFour)

                val lpOptionFive = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpOptionFive.topMargin = pOne
                lpOptionFive.marginStart = pOne
                // The last column takes the 2dp end margin, matching the blank-cell case.
                lpOptionFive.marginEnd = pTwo
                lpOptionFive.bottomMargin = pOne
                rbFive.layoutParams = lpOptionFive
                rbFive.setPadding(pEight,pEight,pEight,pEight)
                rbFive.gravity = Gravity.CENTER
                rbFive.setBackgroundColor(getBackgroundColor())
                rbFive.setTextColor(Color.parseColor("#212121"))
                // Same pattern, storing the option id at index 4.
                rbFive.setOnCheckedChangeListener { _, b ->
                    if (b){
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbOne.isChecked = false

                        val answerData = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (answerData.first){
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(answerData.second)
                        }

                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionElevenFragment.respondentId
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId = (subQuestion.answerOptionList[4]).id
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbFive)

            }


            // The row is appended only after all its cells are built. llContainer's child count
            // therefore stays fixed while the row is made, and every cell in the row gets the same
            // background color.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)

        }
    }

    /**
     * Shades rows alternately by the parity of llContainer's current child count: with 0 children
     * it returns white, after 1 the light blue, after 2 white again. It finds the container
     * through the fragment's view, so it works only once that view exists.
     */
    private fun getBackgroundColor(): Int {
        val llContainer = view!!.findViewById<LinearLayout>(R.id.llContainer)
        return if (llContainer.childCount % 2 == 0) Color.WHITE else Color.parseColor("#c4e3ed")
    }

}
