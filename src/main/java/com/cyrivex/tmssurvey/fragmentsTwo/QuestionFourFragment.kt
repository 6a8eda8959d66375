/*
 * Builds one survey page that shows a question and, under it, a grid of sub-question rows built in
 * code, three cells per row. Answers go straight into the application-wide surveyList as AnswerDto
 * entries. Editing a text box replaces that sub question's earlier entry, and toggling a checkbox
 * adds or removes one. Next advances through the host's OnViewPagerActionListener only once
 * surveyList holds an entry for this question; Skip in the options menu first removes this
 * respondent's entries for the question, then advances. The question and respondent id are read
 * from the arguments in onCreate, so they must be supplied before onViewCreated builds the rows.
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
import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.TmsSurveyApp
import com.cyrivex.tmssurvey.models.AnswerDto
import com.cyrivex.tmssurvey.models.Question
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.AnswerUtility
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible
import kotlinx.android.synthetic.main.fragment_set_two_question_four.*
import kotlinx.android.synthetic.main.fragment_set_two_question_four.view.*

class QuestionFourFragment : Fragment() {

    // Set only when the host context implements the interface; otherwise it stays null and the
    // Next, Previous and Skip navigation calls do nothing.
    private var onViewPagerActionListener: OnViewPagerActionListener? = null

    private var question: Question? = null
    // Stays 0 when the arguments carry no respondent id; every AnswerDto this page writes is
    // stamped with this value.
    private var respondentId = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Anything other than the listener interface is ignored rather than rejected.
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        question = arguments?.getParcelable(KEY_QUESTION)
        // The respondent id uses a literal key rather than a companion constant, so callers must
        // put it under exactly this string.
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_set_two_question_four, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.tvQuestionHeader.text = question?.questionCategory
        // The sub header is hidden both when it is null and when it holds the literal text "null".
        if (question?.subHeader == null || question?.subHeader == "null") {
            view.tvSubHeader.setGone(true)
        } else {
            view.tvSubHeader.setVisible(true)
            view.tvSubHeader.text = question?.subHeader
        }
        // A question numbered 4 titled "Income" shows as "4. Income".
        view.tvQuestionText.text = java.lang.String.format(
            "%s. %s",
            question?.questionNumber,
            question?.title
        )
        // The rows are built here, once per created view, before the buttons are wired.
        generateOptionView(view)

        view.btnNext.setOnClickListener {
            // The cast assumes the application class is TmsSurveyApp; the answer list lives there,
            // so it outlasts this fragment.
            val application = activity?.application as TmsSurveyApp
            var answerAvailable = 0
            // Entries are matched on principalQuestionId only, so one typed text box or one ticked
            // checkbox under this question gives a count of 1 and lets Next proceed.
            application.surveyList.forEach {
                if (it.principalQuestionId == question?.id) {
                    answerAvailable += 1
                }
            }
            if (answerAvailable > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {
                // With no matching entry the page does not move, and the dialog directs the user
                // to answer or skip.
                AlertDialog.Builder(activity!!)
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create()
                    .show()
            }
        }

        view.btnPrevious.setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The inflated menu supplies the action_skip item handled below.
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_skip) {
            AlertDialog.Builder(context!!)
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes") { dialog, _ ->
                    val application = activity?.application as TmsSurveyApp
                    // The explicit iterator lets entries be removed during the walk itself.
                    val iterator = application.surveyList.iterator()
                    while (iterator.hasNext()) {
                        val answer = iterator.next()
                        // Only entries for both this respondent and this question are dropped;
                        // answers to other questions or respondents stay.
                        if (answer.respondentId == respondentId && answer.principalQuestionId == question?.id) {
                            iterator.remove()
                        }
                    }
                    // Skipping always advances after the cleanup, whatever was removed.
                    onViewPagerActionListener?.onNextClicked()
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        }
        // The superclass result is returned for every item, including the skip action handled
        // above.
        return super.onOptionsItemSelected(item)
    }

    private fun generateOptionView(view: View) {
        // The dimensions are resolved to pixels once and reused for every cell's margins and
        // padding.
        val twoDpInPixel = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val oneDpInPixel = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val eightDpInPixel = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        // Only level-1 sub questions advance this counter, so levels 1, 2, 2, 1 show as "1",
        // blank, blank, "2".
        var sNo = 0
        // The question and its sub-question list must be non-null here; the non-null assertions
        // throw otherwise.
        for (i in 0 until question?.subQuestionList?.size!!) {
            val subQuestion = question!!.subQuestionList!![i]

            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            llQuestion.orientation = LinearLayout.HORIZONTAL
            // Each cell has zero width and a weight, so widths split as 12 for the number, 73 for
            // the text and 15 for the checkbox, out of 100.
            llQuestion.weightSum = 100f
            // The black row background shows through the 1–2 dp cell margins and acts as the grid
            // lines.
            llQuestion.setBackgroundColor(
                ContextCompat.getColor(
                    context!!,
                    android.R.color.black
                )
            )

            // Level-1 sub questions get a bold serial-number cell.
            if (subQuestion.level == 1) {
                sNo++
                val tvSno = TextView(context)
                val lpSNo = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12f)
                lpSNo.apply {
                    topMargin = oneDpInPixel
                    marginStart = twoDpInPixel
                    marginEnd = oneDpInPixel
                    bottomMargin = oneDpInPixel
                }
                tvSno.layoutParams = lpSNo
                tvSno.text = java.lang.String.format("%d", sNo)
                tvSno.setPadding(
                    eightDpInPixel,
                    eightDpInPixel,
                    eightDpInPixel,
                    eightDpInPixel
                )
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                // Other levels get a blank cell of the same weight, so the text column still lines
                // up.
                val emptyView = View(context)
                val lpEmptyView = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 12f)
                lpEmptyView.apply {
                    topMargin = oneDpInPixel
                    marginStart = twoDpInPixel
                    marginEnd = oneDpInPixel
                    bottomMargin = oneDpInPixel
                }
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(
                    eightDpInPixel,
                    eightDpInPixel,
                    eightDpInPixel,
                    eightDpInPixel
                )
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            }

            // The answer type must equal "TextBox" exactly; any other value gives a read-only
            // label.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val lpQues = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 73f)
                lpQues.apply {
                    topMargin = oneDpInPixel
                    marginStart = oneDpInPixel
                    marginEnd = oneDpInPixel
                    bottomMargin = oneDpInPixel
                }
                etQuestion.layoutParams = lpQues
                // A level-1 title is shown as is; deeper levels get a bullet prefix and are parsed
                // as HTML.
                etQuestion.hint = if (subQuestion.level == 1) {
                    String.format(
                        "%s",
                        subQuestion.title
                    )
                } else {
                    Html.fromHtml("\u2022 " + subQuestion.title)
                }
                // Five lines give room for a free-text answer.
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(
                    eightDpInPixel,
                    eightDpInPixel,
                    eightDpInPixel,
                    eightDpInPixel
                )
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                val textWatcher = object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {
                        // nothing
                    }

                    override fun beforeTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                        // nothing
                    }

                    // Runs on every change, so surveyList always holds at most the current text
                    // for this sub question.
                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        // Replace any previous answer for this sub question with the current text
                        val answer =
                            AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                subQuestion,
                                respondentId
                            )
                        // The pair's second value is used as the index to remove, so it must point
                        // into the same surveyList.
                        if (answer.first) {
                            val application = activity?.application as TmsSurveyApp
                            application.surveyList.removeAt(answer.second)
                        }
                        // Empty text adds nothing, so clearing the box leaves this sub question
                        // with no entry.
                        if (p0 != null && p0.isNotEmpty()) {
                            val application = activity?.application as TmsSurveyApp
                            // A text answer sets respondentAnswer and leaves answerOptionId unset.
                            application.surveyList.add(
                                AnswerDto().apply {
                                    this.respondentId = this@QuestionFourFragment.respondentId
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    questionId = subQuestion.id
                                    respondentAnswer = p0.toString()
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                }
                etQuestion.addTextChangedListener(textWatcher)
                llQuestion.addView(etQuestion)
            } else {
                // Non-text sub questions show their title as a bold label.
                val tvQues = TextView(context)
                val lpQues = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 73f)
                lpQues.apply {
                    topMargin = oneDpInPixel
                    marginStart = oneDpInPixel
                    marginEnd = oneDpInPixel
                    bottomMargin = oneDpInPixel
                }
                tvQues.layoutParams = lpQues
                tvQues.text =
                    if (subQuestion.level == 1) {
                        String.format(
                            "%s",
                            subQuestion.title
                        )
                    } else {
                        Html.fromHtml("\u2022 " + subQuestion.title)
                    }
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(
                    eightDpInPixel,
                    eightDpInPixel,
                    eightDpInPixel,
                    eightDpInPixel
                )
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }

            // Without answer options the last column is a blank cell of the same weight, keeping
            // the row aligned.
            if (subQuestion.answerOptionList.isEmpty()) {
                val emptyView = View(context)
                val lpEmptyView = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 15f)
                lpEmptyView.apply {
                    topMargin = oneDpInPixel
                    marginStart = oneDpInPixel
                    marginEnd = twoDpInPixel
                    bottomMargin = oneDpInPixel
                }
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(
                    eightDpInPixel,
                    eightDpInPixel,
                    eightDpInPixel,
                    eightDpInPixel
                )
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            } else {
                val cbTick = CheckBox(context)
                val lpOptionTick = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 15f)
                lpOptionTick.apply {
                    topMargin = oneDpInPixel
                    marginStart = oneDpInPixel
                    marginEnd = twoDpInPixel
                    bottomMargin = oneDpInPixel
                }
                cbTick.layoutParams = lpOptionTick
                cbTick.setPadding(
                    eightDpInPixel,
                    eightDpInPixel,
                    eightDpInPixel,
                    eightDpInPixel
                )
                cbTick.gravity = Gravity.CENTER
                cbTick.setBackgroundColor(getBackgroundColor())
                cbTick.setTextColor(Color.parseColor("#212121"))
                // The checkbox always stands for the first answer option, whatever else the list
                // holds.
                cbTick.setOnCheckedChangeListener { _, isChecked ->
                    val answer =
                        AnswerUtility.doesMultiSelectAnswerExist(
                            activity!!,
                            subQuestion.answerOptionList[0].id,
                            respondentId
                        )
                    if (isChecked) {
                        // The existence check keeps repeated checks from adding a duplicate entry
                        // for the same option.
                        if (!answer.first) {
                            val application = activity?.application as TmsSurveyApp
                            application.surveyList.add(
                                AnswerDto().apply {
                                    this.respondentId = this@QuestionFourFragment.respondentId
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    questionId = subQuestion.id
                                    // A checkbox answer stores the option id instead of text.
                                    answerOptionId = subQuestion.answerOptionList[0].id
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    } else {
                        // Unchecking removes the entry found earlier by its index; with no entry
                        // nothing changes.
                        if (answer.first) {
                            val application = activity?.application as TmsSurveyApp
                            application.surveyList.removeAt(answer.second)
                        }
                    }
                }
                llQuestion.addView(cbTick)
            }
            // The row joins the container only after all its cells are built, so every cell of a
            // row sees the same child count: the first row gets 0 and is white, the second gets 1
            // and takes the tinted colour.
            view.llContainer.addView(llQuestion)
        }
    }

    // Alternates row colours based on how many rows are already in the container
    private fun getBackgroundColor() =
        if (llContainer.childCount % 2 != 0) {
            // An odd child count means the row being built is the second, fourth and so on.
            Color.parseColor("#c4e3ed")
        } else {
            Color.WHITE
        }

    companion object {
        /**
         * Argument key for the parcelable Question read in onCreate.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }
}
