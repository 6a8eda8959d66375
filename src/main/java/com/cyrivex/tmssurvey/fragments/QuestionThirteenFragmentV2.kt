/*
 * Builds a survey page that shows one question's sub-questions as a grid of rows and records the
 * answers in the application-wide surveyList held by TmsSurveyApp. onCreate reads the question and
 * respondent id from the arguments, and onViewCreated fills the header texts, then calls
 * generateOptionView, which adds one row per sub-question to llContainer. Each row holds a
 * numbered or blank cell, a text box or label, and either five radio buttons or five empty cells.
 * Editing a text box or checking a button replaces that sub-question's entry in surveyList. Next
 * moves on only when surveyList holds an entry for this question, and Skip removes this
 * respondent's entries before moving on; both hand navigation to the host activity through
 * OnViewPagerActionListener.
 */
package com.cyrivex.tmssurvey.fragments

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
import com.cyrivex.tmssurvey.models.SubQuestion
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.AnswerUtility
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible

/**
 * Expects arguments with a parcelable Question under KEY_QUESTION and an Int under
 * "KEY_RESPONDENT_ID", and a host activity that implements OnViewPagerActionListener.
 */
class QuestionThirteenFragmentV2: Fragment() {
    companion object {
        /**
         * Argument key under which onCreate reads the Question parcel; the respondent id is read
         * with a literal key instead.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }
    /**
     * Set only in onAttach, and only when the host activity implements the interface; when it
     * stays null, Next, Previous and Skip still run their checks and list changes but never switch
     * pages.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }
    /**
     * Read from the arguments in onCreate; generateOptionView requires it and its subQuestionList
     * to be non-null.
     */
    var question: Question? = null
    /**
     * Respondent whose answers this page writes; 0 when the argument is absent. Every AnswerDto
     * created here carries it, and Skip removes entries by it.
     */
    var respondentId: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu is called and the Skip item appears.
        setHasOptionsMenu(true)
        // Stays null if the key is absent from the arguments.
        question = arguments?.getParcelable(KEY_QUESTION)
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated layout must contain every id that onViewCreated and generateOptionView look
        // up, including llContainer, btnNext and btnPrevious.
        return inflater.inflate(R.layout.fragment_question_thirteen_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        // Shows as "number. title"; a null question makes both parts print as the text null.
        view.findViewById<TextView>(R.id.tvQuestionText).text = String.format("%s. %s", question?.questionNumber, question?.title)
        // The subheader is hidden both when it is null and when it holds the literal text "null",
        // so only a real value is shown.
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

        // Rows are built here, after the view exists, because getBackgroundColor reads llContainer
        // through getView().
        generateOptionView(view)
        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                // Counts surveyList entries whose principalQuestionId matches this question,
                // whatever their respondentId; one stored answer to any sub-question, text or
                // radio, makes the count positive.
                var size = 0
                (activity?.application as TmsSurveyApp).surveyList.forEach {
                    if (it.principalQuestionId == question?.id) {
                        size++
                    }
                }

                // With no recorded answer the page stays put and a dialog asks for an answer or a
                // skip; activity!! needs the fragment to be attached.
                if (size > 0) {
                    onViewPagerActionListener?.onNextClicked()
                } else {
                    AlertDialog.Builder(activity!!)
                        .setMessage("Please input one answer to continue otherwise skip this question")
                        .setPositiveButton("OK", object: DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                dialog?.dismiss()
                            }
                        }).create().show()
                }

            }
        })
        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                // Going back leaves the answers already stored in surveyList as they are.
                onViewPagerActionListener?.onPreviousClick()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Supplies the menu holding action_skip, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.action_skip) {
            // Skip asks for confirmation first; nothing is removed unless Yes is pressed.
            AlertDialog.Builder(context!!)
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes", object: DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // An explicit iterator lets entries be removed while walking the list;
                        // removing through the list inside a forEach would throw
                        // ConcurrentModificationException.
                        val iterator = (activity?.application as TmsSurveyApp).surveyList.iterator()
                        while (iterator.hasNext()) {
                            val dto = iterator.next()
                            // Only entries for both this respondent and this principal question
                            // are removed, so answers to other questions and from other
                            // respondents stay.
                            if (dto.respondentId == respondentId) {
                                if (dto.principalQuestionId == question?.id) {
                                    iterator.remove()
                                }
                            }
                        }
                        // Navigation happens after the removal, so the next page sees the list
                        // without this question's answers.
                        onViewPagerActionListener?.onNextClicked()
                        dialog?.dismiss()

                    }
                })
                .setNegativeButton("Cancel", object: DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()
                    }
                }).create().show()
        }

        // The dialog is shown asynchronously, so this returns the superclass result and does not
        // report that Skip was handled.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Adds one horizontal row per sub-question to llContainer, in list order. The cell weights are
     * 12 for the number, 48 for the question and 8 for each of the five answer cells, giving 12 +
     * 48 + 5 × 8 = 100, the row's weightSum, so the columns line up from row to row. Every cell
     * has 1dp margins over a black row background, and the outermost cells use 2dp at the row
     * edges.
     */
    private fun generateOptionView(root: View) {

        val dimen2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dimen1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dimen8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        // Serial number for the first cell. It only advances for level 1 sub-questions, so levels
        // 1, 2, 2, 1 give rows numbered 1, blank, blank, 2.
        var sNo = 0
        // The !! throws if the question or its subQuestionList is null.
        question?.subQuestionList!!.forEach {

            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            llQuestion.orientation = LinearLayout.HORIZONTAL
            llQuestion.weightSum = 100f
            // The black shows only through the cell margins, drawing the grid lines between cells.
            llQuestion.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))
            if (it.level == 1) {
                sNo++

                val tvSno = TextView(context)
                var lp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f)
                lp.topMargin = dimen1dp
                lp.marginStart = dimen2dp
                lp.marginEnd = dimen1dp
                lp.bottomMargin = dimen1dp
                tvSno.layoutParams = lp
                tvSno.text = String.format("%d", sNo)
                tvSno.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                // Every cell in a row gets the same colour, because the row is added to
                // llContainer only at the end of the loop, so childCount does not change while its
                // cells are built.
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                // Rows that are not level 1 get a blank cell of the same width, so their columns
                // stay aligned with the numbered rows.
                val emptyView = View(context)
                var lp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f)
                lp.topMargin = dimen1dp
                lp.marginStart = dimen2dp
                lp.marginEnd = dimen1dp
                lp.bottomMargin = dimen1dp
                emptyView.layoutParams = lp
                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            }

            // Only the exact string "TextBox" gives a free-text row; any other answerType gives a
            // bold label.
            if (it.answerType == "TextBox") {
                val etQuestion = EditText(context)
                var lpQues = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 48f)

                lpQues.topMargin = dimen1dp
                lpQues.marginStart = dimen1dp
                lpQues.marginEnd = dimen1dp
                lpQues.bottomMargin = dimen1dp
                etQuestion.layoutParams = lpQues
                // Level 1 titles are used as plain text. Deeper levels get a bullet prefix and are
                // parsed as HTML, so markup in their titles is rendered.
                val questionText = if (it.level == 1) {
                    String.format("%s", it.title)
                } else {
                    Html.fromHtml("\u2022 ${it.title}")
                }
                // The sub-question text is shown as the hint, so it disappears once the user
                // types.
                etQuestion.hint = questionText
                // Five lines tall, with TOP gravity so the hint and the typed text start at the
                // top of the box.
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                etQuestion.addTextChangedListener(object: TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {

                    }

                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        // Runs on every keystroke. If AnswerUtility reports an existing entry for
                        // this sub-question, the entry is removed at the index in its second
                        // value, and an entry holding the whole current text is added. Typing "ab"
                        // therefore replaces the "a" entry with one for "ab".
                        val result = AnswerUtility.doesSingleSelectAnswerExist(activity!!, it, respondentId)
                        if (result.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(result.second)
                        }

                        // Clearing the box removes the old entry and adds none, so the
                        // sub-question counts as unanswered again.
                        if (!p0.isNullOrEmpty()) {
                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    respondentId = this@QuestionThirteenFragmentV2.respondentId
                                    // Missing question fields are stored as 0, not null.
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    // questionId names the sub-question and principalQuestionId
                                    // the parent question; Next and Skip match entries on the
                                    // parent.
                                    questionId = it.id
                                    respondentAnswer = p0.toString()
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                })
                llQuestion.addView(etQuestion)
            } else {
                val tvQues = TextView(context)
                var lpQues = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 48f)

                lpQues.topMargin = dimen1dp
                lpQues.marginStart = dimen1dp
                lpQues.marginEnd = dimen1dp
                lpQues.bottomMargin = dimen1dp
                tvQues.layoutParams = lpQues
                val questionText = if (it.level == 1) {
                    String.format("%s", it.title)
                } else {
                    Html.fromHtml("\u2022 ${it.title}")
                }
                tvQues.text = questionText
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }
            // Sub-questions without answer options get five empty cells in place of the radio
            // buttons, which keeps the weight-8 columns aligned.
            if (it.answerOptionList.isEmpty()) {
                val emptyView1 = View(context)
                var emptyViewLp1 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                emptyViewLp1.topMargin = dimen1dp
                emptyViewLp1.marginStart = dimen1dp
                emptyViewLp1.marginEnd = dimen1dp
                emptyViewLp1.bottomMargin = dimen1dp
                emptyView1.layoutParams = emptyViewLp1
                emptyView1.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView1.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView1)
                val emptyView2 = View(context)
                var emptyViewLp2 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                emptyViewLp2.topMargin = dimen1dp
                emptyViewLp2.marginStart = dimen1dp
                emptyViewLp2.marginEnd = dimen1dp
                emptyViewLp2.bottomMargin = dimen1dp
                emptyView2.layoutParams = emptyViewLp2
                emptyView2.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView2.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView2)
                val emptyView3 = View(context)
                var emptyViewLp3 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                emptyViewLp3.topMargin = dimen1dp
                emptyViewLp3.marginStart = dimen1dp
                emptyViewLp3.marginEnd = dimen1dp
                emptyViewLp3.bottomMargin = dimen1dp
                emptyView3.layoutParams = emptyViewLp3
                emptyView3.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView3.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView3)
                val emptyView4 = View(context)
                var emptyViewLp4 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                emptyViewLp4.topMargin = dimen1dp
                emptyViewLp4.marginStart = dimen1dp
                emptyViewLp4.marginEnd = dimen1dp
                emptyViewLp4.bottomMargin = dimen1dp
                emptyView4.layoutParams = emptyViewLp4
                emptyView4.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView4.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView4)
                val emptyView5 = View(context)
                var emptyViewLp5 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                emptyViewLp5.topMargin = dimen1dp
                emptyViewLp5.marginStart = dimen1dp
                // The last cell uses a 2dp end margin to match the 2dp start margin of the row's
                // first cell.
                emptyViewLp5.marginEnd = dimen2dp
                emptyViewLp5.bottomMargin = dimen1dp
                emptyView5.layoutParams = emptyViewLp5
                emptyView5.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView5.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView5)
            } else {
                // The five buttons are not in a RadioGroup, so each listener unchecks the other
                // four itself. The buttons have no text, so an option is identified only by its
                // column.
                val rbOne = RadioButton(context)
                val rbTwo = RadioButton(context)
                val rbThree = RadioButton(context)
                val rbFour = RadioButton(context)
                val rbFive = RadioButton(context)
                var lpOptionOne = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpOptionOne.topMargin = dimen1dp
                lpOptionOne.marginStart = dimen1dp
                lpOptionOne.marginEnd = dimen1dp
                lpOptionOne.bottomMargin = dimen1dp
                rbOne.layoutParams = lpOptionOne
                rbOne.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbOne.gravity = Gravity.CENTER
                rbOne.setBackgroundColor(getBackgroundColor())
                rbOne.setTextColor(Color.parseColor("#212121"))
                rbOne.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
                    // Unchecking the other buttons fires their listeners with false, which do
                    // nothing, so only the button just checked writes to surveyList.
                    override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                        if (p1) {
                            rbTwo.isChecked = false
                            rbThree.isChecked = false
                            rbFour.isChecked = false
                            rbFive.isChecked = false
                            // Replaces this sub-question's stored answer with one for this column.
                            // Button N maps to answerOptionList[N-1], so the list needs at least
                            // five entries for every button to work.
                            val result = AnswerUtility.doesSingleSelectAnswerExist(activity!!, it, respondentId)
                            if (result.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(result.second)
                            }
                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    respondentId = this@QuestionThirteenFragmentV2.respondentId
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    questionId = it.id
                                    // Checking rbOne after rbThree swaps the single stored entry
                                    // to the first option's id rather than adding a second entry.
                                    answerOptionId = it.answerOptionList[0].id
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                })
                llQuestion.addView(rbOne)
                var lpOptionTwo = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpOptionTwo.topMargin = dimen1dp
                lpOptionTwo.marginStart = dimen1dp
                lpOptionTwo.marginEnd = dimen1dp
                lpOptionTwo.bottomMargin = dimen1dp
                rbTwo.layoutParams = lpOptionTwo
                rbTwo.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbTwo.gravity = Gravity.CENTER
                rbTwo.setBackgroundColor(getBackgroundColor())
                rbTwo.setTextColor(Color.parseColor("#212121"))
                rbTwo.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                        if (p1) {
                            rbOne.isChecked = false
                            rbThree.isChecked = false
                            rbFour.isChecked = false
                            rbFive.isChecked = false
                            val result = AnswerUtility.doesSingleSelectAnswerExist(activity!!, it, respondentId)
                            if (result.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(result.second)
                            }
                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    respondentId = this@QuestionThirteenFragmentV2.respondentId
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    questionId = it.id
                                    // The second column maps to index 1 of the option list.
                                    answerOptionId = it.answerOptionList[1].id
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                })
                llQuestion.addView(rbTwo)
                var lpOptionThree = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpOptionThree.topMargin = dimen1dp
                lpOptionThree.marginStart = dimen1dp
                lpOptionThree.marginEnd = dimen1dp
                lpOptionThree.bottomMargin = dimen1dp
                rbThree.layoutParams = lpOptionThree
                rbThree.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbThree.gravity = Gravity.CENTER
                rbThree.setBackgroundColor(getBackgroundColor())
                rbThree.setTextColor(Color.parseColor("#212121"))
                rbThree.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                        if (p1) {
                            rbTwo.isChecked = false
                            rbOne.isChecked = false
                            rbFour.isChecked = false
                            rbFive.isChecked = false
                            val result = AnswerUtility.doesSingleSelectAnswerExist(activity!!, it, respondentId)
                            if (result.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(result.second)
                            }
                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    respondentId = this@QuestionThirteenFragmentV2.respondentId
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    questionId = it.id
                                    // The third column maps to index 2.
                                    answerOptionId = it.answerOptionList[2].id
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                })
                llQuestion.addView(rbThree)
                var lpOptionFour = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpOptionFour.topMargin = dimen1dp
                lpOptionFour.marginStart = dimen1dp
                lpOptionFour.marginEnd = dimen1dp
                lpOptionFour.bottomMargin = dimen1dp
                rbFour.layoutParams = lpOptionFour
                rbFour.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbFour.gravity = Gravity.CENTER
                rbFour.setBackgroundColor(getBackgroundColor())
                rbFour.setTextColor(Color.parseColor("#212121"))
                rbFour.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                        if (p1) {
                            rbTwo.isChecked = false
                            rbThree.isChecked = false
                            rbOne.isChecked = false
                            rbFive.isChecked = false
                            val result = AnswerUtility.doesSingleSelectAnswerExist(activity!!, it, respondentId)
                            if (result.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(result.second)
                            }
                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    respondentId = this@QuestionThirteenFragmentV2.respondentId
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    questionId = it.id
                                    // The fourth column maps to index 3.
                                    answerOptionId = it.answerOptionList[3].id
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                })
                llQuestion.addView(rbFour)
                var lpOptionFive = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpOptionFive.topMargin = dimen1dp
                lpOptionFive.marginStart = dimen1dp
                // End margin of 2dp, because this is the row's outermost cell.
                lpOptionFive.marginEnd = dimen2dp
                lpOptionFive.bottomMargin = dimen1dp
                rbFive.layoutParams = lpOptionFive
                rbFive.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbFive.gravity = Gravity.CENTER
                rbFive.setBackgroundColor(getBackgroundColor())
                rbFive.setTextColor(Color.parseColor("#212121"))
                rbFive.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                        if (p1) {
                            rbTwo.isChecked = false
                            rbThree.isChecked = false
                            rbFour.isChecked = false
                            rbOne.isChecked = false
                            val result = AnswerUtility.doesSingleSelectAnswerExist(activity!!, it, respondentId)
                            if (result.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(result.second)
                            }
                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    respondentId = this@QuestionThirteenFragmentV2.respondentId
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    questionId = it.id
                                    // The fifth column maps to index 4, the highest index the
                                    // buttons use.
                                    answerOptionId = it.answerOptionList[4].id
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                })
                llQuestion.addView(rbFive)
            }
            // The row is attached only after all its cells exist, which keeps the colour from
            // getBackgroundColor the same across the row.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    // Alternates row colours based on how many rows are already in the container
    private fun getBackgroundColor(): Int {
        // Even childCount gives white and odd gives light blue. While the third row is built,
        // childCount is 2 and 2 % 2 == 0, so it is white; while the second row is built,
        // childCount is 1, so it is blue.
        var color = Color.WHITE
        // view!! needs getView() to be non-null, so this may only be called after onCreateView has
        // returned, as it is from onViewCreated.
        if (view!!.findViewById<LinearLayout>(R.id.llContainer).childCount % 2 != 0) {
            color = Color.parseColor("#c4e3ed")
        }
        return color
    }
}
