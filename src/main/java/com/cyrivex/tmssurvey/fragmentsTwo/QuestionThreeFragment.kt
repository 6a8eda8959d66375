/*
 * Renders one survey question as a table of sub-question rows built in code, and records the
 * respondent's answers in the shared survey list held by the TmsSurveyApp application object.
 * onCreate reads the question and respondent id from the fragment arguments. onViewCreated then
 * fills the header views and calls generateOptionView, and each row's EditText or CheckBox
 * listener adds or removes AnswerDto entries in that list as the user types or ticks. The Next
 * button advances only when at least one stored answer points at this question, while the Skip
 * menu action deletes this respondent's answers for the question and advances anyway. Paging
 * itself is handed to the host activity through OnViewPagerActionListener.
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
import com.cyrivex.tmssurvey.models.SubQuestion
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.AnswerUtility
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible

/**
 * Expects its arguments bundle to carry the Question as a Parcelable under KEY_QUESTION and the
 * respondent id as an Int; generateOptionView requires the question and its subQuestionList to be
 * non-null.
 */
class QuestionThreeFragment : Fragment() {

    companion object {
        /**
         * Argument key for the Question parcelable; the respondent id uses a separate literal key
         * read in onCreate.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    /**
     * Set only when the host activity implements the interface; otherwise the Next, Previous and
     * Skip actions reach no pager, because every call on it goes through a safe call.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    private var question: Question? = null
    /**
     * Defaults to 0 when the argument is absent; every answer this fragment writes is tagged with
     * it, and the Skip deletion filters by it.
     */
    private var respondentId: Int = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the framework does not call onCreateOptionsMenu, so the Skip item would not
        // appear.
        setHasOptionsMenu(true)
        question = arguments?.getParcelable(KEY_QUESTION)
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID", 0) ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_set_two_question_three, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        view.findViewById<TextView>(R.id.tvQuestionText).text = String.format("%s. %s", question?.questionNumber, question?.title)


        // A subheader that is null or the literal text "null" hides the view with setGone; any
        // other value is shown.
        if (question?.subHeader != null) {
            if (question?.subHeader != "null") {
                view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
                view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader
            } else {
                view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
            }
        } else {
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        }

        // Rows are appended to llContainer here, so this must run after the view exists;
        // backgroundColor reads the container through requireView.
        generateOptionView(view)

        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener{
            // Count the stored answers that belong to this question
            var size = 0
            // The count matches on principalQuestionId alone, so any stored answer for this
            // question lets the user advance: two ticked options give size 2 and onNextClicked is
            // called, while none shows the dialog instead.
            for (answer in (activity?.application as TmsSurveyApp).surveyList) {
                if (answer.principalQuestionId == question?.id) {
                    size++
                }
            }
            if (size > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {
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
        // Only the action_skip item of this menu is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_skip) {
            AlertDialog.Builder(requireContext())
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes") { dialog, _ ->
                    val list = (activity?.application as TmsSurveyApp).surveyList
                    // Removing through the iterator deletes matching entries while walking the
                    // list, which a for-each loop calling list.remove could not do.
                    val iterator = list.iterator()
                    while (iterator.hasNext()) {
                        val answer = iterator.next()
                        // Only entries of this respondent for this principal question are dropped,
                        // so answers to other questions stay; the page then advances even if
                        // nothing was removed.
                        if (answer.respondentId == respondentId && answer.principalQuestionId == question?.id) {
                            iterator.remove()
                        }
                    }
                    onViewPagerActionListener?.onNextClicked()
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        }
        // The super result is returned for every item, including action_skip, whose dialog acts
        // later, after this method has returned.
        return super.onOptionsItemSelected(item)
    }

    private fun generateOptionView(root: View) {
        // Margins of 1dp or 2dp leave a strip of the row's black background visible around each
        // cell, which draws the grid lines between cells and rows.
        val dimen2Dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dimen1Dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dimen8Dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        // Running number shown only on level 1 rows; for levels 1, 2, 2, 1 the rows show 1, blank,
        // blank, 2.
        var sNo = 0

        for (i in question!!.subQuestionList!!.indices) {
            val subQuestion: SubQuestion = question!!.subQuestionList!![i]
            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            llQuestion.orientation = LinearLayout.HORIZONTAL
            // Cell weights 12 + 73 + 15 add up to this sum of 100, so the number, text and tick
            // columns take those shares of the row width, less margins.
            llQuestion.weightSum = 100f
            llQuestion.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.black))
            // Rows that are not level 1 get an empty cell of the same weight, so their text column
            // still lines up with the numbered rows.
            if (subQuestion.level == 1) {
                sNo++
                val tvSno = TextView(context)
                val lp = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    12f
                )
                lp.topMargin = dimen1Dp
                lp.marginStart = dimen2Dp
                lp.marginEnd = dimen1Dp
                lp.bottomMargin = dimen1Dp
                tvSno.layoutParams = lp
                tvSno.text = String.format("%d", sNo)
                tvSno.setPadding(dimen8Dp, dimen8Dp, dimen8Dp, dimen8Dp)
                tvSno.setBackgroundColor(backgroundColor)
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                val emptyView = View(context)
                val lpEmptyView = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    12f
                )
                lpEmptyView.topMargin = dimen1Dp
                lpEmptyView.marginStart = dimen2Dp
                lpEmptyView.marginEnd = dimen1Dp
                lpEmptyView.bottomMargin = dimen1Dp
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(dimen8Dp, dimen8Dp, dimen8Dp, dimen8Dp)
                emptyView.setBackgroundColor(backgroundColor)
                llQuestion.addView(emptyView)
            }
            // TextBox sub-questions take free text in a five-line EditText whose hint carries the
            // title; every other type shows the title as bold static text.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val lpQues = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    73f
                )
                lpQues.topMargin = dimen1Dp
                lpQues.marginStart = dimen1Dp
                lpQues.marginEnd = dimen1Dp
                lpQues.bottomMargin = dimen1Dp
                etQuestion.layoutParams = lpQues
                val hintText = if (subQuestion.level == 1) {
                    String.format("%s", subQuestion.title)
                } else {
                    // Sub-levels get a bullet prefix, and Html.fromHtml turns any markup in the
                    // title into styled text; level 1 titles are shown as plain strings.
                    Html.fromHtml("\u2022 " + subQuestion.title)
                }
                etQuestion.hint = hintText
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(backgroundColor)
                etQuestion.setPadding(dimen8Dp, dimen8Dp, dimen8Dp, dimen8Dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                etQuestion.addTextChangedListener(object: TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    // The stored answer is rebuilt on every change. The entry that AnswerUtility
                    // reports for this sub-question and respondent is first removed by its index,
                    // then a new AnswerDto holding the whole current text is added. Typing "ab"
                    // thus replaces the entry holding "a" rather than adding a second one, and
                    // clearing the field leaves none.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        val activity = requireActivity()
                        val answerExistResult = AnswerUtility.doesSingleSelectAnswerExist(
                            activity = activity,
                            subQuestion = subQuestion,
                            respondentId = respondentId
                        )
                        if (answerExistResult.first) {
                            (activity.application as TmsSurveyApp).surveyList.removeAt(answerExistResult.second)
                        }
                        // Empty text is stored as no answer at all, which matters for the Next
                        // check that counts entries.
                        if (!s.isNullOrEmpty()) {
                            val surveyList = (activity.application as TmsSurveyApp).surveyList
                            surveyList.add(
                                AnswerDto().apply {
                                    this.respondentId = this@QuestionThreeFragment.respondentId
                                    this.questionnaireId = question?.questionnaireId ?: 0
                                    this.principalQuestionId = question?.id ?: 0
                                    this.questionId = subQuestion.id
                                    this.respondentAnswer = s.toString()
                                    this.questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }
                })
                llQuestion.addView(etQuestion)
            } else {
                val tvQues = TextView(context)
                val lpQues = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    73f
                )
                lpQues.topMargin = dimen1Dp
                lpQues.marginStart = dimen1Dp
                lpQues.marginEnd = dimen1Dp
                lpQues.bottomMargin = dimen1Dp
                tvQues.layoutParams = lpQues
                val text = if (subQuestion.level == 1) {
                    String.format("%s", subQuestion.title)
                } else {
                    Html.fromHtml("\u2022 " + subQuestion.title)
                }
                tvQues.text = text
                tvQues.setBackgroundColor(backgroundColor)
                tvQues.setPadding(dimen8Dp, dimen8Dp, dimen8Dp, dimen8Dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }
            // Sub-questions with no answer options get a blank cell of the tick column's weight;
            // those with options get a CheckBox tied to the first option only.
            if (subQuestion.answerOptionList.isEmpty()) {
                val emptyView = View(context)
                val lpEmptyView = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    15f
                )
                lpEmptyView.topMargin = dimen1Dp
                lpEmptyView.marginStart = dimen1Dp
                lpEmptyView.marginEnd = dimen2Dp
                lpEmptyView.bottomMargin = dimen1Dp
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(dimen8Dp, dimen8Dp, dimen8Dp, dimen8Dp)
                emptyView.setBackgroundColor(backgroundColor)
                llQuestion.addView(emptyView)
            } else {
                val cbTick = CheckBox(context)
                val lpOptionTick = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    15f
                )
                lpOptionTick.topMargin = dimen1Dp
                lpOptionTick.marginStart = dimen1Dp
                lpOptionTick.marginEnd = dimen2Dp
                lpOptionTick.bottomMargin = dimen1Dp
                cbTick.layoutParams = lpOptionTick
                cbTick.setPadding(dimen8Dp, dimen8Dp, dimen8Dp, dimen8Dp)
                cbTick.gravity = Gravity.CENTER
                cbTick.setBackgroundColor(backgroundColor)
                cbTick.setTextColor(Color.parseColor("#212121"))
                // Ticking adds an AnswerDto for the first option's id only if AnswerUtility finds
                // none for this respondent, which avoids a duplicate when that option is already
                // stored; unticking removes the entry at the reported index.
                cbTick.setOnCheckedChangeListener { _, isChecked ->
                    val activity = requireActivity()
                    val answerOptionResult = AnswerUtility.doesMultiSelectAnswerExist(
                        activity = activity,
                        answerOptionId = subQuestion.answerOptionList[0].id,
                        respondentId = respondentId
                    )
                    if (isChecked) {
                        if (!answerOptionResult.first) {
                            val surveyList = (activity.application as TmsSurveyApp).surveyList
                            val respondentAnswer = AnswerDto().apply {
                                this.respondentId = this@QuestionThreeFragment.respondentId
                                this.questionnaireId = question?.questionnaireId ?: 0
                                this.principalQuestionId = question?.id ?: 0
                                this.questionId = subQuestion.id
                                this.answerOptionId = subQuestion.answerOptionList[0].id
                                this.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                            surveyList.add(respondentAnswer)
                        }
                    } else {
                        if (answerOptionResult.first) {
                            (activity.application as TmsSurveyApp).surveyList.removeAt(answerOptionResult.second)
                        }
                    }
                }
                llQuestion.addView(cbTick)
            }
            // The row joins llContainer only after all its cells are built, so every cell's
            // backgroundColor call sees the same childCount and the whole row shares one colour.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    // Alternates row colours based on how many rows are already in the container
    private val backgroundColor: Int get() {
        // The colour depends on the number of rows already added: with 0 rows the new row is
        // white, with 1 it is light blue, and with 2 it is white again.
        val llContainer = requireView().findViewById<LinearLayout>(R.id.llContainer)
        return if (llContainer.childCount % 2!=0) {
            Color.parseColor("#c4e3ed")
        } else {
            Color.WHITE
        }
    }

}
