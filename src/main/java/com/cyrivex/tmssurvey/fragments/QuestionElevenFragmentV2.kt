/*
 * Shows one survey question whose sub-questions are laid out as a grid of rows, and records what
 * the respondent enters into the survey list held by the application object. onCreate reads the
 * question and respondent id from the arguments. onViewCreated fills the header and calls
 * generateOptionView to build the rows. Each row's text box or radio buttons replace that
 * sub-question's entry in the shared list as soon as the input changes. The Next button and the
 * skip menu item read and prune that same list, then pass navigation back to the host through
 * OnViewPagerActionListener.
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

class QuestionElevenFragmentV2 : Fragment() {

    private var question: Question? = null
    /**
     * Read from the "KEY_RESPONDENT_ID" argument, and 0 when the argument is absent. Every answer
     * written here carries this id, and skip removes only entries that have it.
     */
    private var respondentId: Int = 0
    /**
     * Set only when the hosting context implements the interface. Otherwise Next, Previous and
     * skip finish without moving the pager, because every call goes through a safe call.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null

    companion object {
        /**
         * Argument key for the parcelable Question read in onCreate. The respondent id uses its
         * own literal key instead.
         */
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
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called, and the skip
        // action never appears.
        setHasOptionsMenu(true)
        question = arguments?.getParcelable(KEY_QUESTION)
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_question_eleven_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        // If question is null, String.format prints each null argument as "null", so the text
        // reads "null. null".
        view.findViewById<TextView>(R.id.tvQuestionText).text = String.format("%s. %s", question?.questionNumber, question?.title)
        // The literal string "null" is treated like a missing sub-header, so the text view is
        // hidden in both cases rather than showing that word.
        if (question?.subHeader != null && question?.subHeader != "null") {
            view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
            view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader
        } else {
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        }

        // This has to run after the view exists, because the row colours come from
        // getBackgroundColor, which finds the container through the fragment's view.
        generateOptionView(view)

        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            var size = 0
            // Counts entries for this question across the whole list, whatever their respondent
            // id. One stored answer to any sub-question is therefore enough to advance.
            for (answer in (activity?.application as TmsSurveyApp).surveyList) {
                if (answer.principalQuestionId == question?.id) {
                    size++
                }
            }
            if (size > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {
                // Shown when the count is zero. The pager stays on this page.
                AlertDialog.Builder(activity!!).setMessage("Please input one answer to continue otherwise skip this question").setPositiveButton("OK") { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }.create().show()
            }
        }

        // Going back has no answer check, and answers already stored stay in the list.
        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_skip -> {
                // Throws if the fragment has no context when the item is chosen.
                AlertDialog.Builder(context ?: throw NullPointerException()).setMessage("Do you want to skip this question?").setPositiveButton("Yes") { dialogInterface, _ ->
                    val it = (activity?.application as TmsSurveyApp).surveyList.iterator()
                    while (it.hasNext()) {
                        val answerDto = it.next()
                        if (answerDto.respondentId == respondentId && answerDto.principalQuestionId == question?.id) {
                            it.remove()
                        }
                    }
                    // Navigation comes after the removal, so the next page sees the list without
                    // this question's answers.
                    onViewPagerActionListener?.onNextClicked()
                    dialogInterface.dismiss()
                }.setNegativeButton("Cancel") { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }.create().show()
            }
        }
        // The super result is returned for every item, including after the skip dialog has been
        // shown.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds one horizontal row per sub-question and appends it to llContainer. The cell weights
     * add up to the row's weight sum of 100: 15 for the serial cell, 55 for the title or text box,
     * and 15 for each of the two trailing cells. Each cell sits in a black row with 1dp margins,
     * or 2dp at the outer edges, so the black shows between cells as grid lines. Throws when the
     * question or its sub-question list is null.
     */
    private fun generateOptionView(root: View) {

        val dimen2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dimen1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dimen8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        // Counts only level-1 sub-questions, so with levels 1, 2, 2, 1 the serial cells read 1,
        // blank, blank, 2.
        var sNo = 0

        for (i in 0 until (question?.subQuestionList?.size ?: throw NullPointerException())) {
            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            llQuestion.orientation = LinearLayout.HORIZONTAL
            llQuestion.weightSum = 100F
            llQuestion.setBackgroundColor(ContextCompat.getColor(context ?: throw NullPointerException(), android.R.color.black))

            val subQuestion = question?.subQuestionList?.get(i) ?: throw NullPointerException()

            if (subQuestion.level == 1) {
                sNo++

                val tvSno = TextView(context)
                val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 15F)
                lp.topMargin = dimen1dp
                lp.marginStart = dimen2dp
                lp.marginEnd = dimen1dp
                lp.bottomMargin = dimen1dp
                tvSno.layoutParams = lp
                tvSno.text = String.format("%d", sNo)
                tvSno.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                // Other levels get a blank cell of the same width, so their title still lines up
                // in the middle column.
                val emptyView = View(context)
                val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 15F)
                lp.topMargin = dimen1dp
                lp.marginStart = dimen2dp
                lp.marginEnd = dimen1dp
                lp.bottomMargin = dimen1dp
                emptyView.layoutParams = lp
                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            }

            // Only the exact answer type "TextBox" gets an editable cell. Any other value shows
            // the title as bold plain text.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val lpQues = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 55F)
                lpQues.topMargin = dimen1dp
                lpQues.marginStart = dimen1dp
                lpQues.marginEnd = dimen1dp
                lpQues.bottomMargin = dimen1dp
                etQuestion.layoutParams = lpQues
                // Level-1 titles are shown as they are. Deeper levels get a bullet prefix and go
                // through Html.fromHtml, so markup in those titles is rendered.
                etQuestion.hint = if (subQuestion.level == 1) String.format("%s", subQuestion.title) else Html.fromHtml("\u2022 ${subQuestion.title}")
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                etQuestion.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) { }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                    // Runs on every change to the text. The stored entry for this sub-question is
                    // removed first, and then a new one holding the full current text is added.
                    // Typing "ab" stores "a", then replaces it with "ab". Clearing the box removes
                    // the entry and adds nothing, so an emptied box stops counting for Next.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        val doesExist = AnswerUtility.doesSingleSelectAnswerExist(activity ?: throw NullPointerException(), subQuestion, respondentId)
                        // The pair's second value is used as a list index. The removal therefore
                        // comes before the add, while that index still points at the old entry.
                        if (doesExist.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                        }
                        if (s != null && s.isNotEmpty()) {
                            (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                                this.respondentId = this@QuestionElevenFragmentV2.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                respondentAnswer = s.toString()
                                questionCategoryId = question?.questionCategoryId ?: 0
                            })
                        }
                    }

                })
                llQuestion.addView(etQuestion)
            } else {
                val tvQues = TextView(context)
                val lpQues = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 55F)
                lpQues.topMargin = dimen1dp
                lpQues.marginStart = dimen1dp
                lpQues.marginEnd = dimen1dp
                lpQues.bottomMargin = dimen1dp
                tvQues.layoutParams = lpQues
                tvQues.text = if (subQuestion.level == 1) String.format("%s", subQuestion.title) else Html.fromHtml("\u2022 ${subQuestion.title}")
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }

            // With no answer options, the two trailing cells are blank fillers, so every row still
            // spans the full 100 weight.
            if (subQuestion.answerOptionList.isEmpty()) {
                val emptyView = View(context)
                val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 15F)
                lp.topMargin = dimen1dp
                lp.marginStart = dimen1dp
                lp.marginEnd = dimen1dp
                lp.bottomMargin = dimen1dp
                emptyView.layoutParams = lp
                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)

                val emptyView1 = View(context)
                val lp1 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 15F)
                lp1.topMargin = dimen1dp
                lp1.marginStart = dimen1dp
                lp1.marginEnd = dimen2dp
                lp1.bottomMargin = dimen1dp
                emptyView1.layoutParams = lp1
                emptyView1.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView1.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView1)

            } else {
                // The two buttons are not in a RadioGroup, so each listener unchecks the other by
                // hand to keep them mutually exclusive.
                val rbYes = RadioButton(context)
                val rbNo = RadioButton(context)

                val lpOptionYes = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 15F)
                lpOptionYes.topMargin = dimen1dp
                lpOptionYes.marginStart = dimen1dp
                lpOptionYes.marginEnd = dimen1dp
                lpOptionYes.bottomMargin = dimen1dp
                rbYes.layoutParams = lpOptionYes
                rbYes.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbYes.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                rbYes.setBackgroundColor(getBackgroundColor())
                rbYes.setTextColor(Color.parseColor("#212121"))
                // Acts only when this button becomes checked. The uncheck caused by the other
                // button's listener arrives with false and is ignored, so the two listeners never
                // trigger each other in a loop. As with the text box, any existing entry for this
                // sub-question is swapped for one carrying the id of option 0.
                rbYes.setOnCheckedChangeListener { _, b ->
                    if (b) {
                        rbNo.isChecked = false
                        val doesExist = AnswerUtility.doesSingleSelectAnswerExist(activity ?: throw NullPointerException(), subQuestion, respondentId)
                        if (doesExist.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                            this.respondentId = this@QuestionElevenFragmentV2.respondentId
                            questionnaireId = question?.questionnaireId ?: 0
                            principalQuestionId = question?.id ?: 0
                            questionId = subQuestion.id
                            // The first radio button always maps to option index 0 and the second
                            // to index 1. A sub-question with options needs at least two of them,
                            // or the lookup throws when the button is checked.
                            answerOptionId = subQuestion.answerOptionList[0].id
                            questionCategoryId = question?.questionCategoryId ?: 0
                        })
                    }
                }
                llQuestion.addView(rbYes)

                val lpOptionNo = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 15F)
                lpOptionNo.topMargin = dimen1dp
                lpOptionNo.marginStart = dimen1dp
                lpOptionNo.marginEnd = dimen2dp
                lpOptionNo.bottomMargin = dimen1dp
                rbNo.layoutParams = lpOptionNo
                rbNo.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbNo.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                rbNo.setBackgroundColor(getBackgroundColor())
                rbNo.setTextColor(Color.parseColor("#212121"))
                // Mirrors rbYes, storing the id of option 1 and unchecking rbYes.
                rbNo.setOnCheckedChangeListener { _, b ->
                    if (b) {
                        rbYes.isChecked = false
                        val doesExist = AnswerUtility.doesSingleSelectAnswerExist(activity ?: throw NullPointerException(), subQuestion, respondentId)
                        if (doesExist.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                            this.respondentId = this@QuestionElevenFragmentV2.respondentId
                            questionnaireId = question?.questionnaireId ?: 0
                            principalQuestionId = question?.id ?: 0
                            questionId = subQuestion.id
                            answerOptionId = subQuestion.answerOptionList[1].id
                            questionCategoryId = question?.questionCategoryId ?: 0
                        })
                    }
                }
                llQuestion.addView(rbNo)
            }
            // The row is added only after all its cells are built. Until then, every cell of the
            // row sees the same child count in getBackgroundColor and gets the same colour.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    // Alternates row colours based on how many rows the container already holds.
    private fun getBackgroundColor(): Int {
        // The row being built is not yet in the container, so the count is the number of rows
        // added before it. With two rows already added, 2 % 2 is 0 and the third row is white.
        // With three, the fourth row gets the light blue. view!! throws if this runs before the
        // fragment has a view.
        return if (view!!.findViewById<LinearLayout>(R.id.llContainer).childCount % 2 != 0)
            Color.parseColor("#c4e3ed")
        else Color.WHITE
    }


}
