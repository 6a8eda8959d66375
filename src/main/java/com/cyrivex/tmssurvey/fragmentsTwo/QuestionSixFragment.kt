/*
 * Renders one survey question as a table built in code, with one horizontal row per sub-question,
 * and records the answers in the application-wide surveyList held by TmsSurveyApp. onCreate reads
 * the question and respondent id from the arguments. onViewCreated fills the header texts, calls
 * generateOptionView to add the rows into llContainer, and wires Next and Previous to the host's
 * OnViewPagerActionListener. Each row holds either a free-text box or five radio buttons, and
 * every edit or selection drops the sub-question's existing entry from surveyList before adding a
 * fresh AnswerDto. Next is allowed only once surveyList holds an entry for this question, while
 * Skip deletes this respondent's entries for it and moves on.
 */
package com.cyrivex.tmssurvey.fragmentsTwo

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
import android.content.Context

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.TmsSurveyApp
import com.cyrivex.tmssurvey.models.AnswerDto
import com.cyrivex.tmssurvey.models.Question
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.AnswerUtility
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible
import kotlinx.android.synthetic.main.fragment_set_two_question_six.view.*

class QuestionSixFragment : Fragment() {

    // Parent question passed in the arguments under KEY_QUESTION. Its id is the
    // principalQuestionId stamped on every answer this screen writes, and its subQuestionList
    // drives the rows.
    private var question: Question? = null

    // Host callback for paging. It stays null when the attaching context does not implement the
    // interface, and then Next, Previous and Skip do not navigate.
    private var onViewPagerActionListener: OnViewPagerActionListener? = null

    // Respondent the answers belong to; 0 when the argument is missing.
    private var respondentId = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host implementing the interface is kept; any other context is ignored without an
        // error.
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called and the Skip
        // item appears.
        setHasOptionsMenu(true)
        question = arguments?.getParcelable(KEY_QUESTION)
        // Read with a literal key rather than a companion constant, so the caller must use exactly
        // this string. A different key leaves the id at 0, and answers are then recorded under
        // respondent 0.
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_set_two_question_six, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.tvQuestionHeader.text = question?.questionCategory
        // With a null question both placeholders format as the text null, giving "null. null".
        view.tvQuestionText.text = String.format("%s. %s", question?.questionNumber, question?.title)
        // A subHeader holding the literal text "null" is treated like a real null and hides the
        // view.
        if (question?.subHeader != null && question?.subHeader != "null") {
            view.tvSubHeader.setVisible(true)
            view.tvSubHeader.text = question?.subHeader
        } else {
            view.tvSubHeader.setGone(true)
        }
        // Must run after the view exists, because getBackgroundColor reads llContainer through
        // requireView.
        generateOptionView(view)
        view.btnNext.setOnClickListener {
            // Counts every stored answer whose principalQuestionId is this question's id, across
            // all respondents and not only respondentId. For example, one filled text box or one
            // checked radio button in any row makes size 1 and lets the pager advance.
            val size = (activity?.application as TmsSurveyApp).surveyList.filter {
                it.principalQuestionId == question?.id
            }.size
            if (size > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {
                // The !! throws if the fragment is detached when the button fires.
                AlertDialog.Builder(activity!!)
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                    .create()
                    .show()
            }
        }
        // Going back needs no answer check.
        view.btnPrevious.setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    // The menu supplies action_skip, the item handled below.
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only action_skip is handled, and the removal happens only after the user confirms with
        // Yes.
        if (item.itemId == R.id.action_skip) {
            AlertDialog.Builder(context!!)
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes") { dialog, _ ->
                    (activity?.application as TmsSurveyApp).surveyList.removeIf {
                        // Removes every entry of this respondent for this question, covering all
                        // sub-questions and both text and radio answers. The match is on
                        // principalQuestionId, so answers to other questions stay.
                        it.respondentId == respondentId && it.principalQuestionId == question?.id
                    }
                    // Advances only after the removal, so the next page never sees stale answers
                    // for this question.
                    onViewPagerActionListener?.onNextClicked()
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        }
        // Returns the superclass result even after handling skip, so this fragment does not report
        // the click as consumed.
        return super.onOptionsItemSelected(item)
    }

    // Builds one LinearLayout row per sub-question and appends the rows to llContainer in list
    // order. Each row splits a weightSum of 100 into a 12-weight number cell, a 48-weight text
    // cell and five 8-weight answer cells (12 + 48 + 5 × 8 = 100). The listeners created here
    // capture the sub-question and that row's radio buttons, so each row updates only its own
    // answer.
    private fun generateOptionView(root: View) {
        val dimen2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dimen1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dimen8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        // Counts level-1 sub-questions only, so deeper levels get no number. Levels 1, 2, 2, 1
        // show 1, blank, blank, 2.
        var sNo = 0
        // A missing question or subQuestionList throws here instead of rendering an empty table.
        for (i in 0 until (question?.subQuestionList?.size ?: throw NullPointerException())) {
            val subQuestion = question?.subQuestionList?.get(i) ?: throw NullPointerException()
            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            llQuestion.orientation = LinearLayout.HORIZONTAL
            // Gives the children's weights a fixed total, so the column widths line up across
            // rows.
            llQuestion.weightSum = 100f
            // The black row background shows through the 1dp margins between cells and acts as
            // grid lines. The outer edges use 2dp.
            llQuestion.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))
            if (subQuestion.level == 1) {
                sNo++
                val tvSno = TextView(getContext())
                val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12f)
                lp.topMargin = dimen1dp
                lp.marginStart = dimen2dp
                lp.marginEnd = dimen1dp
                lp.bottomMargin = dimen1dp
                tvSno.layoutParams = lp
                tvSno.text = String.format("%d", sNo)
                tvSno.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                // Deeper sub-questions get a blank cell with the same weight and margins, so their
                // text column stays aligned with the numbered rows.
                val emptyView = View(getContext())
                val lpEmptyView = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12f)
                lpEmptyView.topMargin = dimen1dp
                lpEmptyView.marginStart = dimen2dp
                lpEmptyView.marginEnd = dimen1dp
                lpEmptyView.bottomMargin = dimen1dp
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            }

            // Only the exact text TextBox makes the text cell editable; any other answerType shows
            // the title as a plain label.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(getContext())
                val lpQues = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 48f)
                lpQues.topMargin = dimen1dp
                lpQues.marginStart = dimen1dp
                lpQues.marginEnd = dimen1dp
                lpQues.bottomMargin = dimen1dp
                etQuestion.layoutParams = lpQues
                // The title is shown as a hint, so it disappears once typing starts. Deeper levels
                // get a bullet prefix through Html.fromHtml.
                etQuestion.hint = if (subQuestion.level == 1) {
                    String.format("%s", subQuestion.title)
                } else {
                    Html.fromHtml("\u2022 ${subQuestion.title}")
                }
                // Five lines tall, which sets the row height because the other cells use
                // MATCH_PARENT.
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                etQuestion.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {

                    }

                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }

                    // Runs on every keystroke and replaces the stored answer for this sub-question
                    // with the whole current text. Clearing the field removes the entry and adds
                    // nothing, so typing "ab" and then deleting both characters leaves no answer.
                    override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        // The first value of the returned triple decides whether to remove, and
                        // the second is used as the index into surveyList. The lookup must run
                        // before each removeAt, because every removal and add shifts the list's
                        // indices.
                        val triple = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (triple.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(triple.second)
                        }
                        if (!text.isNullOrEmpty()) {
                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    respondentId = this@QuestionSixFragment.respondentId
                                    // Question-level fields fall back to 0 when the question is
                                    // null.
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    questionId = subQuestion.id
                                    respondentAnswer = text.toString()
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }

                })
                llQuestion.addView(etQuestion)
            } else {
                // Non-TextBox sub-questions show their title in bold with the same 48 weight as
                // the text field.
                val tvQues = TextView(getContext())
                val lpQues = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 48f)
                lpQues.topMargin = dimen1dp
                lpQues.marginStart = dimen1dp
                lpQues.marginEnd = dimen1dp
                lpQues.bottomMargin = dimen1dp
                tvQues.layoutParams = lpQues
                tvQues.text = if (subQuestion.level == 1) {
                    String.format("%s", subQuestion.title)
                } else {
                    Html.fromHtml("\u2022 ${subQuestion.title}")
                }
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }
            // Without answer options the row gets five blank cells of weight 8. The row still
            // fills the weightSum of 100, and its columns match the option rows.
            if (subQuestion.answerOptionList.isEmpty()) {
                val emptyView1 = View(getContext())
                val lpEmptyView1 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView1.topMargin = dimen1dp
                lpEmptyView1.marginStart = dimen1dp
                lpEmptyView1.marginEnd = dimen1dp
                lpEmptyView1.bottomMargin = dimen1dp
                emptyView1.layoutParams = lpEmptyView1
                emptyView1.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView1.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView1)

                val emptyView2 = View(getContext())
                val lpEmptyView2 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView2.topMargin = dimen1dp
                lpEmptyView2.marginStart = dimen1dp
                lpEmptyView2.marginEnd = dimen1dp
                lpEmptyView2.bottomMargin = dimen1dp
                emptyView2.layoutParams = lpEmptyView2
                emptyView2.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView2.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView2)

                val emptyView3 = View(getContext())
                val lpEmptyView3 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView3.topMargin = dimen1dp
                lpEmptyView3.marginStart = dimen1dp
                lpEmptyView3.marginEnd = dimen1dp
                lpEmptyView3.bottomMargin = dimen1dp
                emptyView3.layoutParams = lpEmptyView3
                emptyView3.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView3.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView3)

                val emptyView4 = View(getContext())
                val lpEmptyView4 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView4.topMargin = dimen1dp
                lpEmptyView4.marginStart = dimen1dp
                lpEmptyView4.marginEnd = dimen1dp
                lpEmptyView4.bottomMargin = dimen1dp
                emptyView4.layoutParams = lpEmptyView4
                emptyView4.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView4.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView4)

                val emptyView5 = View(getContext())
                val lpEmptyView5 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView5.topMargin = dimen1dp
                lpEmptyView5.marginStart = dimen1dp
                // The last cell uses 2dp on its end side, matching the wider outer border at the
                // row's start.
                lpEmptyView5.marginEnd = dimen2dp
                lpEmptyView5.bottomMargin = dimen1dp
                emptyView5.layoutParams = lpEmptyView5
                emptyView5.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView5.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView5)
            } else {
                // All five buttons are created before any listener is set, because each listener
                // unchecks the other four. They are standalone buttons rather than a RadioGroup,
                // so only these listeners make the choice exclusive.
                val rbOne = RadioButton(getContext())
                val rbTwo = RadioButton(getContext())
                val rbThree = RadioButton(getContext())
                val rbFour = RadioButton(getContext())
                val rbFive = RadioButton(getContext())

                // Each option cell uses weight 8 and the same margins as the blank cells, so both
                // kinds of row share the grid.
                val lpOptionOne = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOptionOne.topMargin = dimen1dp
                lpOptionOne.marginStart = dimen1dp
                lpOptionOne.marginEnd = dimen1dp
                lpOptionOne.bottomMargin = dimen1dp
                rbOne.layoutParams = lpOptionOne
                rbOne.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbOne.gravity = Gravity.CENTER
                rbOne.setBackgroundColor(getBackgroundColor())
                rbOne.setTextColor(Color.parseColor("#212121"))
                // Selecting button n stores answerOptionList[n - 1], so button one maps to index
                // 0.
                rbOne.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        // Unchecking the others fires their listeners with isChecked false, which
                        // do nothing. Only this handler writes to surveyList.
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        // Replaces any earlier selection for the same sub-question by removing the
                        // existing entry by index and adding a new AnswerDto. Switching from
                        // option two to option one leaves one entry holding option one's id.
                        val triple =
                            AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (triple.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(triple.second)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionSixFragment.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                // Radio answers set answerOptionId and leave respondentAnswer
                                // unset, unlike text answers.
                                answerOptionId = subQuestion.answerOptionList[0].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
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
                rbTwo.setBackgroundColor(getBackgroundColor())
                rbTwo.setTextColor(Color.parseColor("#212121"))
                // Same flow as the first button, using index 1.
                rbTwo.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbOne.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        val triple =
                            AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (triple.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(triple.second)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionSixFragment.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                // Index 1 needs the option list to hold at least two entries when
                                // this button is checked.
                                answerOptionId = subQuestion.answerOptionList[1].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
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
                rbThree.setBackgroundColor(getBackgroundColor())
                rbThree.setTextColor(Color.parseColor("#212121"))
                // Same flow as the first button, using index 2.
                rbThree.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbOne.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        val triple =
                            AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (triple.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(triple.second)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionSixFragment.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                answerOptionId = subQuestion.answerOptionList[2].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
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
                rbFour.setBackgroundColor(getBackgroundColor())
                rbFour.setTextColor(Color.parseColor("#212121"))
                // Same flow as the first button, using index 3.
                rbFour.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbOne.isChecked = false
                        rbFive.isChecked = false
                        val triple =
                            AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (triple.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(triple.second)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionSixFragment.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                answerOptionId = subQuestion.answerOptionList[3].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbFour)

                val lpOptionFive = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOptionFive.topMargin = dimen1dp
                lpOptionFive.marginStart = dimen1dp
                lpOptionFive.marginEnd = dimen2dp
                lpOptionFive.bottomMargin = dimen1dp
                rbFive.layoutParams = lpOptionFive
                rbFive.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbFive.gravity = Gravity.CENTER
                rbFive.setBackgroundColor(getBackgroundColor())
                rbFive.setTextColor(Color.parseColor("#212121"))
                // Same flow as the first button, using index 4.
                rbFive.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbOne.isChecked = false
                        val triple =
                            AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (triple.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(triple.second)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionSixFragment.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                // Index 4 needs the option list to hold at least five entries when
                                // this button is checked; a shorter list throws
                                // IndexOutOfBoundsException.
                                answerOptionId = subQuestion.answerOptionList[4].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbFive)
            }
            // The row is added only after all its cells are built. getBackgroundColor therefore
            // sees the same childCount for every cell in a row, and the whole row shares one
            // color.
            root.llContainer.addView(llQuestion)
        }
    }

    // Picks the row color from the number of children already in llContainer: the first row is
    // white, the second light blue, the third white again. Any children defined in the layout
    // count as well.
    private fun getBackgroundColor(): Int {
        val llContainer = requireView().llContainer
        return if (llContainer.childCount % 2 == 0) {
            Color.parseColor("#ffffff")
        } else {
            Color.parseColor("#c4e3ed")
        }
    }

    companion object {
        /**
         * Argument key for the Question parcelable read in onCreate.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }
}
