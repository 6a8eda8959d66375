/*
 * Shows one survey question as a grid of sub-question rows and records the respondent's answers in
 * the surveyList held by the TmsSurveyApp application. onCreate reads the Question and the
 * respondent id from the arguments. onViewCreated fills the header texts and calls
 * generateOptionView, which appends one horizontal row per sub-question to llContainer. Each row
 * holds either a text box or five radio-button cells. Each text change or radio selection first
 * drops the sub-question's earlier entry that AnswerUtility reports, then adds a new AnswerDto.
 * Next only advances once an entry for this question exists, and Skip deletes this respondent's
 * entries before advancing.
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

/**
 * The fragment keeps no answer state of its own; all answers live in the application's surveyList,
 * so they outlive this fragment and are shared with the other question pages.
 */
class QuestionTenFragment : Fragment() {
    companion object {
        /**
         * Arguments key for the parcelable Question; the respondent id is read under the literal
         * key "KEY_RESPONDENT_ID" instead of a constant.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    /**
     * Set only when the hosting context implements the interface; while it is null, the Next,
     * Previous and Skip actions update surveyList but do not move the pager.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null

    /**
     * Stays 0 when the arguments carry no respondent id, and is stamped on every AnswerDto this
     * fragment creates.
     */
    private var respondentId: Int = 0
    /**
     * Nullable because it comes from the arguments; most reads use ?. but generateOptionView
     * forces subQuestionList with !!.
     */
    private var question: Question? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Casting the context instead of requiring it keeps the fragment usable in a host without
        // pager callbacks.
        if (context is OnViewPagerActionListener) onViewPagerActionListener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked, so the Skip action would not appear.
        setHasOptionsMenu(true)
        // With no arguments both reads fall back: question becomes null and respondentId becomes
        // 0.
        question = arguments?.getParcelable(KEY_QUESTION)
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_set_two_question_ten, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        // Builds "number. title", e.g. questionNumber 10 and title "Age" give "10. Age"; a null
        // part prints as the text "null".
        view.findViewById<TextView>(R.id.tvQuestionText).text = String.format(
            "%s. %s",
            question?.questionNumber,
            question?.title
        )

        // The sub-header is hidden both for a real null and for the literal string "null", which
        // the data can carry in place of an absent value.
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
        // Must run here rather than in onCreateView, because getBackgroundColor reads view!!,
        // which is only set after onCreateView has returned.
        generateOptionView(view)
        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // Counts every entry in the shared surveyList whose principalQuestionId equals this
            // question's id, whichever respondent it belongs to.
            var size = 0
            for (answer in (activity?.application as TmsSurveyApp).surveyList) {
                if (answer.principalQuestionId == question?.id) {
                    size++
                }
            }
            // A single saved sub-answer is enough to advance; otherwise a dialog asks the user to
            // answer or use Skip.
            if (size > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {
                // activity!! throws if the click arrives while the fragment is detached.
                AlertDialog.Builder(activity!!)
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                    }.create().show()
            }
        }
        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            // Going back performs no check and leaves surveyList unchanged.
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The inflated menu supplies the action_skip item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Skipping asks for confirmation first; Cancel only closes the dialog and keeps all
        // answers.
        if (item.itemId == R.id.action_skip) {
            AlertDialog.Builder(context!!)
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes") { dialog: DialogInterface, _: Int ->
                    val iterator =
                        (activity?.application as TmsSurveyApp).surveyList.iterator()
                    // Removing through the iterator lets entries be deleted while walking the
                    // list, which a for loop calling list.remove would reject with
                    // ConcurrentModificationException.
                    while (iterator.hasNext()) {
                        val answer = iterator.next()
                        // Only entries matching both this respondent and this question are
                        // removed; answers to other questions or respondents stay.
                        if (answer.respondentId == respondentId) {
                            if (answer.principalQuestionId == question?.id) {
                                iterator.remove()
                            }
                        }
                    }
                    // Advances after the removal, so the next page already sees the list without
                    // this question's answers.
                    onViewPagerActionListener?.onNextClicked()
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel") { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }.create()
                .show()
        }
        // Returns the superclass result even when Skip was handled, so the event is not reported
        // as consumed here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds one horizontal row per sub-question and appends it to llContainer. Cells use weights
     * against a weightSum of 100: a 12-weight number cell, a 48-weight question cell, and five
     * 8-weight cells for the options, i.e. 12 + 48 + 5 × 8 = 100, so the columns line up in every
     * row.
     */
    private fun generateOptionView(root: View) {
        // Pixel sizes come from dimension resources so the margins and padding scale with screen
        // density.
        val dimen2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dimen1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dimen8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        // Running number shown only on level-1 rows; e.g. levels 1, 2, 2, 1 display 1, blank,
        // blank, 2.
        var sNo = 0
        // Both !! operators throw if question or its subQuestionList is null, so the arguments
        // must carry a Question with a sub-question list.
        for (i in question?.subQuestionList!!.indices) {
            val subQuestion = question?.subQuestionList!![i]
            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            llQuestion.orientation = LinearLayout.HORIZONTAL
            // The weights 12, 48 and five times 8 add up to exactly this sum, so the cells fill
            // the row width with no spare space.
            llQuestion.weightSum = 100f
            // The black row background only shows through the 1dp and 2dp cell margins, which
            // draws the grid lines between and around the cells.
            llQuestion.setBackgroundColor(
                ContextCompat.getColor(
                    context!!,
                    android.R.color.black
                )
            )

            // Level-1 rows get a numbered first cell; any other level gets a blank cell of the
            // same weight so the columns stay aligned.
            if (subQuestion.level == 1) {
                sNo++
                val tvSno = TextView(context)
                val lpSno = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    12F
                )
                // The outer start margin is 2dp while inner margins are 1dp; two adjacent 1dp
                // margins give a 2dp line, so the border looks even on all sides.
                lpSno.topMargin = dimen1dp
                lpSno.marginStart = dimen2dp
                lpSno.marginEnd = dimen1dp
                lpSno.bottomMargin = dimen1dp
                tvSno.layoutParams = lpSno
                tvSno.text = String.format("%d", sNo)
                tvSno.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvSno.setBackgroundColor(
                    getBackgroundColor()
                )
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                val emptyView = View(context)
                val lpEmptyView = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    12F
                )
                lpEmptyView.topMargin = dimen1dp
                lpEmptyView.marginStart = dimen2dp
                lpEmptyView.marginEnd = dimen1dp
                lpEmptyView.bottomMargin = dimen1dp
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(
                    getBackgroundColor()
                )
                llQuestion.addView(emptyView)
            }

            // A "TextBox" sub-question gets an editable cell that stores free text; any other
            // answer type shows the title as a bold label.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val lpQues = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    48F
                )
                lpQues.topMargin = dimen1dp
                lpQues.marginStart = dimen1dp
                lpQues.marginEnd = dimen1dp
                lpQues.bottomMargin = dimen1dp
                etQuestion.layoutParams = lpQues
                // Level-1 titles are shown as plain text; deeper levels get a bullet prefix and
                // are parsed as HTML, so markup inside the title is rendered.
                etQuestion.hint = if (subQuestion.level == 1) String.format(
                    "%s",
                    subQuestion.title
                ) else Html.fromHtml("\u2022 " + subQuestion.title)
                // Fixes the box at five lines tall, and TOP gravity starts the text at the upper
                // edge instead of centring it.
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(
                    getBackgroundColor()
                )
                etQuestion.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = (Gravity.TOP)
                etQuestion.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {

                    }

                    // Runs on every keystroke: the earlier entry is dropped and, unless the text
                    // is now empty, a fresh AnswerDto with the full current text is added, so at
                    // most one entry per sub-question is kept through this path.
                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // pair.first is used as whether an entry exists and pair.second as its
                        // index in surveyList; activity!! throws if text changes while detached.
                        val pair = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (pair.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                pair.second
                            )
                        }
                        // Clearing the box leaves the earlier entry removed and adds nothing, so
                        // an empty box counts as unanswered for the Next check.
                        if (!s.isNullOrEmpty()) {
                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    // The qualified this is needed because the AnswerDto receiver
                                    // has its own respondentId, which the plain name would refer
                                    // to.
                                    respondentId = this@QuestionTenFragment.respondentId
                                    // A null question stores 0 for the questionnaire, principal
                                    // question and category ids.
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    questionId = subQuestion.id
                                    respondentAnswer = s.toString()
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }
                })
                llQuestion.addView(etQuestion)
            } else {
                // Label-only rows record no answer in this cell; answers for them come from the
                // radio cells, if the sub-question has options.
                val tvQues = TextView(context)
                val lpQues = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    48F
                )
                lpQues.topMargin = dimen1dp
                lpQues.marginStart = dimen1dp
                lpQues.marginEnd = dimen1dp
                lpQues.bottomMargin = dimen1dp
                tvQues.layoutParams = lpQues
                tvQues.text = if (subQuestion.level == 1) String.format(
                    "%s",
                    subQuestion.title
                ) else Html.fromHtml("\u2022 " + subQuestion.title)
                tvQues.setBackgroundColor(
                    getBackgroundColor()
                )
                tvQues.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }

            // With no answer options, five blank 8-weight cells fill the option columns so this
            // row keeps the same column widths as rows with radio buttons.
            if (subQuestion.answerOptionList.isEmpty()) {
                val emptyView1 = View(context)
                val lpEmptyView1 = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8F
                )
                lpEmptyView1.topMargin = dimen1dp
                lpEmptyView1.marginStart = dimen1dp
                lpEmptyView1.marginEnd = dimen1dp
                lpEmptyView1.bottomMargin = dimen1dp
                emptyView1.layoutParams = lpEmptyView1
                emptyView1.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView1.setBackgroundColor(
                    getBackgroundColor()
                )
                llQuestion.addView(emptyView1)

                val emptyView2 = View(context)
                val lpEmptyView2 = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8F
                )
                lpEmptyView2.topMargin = dimen1dp
                lpEmptyView2.marginStart = dimen1dp
                lpEmptyView2.marginEnd = dimen1dp
                lpEmptyView2.bottomMargin = dimen1dp
                emptyView2.layoutParams = lpEmptyView2
                emptyView2.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView2.setBackgroundColor(
                    getBackgroundColor()
                )
                llQuestion.addView(emptyView2)

                val emptyView3 = View(context)
                val lpEmptyView3 = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8F
                )
                lpEmptyView3.topMargin = dimen1dp
                lpEmptyView3.marginStart = dimen1dp
                lpEmptyView3.marginEnd = dimen1dp
                lpEmptyView3.bottomMargin = dimen1dp
                emptyView3.layoutParams = lpEmptyView3
                emptyView3.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView3.setBackgroundColor(
                    getBackgroundColor()
                )
                llQuestion.addView(emptyView3)

                val emptyView4 = View(context)
                val lpEmptyView4 = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8F
                )
                lpEmptyView4.topMargin = dimen1dp
                lpEmptyView4.marginStart = dimen1dp
                lpEmptyView4.marginEnd = dimen1dp
                lpEmptyView4.bottomMargin = dimen1dp
                emptyView4.layoutParams = lpEmptyView4
                emptyView4.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView4.setBackgroundColor(
                    getBackgroundColor()
                )
                llQuestion.addView(emptyView4)

                val emptyView5 = View(context)
                val lpEmptyView5 = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8F
                )
                lpEmptyView5.topMargin = dimen1dp
                lpEmptyView5.marginStart = dimen1dp
                // The last cell gets a 2dp end margin to match the 2dp start margin of the first
                // cell and close the outer border.
                lpEmptyView5.marginEnd = dimen2dp
                lpEmptyView5.bottomMargin = dimen1dp
                emptyView5.layoutParams = lpEmptyView5
                emptyView5.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView5.setBackgroundColor(
                    getBackgroundColor()
                )
                llQuestion.addView(emptyView5)
            } else {
                // The five buttons are not in a RadioGroup, so each listener unchecks the other
                // four itself to keep one choice per row.
                val rbOne = RadioButton(context)
                val rbTwo = RadioButton(context)
                val rbThree = RadioButton(context)
                val rbFour = RadioButton(context)
                val rbFive = RadioButton(context)
                val lpOptionOne = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8F
                )
                lpOptionOne.topMargin = dimen1dp
                lpOptionOne.marginStart = dimen1dp
                lpOptionOne.marginEnd = dimen1dp
                lpOptionOne.bottomMargin = dimen1dp
                rbOne.layoutParams = lpOptionOne
                rbOne.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                // No text is set on the buttons; the option a button stands for is known only from
                // its column position.
                rbOne.gravity = (Gravity.CENTER)
                rbOne.setBackgroundColor(
                    getBackgroundColor()
                )
                rbOne.setTextColor(Color.parseColor("#212121"))
                // Unchecking the others also fires their listeners with isChecked false, which do
                // nothing, so only the newly checked button writes an entry.
                rbOne.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        // The old entry for this sub-question is removed before the new one is
                        // added, so changing the choice replaces the answer instead of adding a
                        // second one.
                        val pair = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (pair.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                pair.second
                            )
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionTenFragment.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                // The column picks the option by position: the first button stores
                                // answerOptionList[0], the second [1] and so on up to [4].
                                answerOptionId = subQuestion.answerOptionList[0].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbOne)

                val lpOptionTwo = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8F
                )
                lpOptionTwo.topMargin = dimen1dp
                lpOptionTwo.marginStart = dimen1dp
                lpOptionTwo.marginEnd = dimen1dp
                lpOptionTwo.bottomMargin = dimen1dp
                rbTwo.layoutParams = lpOptionTwo
                rbTwo.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbTwo.gravity = (Gravity.CENTER)
                rbTwo.setBackgroundColor(
                    getBackgroundColor()
                )
                rbTwo.setTextColor(Color.parseColor("#212121"))
                rbTwo.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbOne.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        val pair = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (pair.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                pair.second
                            )
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionTenFragment.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                // Index 1 requires at least two answer options; a shorter list
                                // throws when this button is checked.
                                answerOptionId = subQuestion.answerOptionList[1].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbTwo)

                val lpOptionThree = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8F
                )
                lpOptionThree.topMargin = dimen1dp
                lpOptionThree.marginStart = dimen1dp
                lpOptionThree.marginEnd = dimen1dp
                lpOptionThree.bottomMargin = dimen1dp
                rbThree.layoutParams = lpOptionThree
                rbThree.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbThree.gravity = (Gravity.CENTER)
                rbThree.setBackgroundColor(
                    getBackgroundColor()
                )
                rbThree.setTextColor(Color.parseColor("#212121"))
                rbThree.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbOne.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        val pair = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (pair.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                pair.second
                            )
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionTenFragment.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                // Index 2 requires at least three answer options in the list.
                                answerOptionId = subQuestion.answerOptionList[2].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbThree)

                val lpOptionFour = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8F
                )
                lpOptionFour.topMargin = dimen1dp
                lpOptionFour.marginStart = dimen1dp
                lpOptionFour.marginEnd = dimen1dp
                lpOptionFour.bottomMargin = dimen1dp
                rbFour.layoutParams = lpOptionFour
                rbFour.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbFour.gravity = (Gravity.CENTER)
                rbFour.setBackgroundColor(
                    getBackgroundColor()
                )
                rbFour.setTextColor(Color.parseColor("#212121"))
                rbFour.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbOne.isChecked = false
                        rbFive.isChecked = false
                        val pair = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (pair.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                pair.second
                            )
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionTenFragment.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                // Index 3 requires at least four answer options in the list.
                                answerOptionId = subQuestion.answerOptionList[3].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbFour)

                val lpOptionFive = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8F
                )
                lpOptionFive.topMargin = dimen1dp
                lpOptionFive.marginStart = dimen1dp
                // The end margin is 2dp for the outer border, as on the last blank cell.
                lpOptionFive.marginEnd = dimen2dp
                lpOptionFive.bottomMargin = dimen1dp
                rbFive.layoutParams = lpOptionFive
                rbFive.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbFive.gravity = (Gravity.CENTER)
                rbFive.setBackgroundColor(
                    getBackgroundColor()
                )
                rbFive.setTextColor(Color.parseColor("#212121"))
                rbFive.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbOne.isChecked = false
                        val pair = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (pair.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                pair.second
                            )
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionTenFragment.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                // Index 4 requires at least five answer options, so a sub-question
                                // that has options is expected to list five.
                                answerOptionId = subQuestion.answerOptionList[4].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbFive)
            }
            // The row joins llContainer only after all its cells are built, which is why every
            // cell of the row sees the same child count in getBackgroundColor.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    /**
     * Alternates row colours from the number of rows already in llContainer: with 0 rows the next
     * row is white, with 1 row it is light blue, with 2 it is white again. view!! throws if called
     * before the view exists or after it is destroyed.
     */
    private fun getBackgroundColor(): Int {
        val layout = view!!.findViewById<LinearLayout>(R.id.llContainer)
        return if (layout.childCount % 2 != 0) {
            Color.parseColor("#c4e3ed")
        } else {
            Color.WHITE
        }
    }
}
