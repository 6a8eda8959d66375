/*
 * Builds a survey screen for one question whose sub-questions appear as table rows, and records
 * the answers in the shared surveyList held by TmsSurveyApp. The question and respondent id come
 * from the fragment arguments in onCreate. onViewCreated fills the header and then calls
 * generateOptionView, which adds one row per sub-question: a serial cell, a text or text-box cell,
 * and five radio cells or five blank cells. Each text edit or radio check replaces the
 * sub-question's entry in surveyList. Next moves on only when an entry exists for this question,
 * and the Skip menu item first removes this respondent's entries for the question.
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
import android.widget.CompoundButton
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

class QuestionSeventeenPointTwoFragmentV2 : Fragment() {

    /**
     * Read from the arguments in onCreate. Most code reads it through ?. but generateOptionView
     * needs it and its subQuestionList to be non-null, or the !! in its loop throws.
     */
    private var question: Question? = null
    /**
     * Defaults to 0 when the argument is missing. It is written into every AnswerDto this screen
     * creates and used to pick which entries Skip removes.
     */
    private var respondentId = 0

    /**
     * Set only when the host implements the interface. Otherwise every onNextClicked and
     * onPreviousClick call in this class silently does nothing.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment gets no onCreateOptionsMenu or onOptionsItemSelected
        // callbacks, so the Skip item would never appear.
        setHasOptionsMenu(true)
        question = arguments?.getParcelable(KEY_QUESTION)
        // The key is a literal string rather than a companion constant, so the caller must put the
        // respondent id under exactly this text.
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_question_seventeen_point_two_v2,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        view.findViewById<TextView>(R.id.tvQuestionText).text = "${question?.questionNumber}. ${question?.title}"

        // The sub-header is hidden both when it is null and when it holds the four-character text
        // "null"; any other value, including an empty string, is shown.
        if (question?.subHeader == null) {
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        } else {
            if (question?.subHeader == "null") {
                view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
            } else {
                view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
                view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader
            }
        }

        // This has to run here, after the view is attached to the fragment, because
        // backgroundColor reads view!! and would throw before that point.
        generateOptionView(view)

        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {

            // Counts the surveyList entries whose principalQuestionId matches this question,
            // whatever their respondentId. Any nonzero count lets the user continue.
            var size = 0

            for (answer in (activity?.application as TmsSurveyApp).surveyList) {
                if (answer.principalQuestionId == question?.id) {
                    size++
                }
            }

            if (size > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {
                // activity!! throws if the fragment has been detached when the button is tapped.
                AlertDialog.Builder(activity!!)
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") { dialog, which -> dialog.dismiss() }
                    .create()
                    .show()
            }
        }

        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflates the menu that contains action_skip, the only item handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            R.id.action_skip -> {
                // Nothing is removed until the user confirms with Yes; Cancel only dismisses the
                // dialog.
                AlertDialog.Builder(context!!)
                    .setMessage("Do you want to skip this question?")
                    .setPositiveButton("Yes") { dialog, which ->

                        val iterator =
                            (activity?.application as TmsSurveyApp).surveyList.iterator()

                        // Removing through the iterator lets entries be deleted while the list is
                        // walked, without a ConcurrentModificationException.
                        while (iterator.hasNext()) {
                            val dto = iterator.next()
                            // Only entries that match both this respondent and this principal
                            // question are dropped. Entries for other respondents stay, and so do
                            // entries for other questions.
                            if (dto.respondentId == respondentId) {
                                if (dto.principalQuestionId == question?.id) {
                                    iterator.remove()
                                }
                            }
                        }

                        // The removal finishes before the pager moves on, so the next screen
                        // already sees the pruned list.
                        onViewPagerActionListener?.onNextClicked()
                        dialog.dismiss()
                    }
                    .setNegativeButton("Cancel") { dialog, which -> dialog.dismiss() }
                    .create()
                    .show()
            }
        }

        // The result of super is returned for every item, including action_skip after its dialog
        // is shown.
        return super.onOptionsItemSelected(item)
    }

    private fun generateOptionView(root: View) {

        // Pixel sizes are read once and reused for every cell's margins and padding.
        val dimen2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dimen1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dimen8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        // Counts only level-1 sub-questions, so deeper rows get no number and do not advance the
        // sequence.
        var sNo = 0

        // Each row's cell weights add up to the weightSum of 100: 12 for the serial cell, 48 for
        // the question cell and 5 × 8 for the option cells. The order in which cells are added
        // sets the column order.
        for (i in 0 until question?.subQuestionList?.size!!) {

            val subQuestion = (question?.subQuestionList)!![i]

            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            llQuestion.orientation = LinearLayout.HORIZONTAL
            llQuestion.weightSum = 100f
            // The black row background shows through the 1dp gaps left by each cell's margins and
            // draws the table's grid lines.
            llQuestion.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))

            // SNO view
            if (subQuestion.level == 1) {

                // Example: levels 1, 2, 2, 1 give the serial cells "1", blank, blank, "2".
                sNo++
                val tvSno = TextView(context)

                val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12f)
                lp.topMargin = dimen1dp
                lp.marginStart = dimen2dp
                lp.marginEnd = dimen1dp
                lp.bottomMargin = dimen1dp
                tvSno.layoutParams = lp

                // %d prints the count as a plain decimal number.
                tvSno.text = String.format("%d", sNo)
                tvSno.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                // Every cell in a row gets the same colour, because llQuestion is only added to
                // llContainer after the loop body ends, so childCount stays the same for the whole
                // row.
                tvSno.setBackgroundColor(backgroundColor)
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)

                llQuestion.addView(tvSno)
            } else {
                // A non-level-1 row still gets a 12-weight blank cell so the question and option
                // columns stay aligned with the numbered rows.
                val emptyView = View(context)

                val lpEmptyView = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12f)
                lpEmptyView.topMargin = dimen1dp
                lpEmptyView.marginStart = dimen2dp
                lpEmptyView.marginEnd = dimen1dp
                lpEmptyView.bottomMargin = dimen1dp
                emptyView.layoutParams = lpEmptyView

                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(backgroundColor)

                llQuestion.addView(emptyView)
            }

            // Question view with text box
            if (subQuestion.answerType == "TextBox") {

                // TextBox sub-questions are answered by typing free text in this cell, which takes
                // the 48-weight question column.
                val etQuestion = EditText(context)

                val lpQues =
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 48f)
                lpQues.topMargin = dimen1dp
                lpQues.marginStart = dimen1dp
                lpQues.marginEnd = dimen1dp
                lpQues.bottomMargin = dimen1dp
                etQuestion.layoutParams = lpQues

                // The title is used as the hint, so it disappears once the user types. Level-1
                // titles are shown as they are, and other levels get a bullet prefix and are
                // parsed as HTML.
                etQuestion.hint =
                    if (subQuestion.level == 1) String.format(
                        "%s",
                        subQuestion.title
                    ) else Html.fromHtml("\u2022 " + subQuestion.title)

                // Five lines makes the box taller than the other cells. The row's MATCH_PARENT
                // cells stretch to the same height, so the grid lines stay even.
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(backgroundColor)
                etQuestion.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP

                etQuestion.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(editable: Editable?) {}

                    override fun beforeTextChanged(
                        charSequence: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    // Runs on every keystroke and replaces this sub-question's stored answer with
                    // the current full text.
                    override fun onTextChanged(
                        charSequence: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {

                        // The returned pair is used as a found flag (first) and an index into
                        // surveyList (second).
                        val result = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!, subQuestion, respondentId
                        )

                        // Removing before adding keeps one entry for this sub-question through
                        // repeated keystrokes. Typing "ab" removes the "a" entry and then adds
                        // "ab".
                        if (result.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                result.second
                            )
                        }

                        // When the box is cleared, the old entry has already been removed and none
                        // is added. Emptying the text therefore withdraws the answer, which the
                        // Next count then reflects.
                        if (!charSequence.isNullOrEmpty()) {
                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    // The qualified this is needed because inside apply a bare
                                    // respondentId would refer to the AnswerDto's own property.
                                    this.respondentId = this@QuestionSeventeenPointTwoFragmentV2.respondentId
                                    this.questionnaireId = question?.questionnaireId ?: 0
                                    this.principalQuestionId = question?.id ?: 0
                                    this.questionId = subQuestion.id
                                    this.respondentAnswer = charSequence.toString()
                                    this.questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                })

                llQuestion.addView(etQuestion)

            } else {

                // Any other answer type shows the title as a bold, read-only label in the question
                // column.
                val tvQues = TextView(context)

                val lpQues =
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 48f)
                lpQues.topMargin = dimen1dp
                lpQues.marginStart = dimen1dp
                lpQues.marginEnd = dimen1dp
                lpQues.bottomMargin = dimen1dp
                tvQues.layoutParams = lpQues

                tvQues.text =
                    if (subQuestion.level == 1) String.format(
                        "%s",
                        subQuestion.title
                    ) else Html.fromHtml("\u2022 " + subQuestion.title)

                tvQues.setBackgroundColor(backgroundColor)

                tvQues.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)

                llQuestion.addView(tvQues)
            }

            // Option view with radio
            if (subQuestion.answerOptionList.isEmpty()) {

                val emptyView = View(context)

                val lpEmptyView = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView.topMargin = dimen1dp
                lpEmptyView.marginStart = dimen1dp
                lpEmptyView.marginEnd = dimen1dp
                lpEmptyView.bottomMargin = dimen1dp
                emptyView.layoutParams = lpEmptyView

                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(backgroundColor)

                llQuestion.addView(emptyView)

                // Empty layout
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

                // Empty layout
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

                // Empty layout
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

                // Empty layout
                val emptyView5 = View(context)

                val lpEmptyView5 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView5.topMargin = dimen1dp
                lpEmptyView5.marginStart = dimen1dp
                // Only the last cell in the row uses a 2dp end margin, which mirrors the 2dp start
                // margin of the serial cell and gives the table an even outer border.
                lpEmptyView5.marginEnd = dimen2dp
                lpEmptyView5.bottomMargin = dimen1dp
                emptyView5.layoutParams = lpEmptyView5

                emptyView5.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView5.setBackgroundColor(backgroundColor)

                llQuestion.addView(emptyView5)
            } else {

                // All five buttons are created before any listener is attached, so each listener
                // can refer to the other four.
                val rbOne = RadioButton(context)
                val rbTwo = RadioButton(context)
                val rbThree = RadioButton(context)
                val rbFour = RadioButton(context)
                val rbFive = RadioButton(context)

                val lpOptionOne =
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOptionOne.topMargin = dimen1dp
                lpOptionOne.marginStart = dimen1dp
                lpOptionOne.marginEnd = dimen1dp
                lpOptionOne.bottomMargin = dimen1dp
                rbOne.layoutParams = lpOptionOne
                rbOne.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbOne.gravity = Gravity.CENTER
                rbOne.setBackgroundColor(backgroundColor)
                rbOne.setTextColor(Color.parseColor("#212121"))
                // The buttons sit directly in a LinearLayout rather than a RadioGroup, so single
                // selection is enforced here by unchecking the others.
                rbOne.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        // Unchecking a sibling calls that sibling's listener with isChecked false,
                        // and that listener does nothing, so there is no chain of updates.
                        if (isChecked) {
                            rbTwo.isChecked = false
                            rbThree.isChecked = false
                            rbFour.isChecked = false
                            rbFive.isChecked = false
                        }

                        if (isChecked) {

                            // Looks up any existing entry for this sub-question, which may come
                            // from an earlier radio choice, so it can be replaced.
                            val result = AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!, subQuestion, respondentId
                            )

                            if (result.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                    result.second
                                )
                            }

                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    this.respondentId = this@QuestionSeventeenPointTwoFragmentV2.respondentId
                                    this.questionnaireId = question?.questionnaireId ?: 0
                                    this.principalQuestionId = question?.id ?: 0
                                    this.questionId = subQuestion.id
                                    // Option one maps to index 0. A non-empty answerOptionList
                                    // must hold at least five entries, because the five listeners
                                    // read indexes 0 to 4.
                                    this.answerOptionId = subQuestion.answerOptionList[0].id
                                    this.questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                })

                // No text is set on any radio button; the column position alone shows which option
                // is chosen.
                llQuestion.addView(rbOne)


                val lpOptionTwo =
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOptionTwo.topMargin = dimen1dp
                lpOptionTwo.marginStart = dimen1dp
                lpOptionTwo.marginEnd = dimen1dp
                lpOptionTwo.bottomMargin = dimen1dp
                rbTwo.layoutParams = lpOptionTwo
                rbTwo.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbTwo.gravity = Gravity.CENTER
                rbTwo.setBackgroundColor(backgroundColor)
                rbTwo.setTextColor(Color.parseColor("#212121"))
                rbTwo.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        if (isChecked) {
                            rbOne.isChecked = false
                            rbThree.isChecked = false
                            rbFour.isChecked = false
                            rbFive.isChecked = false
                        }

                        if (isChecked) {

                            val result = AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!, subQuestion, respondentId
                            )

                            if (result.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                    result.second
                                )
                            }

                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    this.respondentId = this@QuestionSeventeenPointTwoFragmentV2.respondentId
                                    this.questionnaireId = question?.questionnaireId ?: 0
                                    this.principalQuestionId = question?.id ?: 0
                                    this.questionId = subQuestion.id
                                    // The second button stores the option at index 1.
                                    this.answerOptionId = subQuestion.answerOptionList[1].id
                                    this.questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                })

                llQuestion.addView(rbTwo)


                val lpOptionThree =
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOptionThree.topMargin = dimen1dp
                lpOptionThree.marginStart = dimen1dp
                lpOptionThree.marginEnd = dimen1dp
                lpOptionThree.bottomMargin = dimen1dp
                rbThree.layoutParams = lpOptionThree
                rbThree.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbThree.gravity = Gravity.CENTER
                rbThree.setBackgroundColor(backgroundColor)
                rbThree.setTextColor(Color.parseColor("#212121"))
                rbThree.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        if (isChecked) {
                            rbOne.isChecked = false
                            rbTwo.isChecked = false
                            rbFour.isChecked = false
                            rbFive.isChecked = false
                        }

                        if (isChecked) {

                            val result = AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!, subQuestion, respondentId
                            )

                            if (result.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                    result.second
                                )
                            }

                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    this.respondentId = this@QuestionSeventeenPointTwoFragmentV2.respondentId
                                    this.questionnaireId = question?.questionnaireId ?: 0
                                    this.principalQuestionId = question?.id ?: 0
                                    this.questionId = subQuestion.id
                                    // The third button stores the option at index 2.
                                    this.answerOptionId = subQuestion.answerOptionList[2].id
                                    this.questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                })

                llQuestion.addView(rbThree)


                val lpOptionFour =
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOptionFour.topMargin = dimen1dp
                lpOptionFour.marginStart = dimen1dp
                lpOptionFour.marginEnd = dimen1dp
                lpOptionFour.bottomMargin = dimen1dp
                rbFour.layoutParams = lpOptionFour
                rbFour.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbFour.gravity = Gravity.CENTER
                rbFour.setBackgroundColor(backgroundColor)
                rbFour.setTextColor(Color.parseColor("#212121"))
                rbFour.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        if (isChecked) {
                            rbOne.isChecked = false
                            rbTwo.isChecked = false
                            rbThree.isChecked = false
                            rbFive.isChecked = false
                        }

                        if (isChecked) {

                            val result = AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!, subQuestion, respondentId
                            )

                            if (result.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                    result.second
                                )
                            }

                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    this.respondentId = this@QuestionSeventeenPointTwoFragmentV2.respondentId
                                    this.questionnaireId = question?.questionnaireId ?: 0
                                    this.principalQuestionId = question?.id ?: 0
                                    this.questionId = subQuestion.id
                                    // The fourth button stores the option at index 3.
                                    this.answerOptionId = subQuestion.answerOptionList[3].id
                                    this.questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                })

                llQuestion.addView(rbFour)


                val lpOptionFive =
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 8f)
                lpOptionFive.topMargin = dimen1dp
                lpOptionFive.marginStart = dimen1dp
                // As with the blank-cell layout, the last option cell takes the 2dp end margin to
                // close the table's right border.
                lpOptionFive.marginEnd = dimen2dp
                lpOptionFive.bottomMargin = dimen1dp
                rbFive.layoutParams = lpOptionFive
                rbFive.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbFive.gravity = Gravity.CENTER
                rbFive.setBackgroundColor(backgroundColor)
                rbFive.setTextColor(Color.parseColor("#212121"))
                rbFive.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        if (isChecked) {
                            rbOne.isChecked = false
                            rbTwo.isChecked = false
                            rbThree.isChecked = false
                            rbFour.isChecked = false
                        }

                        if (isChecked) {

                            val result = AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!, subQuestion, respondentId
                            )

                            if (result.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                    result.second
                                )
                            }

                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    this.respondentId = this@QuestionSeventeenPointTwoFragmentV2.respondentId
                                    this.questionnaireId = question?.questionnaireId ?: 0
                                    this.principalQuestionId = question?.id ?: 0
                                    this.questionId = subQuestion.id
                                    // The fifth button stores the option at index 4, so this is
                                    // the highest index the code reads.
                                    this.answerOptionId = subQuestion.answerOptionList[4].id
                                    this.questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                })

                llQuestion.addView(rbFive)
            }

            // The row is added only after all its cells are built. For the next row, childCount
            // has therefore gone up by one, which flips the colour that backgroundColor returns.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    /**
     * Worked out again on each read from the number of rows already in llContainer. If the
     * container starts empty, the first row sees 0 and is white, the second sees 1 and gets
     * #c4e3ed, and so on alternating.
     */
    private val backgroundColor: Int
        get() {
            val color = if (view!!.findViewById<LinearLayout>(R.id.llContainer).childCount % 2 != 0) {
                Color.parseColor("#c4e3ed")
            } else {
                Color.WHITE
            }

            return color
        }

    companion object {
        /**
         * The argument key for the parcelable Question read in onCreate.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }
}
