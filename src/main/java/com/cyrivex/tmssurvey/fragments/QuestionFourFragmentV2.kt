/*
 * Builds one survey question as a table of sub-question rows, created in code, and records answers
 * in the application's shared surveyList as the user types or ticks. Each row has three cells: a
 * number or blank cell, a title or text field, and a tick box or blank cell. Rows are appended to
 * llContainer one by one. getBackgroundColor reads the container's current child count to stripe
 * them, so it depends on the fragment view existing and on rows being added in order. Next goes
 * forward only when surveyList already holds an entry for this question, and Skip deletes this
 * respondent's entries for it before moving on; both go through the host's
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

class QuestionFourFragmentV2 : Fragment() {
    /**
     * Read from the arguments in onCreate. Most uses go through safe calls, but generateOptionView
     * requires subQuestionList to be non-null.
     */
    private var question: Question? = null
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    /**
     * Stays 0 when the arguments carry no KEY_RESPONDENT_ID value; it is written into every
     * AnswerDto this fragment creates.
     */
    private var respondentId: Int = 0

    companion object {
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement the interface, the listener stays null and the Next,
        // Previous and Skip navigation calls do nothing.
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the options menu callbacks below would not be called, so the skip action
        // would not appear.
        setHasOptionsMenu(true)
        question = arguments?.getParcelable(KEY_QUESTION)
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question_four_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        view.findViewById<TextView>(R.id.tvQuestionText).text = String.format("%s. %s", question?.questionNumber, question?.title)
        // A sub-header counts as absent when it is null or when it holds the literal text "null".
        if (question?.subHeader == null || question?.subHeader == "null") {
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        } else {
            view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
            view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader
        }
        // Runs inside onViewCreated, when the fragment's view is already set, which
        // getBackgroundColor needs for its view!! lookup.
        generateOptionView(view)
        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // Counts every surveyList entry whose principalQuestionId matches this question,
            // without checking respondentId, so a single typed or ticked answer is enough to
            // proceed.
            var counter = 0
            (activity?.application as TmsSurveyApp).surveyList.forEach {
                if (it.principalQuestionId == question?.id) {
                    counter += 1
                }
            }
            if (counter > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {
                // Requires the fragment to be attached, since activity!! throws otherwise.
                AlertDialog.Builder(activity!!)
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") {
                            dialog, _ ->
                        dialog.dismiss()
                    }.create().show()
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
        when (item.itemId) {
            R.id.action_skip -> {
                // Requires an attached context because of context!!.
                AlertDialog.Builder(context!!)
                    .setMessage("Do you want to skip this question?")
                    .setPositiveButton("Yes") {
                            dialog, _ ->
                        val iterator = (activity?.application as TmsSurveyApp).surveyList.iterator()
                        while (iterator.hasNext()) {
                            val item = iterator.next()
                            if (item.respondentId == respondentId && item.principalQuestionId == question?.id) {
                                iterator.remove()
                            }
                        }
                        // Moves to the next page after the answers are cleared, then closes the
                        // dialog.
                        onViewPagerActionListener?.onNextClicked()
                        dialog.dismiss()
                    }
                    .setNegativeButton("Cancel") {
                            dialog, _ ->
                        dialog.dismiss()
                    }
                    .create().show()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun generateOptionView(root: View) {
        // dp3 holds the 2dp dimension, dp2 the 1dp dimension and dp the 8dp dimension. The 1dp
        // margins let the black row background show through as grid lines.
        val dp3 = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dp2 = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        var sNo = 0
        // An empty sub-question list adds no rows.
        for (i in 0 until question?.subQuestionList!!.size) {
            val subQuestion = question?.subQuestionList!![i]
            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            llQuestion.orientation = LinearLayout.HORIZONTAL
            // The three cells use weights 12, 73 and 15, which add up to this 100 sum, so they
            // split the row width in those proportions.
            llQuestion.weightSum = 100f
            llQuestion.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))
            // Only level-1 sub-questions advance the running number. For levels 1, 2, 2, 1 the
            // first cells show 1, blank, blank, 2.
            if (subQuestion.level == 1) {
                sNo += 1
                val tvSno = TextView(context)
                val lpSno = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f)
                lpSno.topMargin = dp2
                lpSno.marginStart = dp3
                lpSno.marginEnd = dp2
                lpSno.bottomMargin = dp2
                tvSno.layoutParams = lpSno
                tvSno.text = String.format("%d", sNo)
                tvSno.setPadding(dp, dp, dp, dp)
                // The colour depends on how many rows the container already holds. This row has
                // not been added yet, so all its cells get the same colour.
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                val emptyView = View(context)
                val lesSno = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f)
                lesSno.topMargin = dp2
                lesSno.marginStart = dp3
                lesSno.marginEnd = dp2
                lesSno.bottomMargin = dp2
                emptyView.layoutParams = lesSno
                emptyView.setPadding(dp, dp, dp, dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            }
            // A "TextBox" answer type gets an editable five-line field that shows the title as its
            // hint. Every other type shows the title as bold text.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val lpQues = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 73f)
                lpQues.topMargin = dp2
                lpQues.marginStart = dp2
                lpQues.marginEnd = dp2
                lpQues.bottomMargin = dp2
                etQuestion.layoutParams = lpQues
                val questionTitle = if (subQuestion.level == 1) {
                    String.format("%s", subQuestion.title)
                } else {
                    // Deeper-level titles get a bullet prefix and are parsed as HTML.
                    Html.fromHtml("\u2022 ${subQuestion.title}")
                }
                etQuestion.hint = questionTitle
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(dp, dp, dp, dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                etQuestion.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {
                    }

                    override fun beforeTextChanged(
                        charSequence: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                    }

                    override fun onTextChanged(
                        charSequence: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                        // On every text change, the entry that the lookup reports is removed
                        // first. A new entry holding the full current text is then added if the
                        // text is non-empty. Clearing the field therefore leaves no entry for this
                        // sub-question. The returned pair is used as a found flag and a position
                        // in surveyList.
                        val (exist, index) = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, subQuestion,respondentId
                        )
                        if (exist) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(index)
                        }
                        if (!charSequence.isNullOrEmpty()) {
                            val survey = (activity?.application as TmsSurveyApp).surveyList
                            val answerObject = AnswerDto().apply {
                                this.respondentId = this@QuestionFourFragmentV2.respondentId
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.respondentAnswer = charSequence.toString()
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                            survey.add(answerObject)
                        }
                    }
                })
                llQuestion.addView(etQuestion)
            } else {
                val tvQues = TextView(context)
                val lpQues = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 73f)
                lpQues.topMargin = dp2
                lpQues.marginStart = dp2
                lpQues.marginEnd = dp2
                lpQues.bottomMargin = dp2
                tvQues.layoutParams = lpQues
                // This local shadows the question field within this branch only.
                val question = if (subQuestion.level == 1) {
                    String.format("%s", subQuestion.title)
                } else {
                    Html.fromHtml("\u2022 ${subQuestion.title}")
                }
                tvQues.text = question
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(dp, dp, dp, dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }
            // With no answer options, the third cell is blank. Otherwise the tick box is bound
            // only to the first option in the list.
            if (subQuestion.answerOptionList.isEmpty()) {
                val emptyView1 = View(context)
                val les2Sno = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15f)
                les2Sno.topMargin = dp2
                les2Sno.marginStart = dp2
                les2Sno.marginEnd = dp3
                les2Sno.bottomMargin = dp2
                emptyView1.layoutParams = les2Sno
                emptyView1.setPadding(dp, dp, dp, dp)
                emptyView1.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView1)
            } else {
                val cbTick = CheckBox(context)
                val lpOptionTick = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15f)
                lpOptionTick.topMargin = dp2
                lpOptionTick.marginStart = dp2
                lpOptionTick.marginEnd = dp3
                lpOptionTick.bottomMargin = dp2
                cbTick.layoutParams = lpOptionTick
                cbTick.setPadding(dp, dp, dp, dp)
                cbTick.gravity = Gravity.CENTER
                cbTick.setBackgroundColor(getBackgroundColor())
                cbTick.setTextColor(Color.parseColor("#212121"))
                // The lookup uses the first option's id and the respondent. Checking adds an entry
                // with that answerOptionId only if none was found, so repeated checks create no
                // duplicates. Unchecking removes the found entry.
                cbTick.setOnCheckedChangeListener {
                        _, isChecked ->
                    val (exist, index) = AnswerUtility.doesMultiSelectAnswerExist(
                        activity!!,
                        subQuestion.answerOptionList[0].id, respondentId
                    )
                    if (isChecked) {
                        if (!exist) {
                            val survey = (activity?.application as TmsSurveyApp).surveyList
                            val answerObject = AnswerDto().apply {
                                this.respondentId = this@QuestionFourFragmentV2.respondentId
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId = subQuestion.answerOptionList[0].id
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                            survey.add(answerObject)
                        }
                    } else if (exist) {
                        (activity?.application as TmsSurveyApp).surveyList.removeAt(index)
                    }
                }
                llQuestion.addView(cbTick)
            }
            // Adding the row raises the container's child count, which flips the stripe colour
            // used by the next row.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }

    }

    /**
     * Requires the fragment view to exist, since view!! throws otherwise.
     */
    private fun getBackgroundColor(): Int {
        val llContainer = view!!.findViewById<LinearLayout>(R.id.llContainer)
        // An odd child count gives the light blue colour and an even count gives white. The first
        // row sees 0 children and is white, the second sees 1 and is light blue.
        return if (llContainer.childCount % 2 != 0) Color.parseColor("#c4e3ed") else Color.WHITE
    }
}
