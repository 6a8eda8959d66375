/*
 * Renders one principal survey question as a table of sub-question rows and records the answers in
 * the `surveyList` shared through the `TmsSurveyApp` application object. `onCreate` reads the
 * question and respondent id from the arguments, and `onViewCreated` fills the header texts. It
 * then calls `generateOptionView`, which builds one row per sub-question with a number cell, a
 * text or text-box cell, and an optional check box. Text and check-box listeners add or remove
 * `AnswerDto` entries as the user edits. Next only advances once at least one entry for this
 * principal question exists, and the Skip menu action removes this respondent's entries before
 * advancing.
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

class QuestionEightFragmentV2 : Fragment() {
    /**
     * Set only when the hosting activity implements the interface, so navigation calls are
     * silently ignored otherwise.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    private var question: Question? = null
    private var respondentId: Int = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The question parcelable is required later: `generateOptionView` force-unwraps its
        // sub-question list.
        question = arguments?.getParcelable(KEY_QUESTION)
        // Read under a literal key rather than a companion constant; a missing argument yields
        // respondent 0.
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question_eight_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        view.findViewById<TextView>(R.id.tvQuestionText).text =
            String.format("%s. %s", question?.questionNumber, question?.title)

        val tvSubHeader = view.findViewById<TextView>(R.id.tvSubHeader)
        // The sub-header is hidden both when it is absent and when it holds the literal text
        // "null", so either form from the data hides the view.
        if (question?.subHeader == null) {
            tvSubHeader.setGone(true)
        } else {
            if (question?.subHeader == "null") {
                tvSubHeader.setGone(true)
            } else {
                tvSubHeader.setVisible(true)
                tvSubHeader.text = question?.subHeader
            }
        }

        // Rows must be built here, after the view exists, because `getBackgroundColor` reads the
        // container through `view!!`.
        generateOptionView(view)

        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            val application = activity?.application as TmsSurveyApp
            // Counts every list entry whose `principalQuestionId` matches this question, whichever
            // sub-question or respondent it belongs to; any text or check-box answer on the page
            // is enough to allow Next.
            var count = 0
            application.surveyList.forEach {
                if (question != null && it.principalQuestionId == question!!.id) {
                    count++
                }
            }

            // With no matching entries the user stays on the page and is told to answer or skip.
            if (count > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {
                val alert = AlertDialog.Builder(activity!!)
                alert.setMessage("Please input one answer to continue otherwise skip this question")
                alert.setPositiveButton("OK") { dialog, which ->
                    dialog.dismiss()
                }
                alert.create().show()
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
                // The skip dialog needs a context; the page advances only after the user confirms
                // with Yes.
                val alert = AlertDialog.Builder(context!!)
                alert.setMessage("Do you want to skip this question?")
                alert.setPositiveButton("Yes") { dialog, which ->
                    val application = activity?.application as TmsSurveyApp
                    // An explicit iterator is used so entries can be removed while traversing,
                    // which a `forEach` over the same list would not allow.
                    val listIterator = application.surveyList.iterator()
                    while (listIterator.hasNext()) {
                        val surveyItem = listIterator.next()
                        // Only entries for this respondent and this principal question are
                        // dropped; answers to other questions stay in the shared list.
                        if (surveyItem.respondentId == respondentId && question != null && surveyItem.principalQuestionId == question!!.id) {
                            listIterator.remove()
                        }
                    }
                    onViewPagerActionListener?.onNextClicked()
                    dialog.dismiss()
                }
                alert.setNegativeButton("Cancel") { dialog, which ->
                    dialog.dismiss()
                }
                alert.create().show()
            }
        }
        // The superclass result is returned even when the skip item was handled here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds one horizontal row per sub-question and appends it to `llContainer`. Cell weights are
     * 12, 73 and 15 out of a weight sum of 100, so the number, question and tick columns line up
     * across rows.
     */
    private fun generateOptionView(root: View) {
        // `lpLate` (2dp) is the outer margin on the row's left and right edges, and
        // `internalMargin` (1dp) separates the cells. Together they let the row's black background
        // show through as grid lines.
        val lpLate = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val internalMargin = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val padding = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        // The serial number counts only level-1 sub-questions, so levels 1, 2, 2, 1 display as 1,
        // blank, blank, 2.
        var sNo = 0
        val subQuestionList = question?.subQuestionList
        // Throws if the question or its sub-question list is null; the index from `forEachIndexed`
        // is unused.
        subQuestionList!!.forEachIndexed { _, subQuestion ->
            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            llQuestion.orientation = LinearLayout.HORIZONTAL
            llQuestion.weightSum = 100f
            llQuestion.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))

            if (subQuestion.level == 1) {
                ++sNo
                val tvSno = TextView(context)
                val lpSno = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f).apply {
                    topMargin = internalMargin
                    marginStart = lpLate
                    marginEnd = internalMargin
                    bottomMargin = internalMargin
                }
                tvSno.layoutParams = lpSno
                tvSno.text = String.format("%d", sNo)
                tvSno.setPadding(padding, padding, padding, padding)
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                val emptyView = View(context)
                val lpEmptyView = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f).apply {
                    topMargin = internalMargin
                    marginStart = lpLate
                    marginEnd = internalMargin
                    bottomMargin = internalMargin
                }
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(padding, padding, padding, padding)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            }

            // A "TextBox" answer type makes the middle cell editable, with the title shown as a
            // hint; any other type shows the title as bold static text.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val lpQues = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 73f).apply {
                    setMargins(internalMargin, internalMargin, internalMargin, internalMargin)
                }
                etQuestion.layoutParams = lpQues
                if (subQuestion.level == 1) {
                    etQuestion.hint = String.format("%s", subQuestion.title)
                } else {
                    // Non-level-1 titles are shown with a leading bullet, and `Html.fromHtml` also
                    // interprets any markup in the title.
                    etQuestion.hint = Html.fromHtml("\u2022 ${subQuestion.title}")
                }
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(padding, padding, padding, padding)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP

                etQuestion.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    // Each keystroke replaces the stored answer. `doesSingleSelectAnswerExist`
                    // returns a pair whose first value says an entry exists and whose second is
                    // the index passed to `removeAt`. The old entry is removed, then a new one is
                    // added with the full current text.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        val doesAnswerExist = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (doesAnswerExist.first) {
                            val application = activity?.application as TmsSurveyApp
                            application.surveyList.removeAt(doesAnswerExist.second)
                        }

                        // When the field is cleared, the removal above leaves this sub-question
                        // with no entry, so an emptied box no longer counts toward Next.
                        if (!s.isNullOrEmpty()) {
                            val application = activity?.application as TmsSurveyApp
                            val surveyList = application.surveyList
                            val item = AnswerDto()
                            item.respondentId = respondentId
                            // Missing question fields fall back to 0 instead of failing.
                            item.questionnaireId = question?.questionnaireId ?: 0
                            item.principalQuestionId = question?.id ?: 0
                            item.questionId = subQuestion.id
                            item.respondentAnswer = s.toString()
                            item.questionCategoryId = question?.questionCategoryId ?: 0
                            surveyList.add(item)
                        }
                    }

                })
                llQuestion.addView(etQuestion)
            } else {
                val tvQues = TextView(context)
                val lpQues = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 73f).apply {
                    setMargins(internalMargin, internalMargin, internalMargin, internalMargin)
                }
                tvQues.layoutParams = lpQues
                if (subQuestion.level == 1) {
                    tvQues.text = String.format("%s", subQuestion.title)
                } else {
                    tvQues.text = Html.fromHtml("\u2022 ${subQuestion.title}")
                }
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(padding, padding, padding, padding)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }

            val answerOptionList = subQuestion.answerOptionList
            // A sub-question without answer options gets a blank third cell, keeping the 15-weight
            // column aligned.
            if (answerOptionList.isEmpty()) {
                // Empty view
                val emptyView = View(context)
                val lpEmptyView = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15f).apply {
                    topMargin = internalMargin
                    marginStart = internalMargin
                    marginEnd = lpLate
                    bottomMargin = internalMargin
                }
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(padding, padding, padding, padding)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            } else {
                val cbTick = CheckBox(context)
                val lpOptionTick = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 15f).apply {
                    topMargin = internalMargin
                    marginStart = internalMargin
                    marginEnd = lpLate
                    bottomMargin = internalMargin
                }
                cbTick.layoutParams = lpOptionTick
                cbTick.setPadding(padding, padding, padding, padding)
                cbTick.gravity = Gravity.CENTER
                cbTick.setBackgroundColor(getBackgroundColor())
                cbTick.setTextColor(Color.parseColor("#212121"))

                // Only the first answer option is used. The lookup by that option id and
                // respondent decides whether checking adds an entry or unchecking removes the
                // existing one, which keeps each option from being stored twice.
                cbTick.setOnCheckedChangeListener { buttonView, isChecked ->
                    val doesAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(
                        activity!!,
                        answerOptionList[0].id,
                        respondentId
                    )
                    if (isChecked) {
                        // The existence check guards against adding a duplicate if the listener
                        // fires while the entry is already present.
                        if (!doesAnswerExist.first) {
                            val application = activity?.application as TmsSurveyApp
                            val surveyList = application.surveyList
                            val item = AnswerDto()
                            item.respondentId = respondentId
                            item.questionnaireId = question?.questionnaireId ?: 0
                            item.principalQuestionId = question?.id ?: 0
                            item.questionId = subQuestion.id
                            item.answerOptionId = subQuestion.answerOptionList[0].id
                            item.questionCategoryId = question?.questionCategoryId ?: 0

                            surveyList.add(item)
                        }
                    } else {
                        // The index returned by the lookup is removed directly, so it must still
                        // be valid in `surveyList` at this point.
                        if (doesAnswerExist.first) {
                            val application = activity?.application as TmsSurveyApp
                            application.surveyList.removeAt(doesAnswerExist.second)
                        }
                    }
                }
                llQuestion.addView(cbTick)
            }
            // The row is attached only after all its cells are added. Every cell of one row
            // therefore sees the same container child count and gets the same background.
            val llContainer = root.findViewById<LinearLayout>(R.id.llContainer)
            llContainer.addView(llQuestion)
        }
    }

    /**
     * Alternates row colours by how many rows the container already holds. Rows 0, 2, 4 get white
     * and rows 1, 3, 5 get light blue. It fails if called before the fragment's view exists.
     */
    private fun getBackgroundColor(): Int {
        val llContainer = view!!.findViewById<LinearLayout>(R.id.llContainer)
        return if (llContainer.childCount % 2 != 0) {
            Color.parseColor("#c4e3ed")
        } else {
            resources.getColor(android.R.color.white)
        }
    }

    companion object {
        /**
         * Argument key for the parcelable `Question` this fragment displays.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }
}
