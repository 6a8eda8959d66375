/*
 * Shows one survey question as a table of sub-question rows and records the answers in the shared
 * surveyList held by the TmsSurveyApp application object. onCreate reads the question and
 * respondent id from the fragment arguments. onViewCreated fills the headers and calls
 * generateOptionView, which builds one horizontal row per sub-question holding either a text box
 * or five radio cells. Each text edit or radio check replaces this sub-question's entry in
 * surveyList. Next advances only once some entry for the question exists, and the Skip menu action
 * deletes this respondent's entries before advancing; page moves go through the
 * OnViewPagerActionListener taken from the host in onAttach.
 */
package com.cyrivex.tmssurvey.fragments

import android.annotation.SuppressLint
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
import android.widget.LinearLayout.LayoutParams
import android.widget.RadioButton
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
import kotlinx.android.synthetic.main.fragment_question_seven_v2.view.*

class QuestionSevenFragmentV2 : Fragment() {
    // Host callback for moving between pages. It stays null when the host does not implement the
    // interface, and then every ?. call on it does nothing, so Next, Previous and Skip leave the
    // pager where it is.
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    // Parsed from the arguments in onCreate. Its id is the principalQuestionId that every
    // AnswerDto written here carries, and Next and Skip both match entries on it.
    private var question: Question? = null
    // Falls back to 0 when the arguments hold no respondent id. It is stored on each answer
    // written here and is what Skip uses to choose which entries to delete.
    private var respondentId: Int = 0

    companion object {
        /**
         * Argument key for the parcelable Question. The respondent id is read with the literal key
         * "KEY_RESPONDENT_ID" rather than a constant here.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    // Runs before onCreate, so the listener is in place before any button or menu handler can use
    // it.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener)
            onViewPagerActionListener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked, and the Skip action would not
        // appear.
        this.setHasOptionsMenu(true)
        question = arguments?.getParcelable(KEY_QUESTION)
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_question_seven_v2, container, false)


    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.tvQuestionHeader.text = question?.questionCategory
        view.tvQuestionText.text = "${question?.questionNumber}. ${question?.title}"
        // Both a real null and the literal text "null" count as no sub-header, so that text is
        // never shown and the view is hidden instead.
        if (question?.subHeader != null && question?.subHeader != "null") {
            view.tvSubHeader.setVisible(true)
            view.tvSubHeader.text = question?.subHeader
        } else
            view.tvSubHeader.setGone(true)

        // Rows have to be built here, after inflation, because getBackgroundColor reads the
        // fragment's view, and that view exists only from onViewCreated on.
        generateOptionView(view)

        // Next checks the whole shared list, not only this respondent's entries. Any AnswerDto
        // whose principalQuestionId equals this question's id is enough to let the pager advance.
        view.btnNext.setOnClickListener {
            val list = activity?.application as TmsSurveyApp
            val res = list.surveyList.filter {
                it.principalQuestionId == question?.id
            }
            // Example: one typed sub-answer gives a count of 1 and the pager moves on. Zero
            // matches shows the dialog asking the user to answer or skip.
            if (res.count() > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {
                AlertDialog.Builder(activity!!)
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create()
                    .show()
            }
        }

        // Going back never checks or clears answers, so entries already in surveyList remain.
        view.btnPrevious.setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The Skip action item comes from this menu, and its id is handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only action_skip is handled here. Every item, including Skip, still falls through to the
        // superclass result.
        when (item.itemId) {
            R.id.action_skip -> {
                AlertDialog.Builder(context!!)
                    .setMessage("Do you want to skip this question?")
                    .setPositiveButton("Yes") { dialog, _ ->
                        val iterator =
                            (activity?.application as TmsSurveyApp).surveyList.iterator()
                        // An explicit iterator is used so matching entries can be removed during
                        // the walk. Removing through the list itself inside a for loop would throw
                        // ConcurrentModificationException.
                        while (iterator.hasNext()) {
                            val answerDto = iterator.next()
                            // Both the respondent and the principal question id must match, so
                            // answers by other respondents to the same question stay in the list.
                            if (answerDto.respondentId == respondentId && answerDto.principalQuestionId == question?.id) {
                                iterator.remove()
                            }
                        }
                        // Advances with no further check once all matches are removed, so a
                        // skipped question leaves no entry for this respondent.
                        onViewPagerActionListener?.onNextClicked()
                        dialog.dismiss()
                    }
                    .setNegativeButton("Cancel") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create()
                    .show()
            }
        }
        // The superclass result is returned even when the Skip item was handled above.
        return super.onOptionsItemSelected(item)
    }

    // Builds one row per sub-question and appends each to llContainer. Each row has weightSum 100,
    // split as 12 for the serial cell, 48 for the title or text box and 8 for each of five answer
    // cells: 12 + 48 + 5 × 8 = 100. Every cell has width 0, so widths come only from these weights
    // and the columns line up across rows.
    private fun generateOptionView(root: View) {
        val margin2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val margin1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val pad8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        // Counts only level-1 sub-questions. Example: levels 1, 2, 2, 1 give the serials 1, blank,
        // blank, 2.
        var serialNo = 0
        // The !! throws if the question or its sub-question list is null. An empty list builds no
        // rows at all.
        for (i in 0 until question?.subQuestionList?.size!!) {

            val subQuestion = question?.subQuestionList!![i]
            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            llQuestion.orientation = LinearLayout.HORIZONTAL
            llQuestion.weightSum = 100f
            // The black row background shows through the cell margins (2dp at the outer edges, 1dp
            // between cells) and draws the grid lines.
            llQuestion.setBackgroundColor(
                ContextCompat.getColor(
                    context!!,
                    android.R.color.black
                )
            )
            // Level-1 rows get a bold centred serial number. Any other level gets a blank cell of
            // the same weight instead.
            if (subQuestion.level == 1) {
                serialNo++
                val tvSno = TextView(context)
                val lpSno =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f)
                lpSno.topMargin = margin1dp
                lpSno.marginStart = margin2dp
                lpSno.marginEnd = margin1dp
                lpSno.bottomMargin = margin1dp
                tvSno.layoutParams = lpSno
                tvSno.text = String.format("%d", serialNo)
                tvSno.setPadding(pad8dp, pad8dp, pad8dp, pad8dp)
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                // A plain View with the same weight, margins and background keeps the columns
                // aligned under the numbered rows.
                val tvSno = View(context)
                val lpSno =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f)
                lpSno.topMargin = margin1dp
                lpSno.marginStart = margin2dp
                lpSno.marginEnd = margin1dp
                lpSno.bottomMargin = margin1dp
                tvSno.layoutParams = lpSno
                tvSno.setPadding(pad8dp, pad8dp, pad8dp, pad8dp)
                tvSno.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(tvSno)

            }

            // This is an exact, case-sensitive string match. Any other answerType gets a bold,
            // non-editable title cell instead of a text box.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val lpQues =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 48f)
                lpQues.topMargin = margin1dp
                lpQues.marginStart = margin1dp
                lpQues.marginEnd = margin1dp
                lpQues.bottomMargin = margin1dp
                etQuestion.layoutParams = lpQues
                // Level-1 titles are shown as plain text. Deeper levels get a bullet prefix and
                // pass through Html.fromHtml, so markup in the title is rendered. The title cell
                // below follows the same rule.
                val hint =
                    if (subQuestion.level == 1) String.format("%s", subQuestion.title) else Html.fromHtml(
                        "\u2022 ${subQuestion.title}"
                    )
                etQuestion.hint = hint
                // The box is five lines tall and, with Gravity.TOP, text starts at its top edge.
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(pad8dp, pad8dp, pad8dp, pad8dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                etQuestion.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    // Runs on every keystroke. The entry found for this sub-question is removed
                    // first, and a new entry is added only if the text is non-empty. This stops
                    // earlier keystrokes' entries from piling up, and erasing all the text leaves
                    // no answer for this sub-question.
                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // The helper returns a pair. When its first value is true, its second
                        // value is used as the index in surveyList to remove.
                        val check = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (check.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(check.second)
                        }
                        if (!(s == null || s.isEmpty())) {
                            val anList = (activity?.application as TmsSurveyApp).surveyList
                            anList.add(
                                AnswerDto().also {
                                    it.respondentId = respondentId
                                    it.questionnaireId = question?.questionnaireId ?: 0
                                    it.principalQuestionId = question?.id ?: 0
                                    it.questionId = subQuestion.id
                                    it.respondentAnswer = s.toString()// also put the respondent's answer text
                                    it.questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                })
                llQuestion.addView(etQuestion)
            } else {
                val tvQues = TextView(context)
                val lpQues = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 48f
                )
                lpQues.topMargin = margin1dp
                lpQues.marginStart = margin1dp
                lpQues.marginEnd = margin1dp
                lpQues.bottomMargin = margin1dp
                tvQues.layoutParams = lpQues
                tvQues.text =
                    if (subQuestion.level == 1) String.format("%s", subQuestion.title) else Html.fromHtml(
                        "\u2022 ${subQuestion.title}"
                    )
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(pad8dp, pad8dp, pad8dp, pad8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }

            // With no answer options, five blank cells of weight 8 fill the answer columns so the
            // grid stays aligned. Only the last one uses the 2dp end margin that matches the outer
            // border.
            if (subQuestion.answerOptionList.isEmpty()) {
                val vw1 = View(context).also {
                    val lp = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 8f)
                    lp.topMargin = margin1dp
                    lp.marginStart = margin1dp
                    lp.marginEnd = margin1dp
                    lp.bottomMargin = margin1dp
                    it.layoutParams = lp
                    it.setPadding(pad8dp, pad8dp, pad8dp, pad8dp)
                    it.setBackgroundColor(getBackgroundColor())
                }

                llQuestion.addView(vw1)
                val vw2 = View(context).also {
                    val lp = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 8f)
                    lp.topMargin = margin1dp
                    lp.marginStart = margin1dp
                    lp.marginEnd = margin1dp
                    lp.bottomMargin = margin1dp
                    it.layoutParams = lp
                    it.setPadding(pad8dp, pad8dp, pad8dp, pad8dp)
                    it.setBackgroundColor(getBackgroundColor())
                }
                llQuestion.addView(vw2)
                val vw3 = View(context).also {
                    val lp = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 8f)
                    lp.topMargin = margin1dp
                    lp.marginStart = margin1dp
                    lp.marginEnd = margin1dp
                    lp.bottomMargin = margin1dp
                    it.layoutParams = lp
                    it.setPadding(pad8dp, pad8dp, pad8dp, pad8dp)
                    it.setBackgroundColor(getBackgroundColor())
                }
                llQuestion.addView(vw3)
                val vw4 = View(context).also {
                    val lp = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 8f)
                    lp.topMargin = margin1dp
                    lp.marginStart = margin1dp
                    lp.marginEnd = margin1dp
                    lp.bottomMargin = margin1dp
                    it.layoutParams = lp
                    it.setPadding(pad8dp, pad8dp, pad8dp, pad8dp)
                    it.setBackgroundColor(getBackgroundColor())
                }
                llQuestion.addView(vw4)
                val vw5 = View(context).also {
                    val lp = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 8f)
                    lp.topMargin = margin1dp
                    lp.marginStart = margin1dp
                    lp.marginEnd = margin2dp
                    lp.bottomMargin = margin1dp
                    it.layoutParams = lp
                    it.setPadding(pad8dp, pad8dp, pad8dp, pad8dp)
                    it.setBackgroundColor(getBackgroundColor())
                }
                llQuestion.addView(vw5)
            } else {
                // These are five separate RadioButtons, not in a RadioGroup, so each listener
                // unchecks the other four itself. Unchecking fires their listeners with isChecked
                // false, which do nothing, so only the newly checked button writes an answer. The
                // buttons carry no text of their own.
                val rbOne = RadioButton(context)
                val rbTwo = RadioButton(context)
                val rbThree = RadioButton(context)
                val rbFour = RadioButton(context)
                val rbFive = RadioButton(context)

                val lpOne =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpOne.topMargin = margin1dp
                lpOne.marginStart = margin1dp
                lpOne.marginEnd = margin1dp
                lpOne.bottomMargin = margin1dp
                rbOne.layoutParams = lpOne
                rbOne.setPadding(pad8dp, pad8dp, pad8dp, pad8dp)
                rbOne.gravity = Gravity.CENTER
                rbOne.setBackgroundColor(getBackgroundColor())
                rbOne.setTextColor(Color.parseColor("#212121"))
                // Checking this button replaces the sub-question's stored choice with option index
                // 0. The next four buttons use indices 1 to 4 in order, so a non-empty option list
                // is read at positions 0 through 4.
                rbOne.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false

                        // Same replace-then-add order as the text box. The earlier choice for this
                        // sub-question is removed before the new option is stored, so changing the
                        // selection does not leave the old option recorded beside the new one.
                        val check = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (check.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(check.second)
                        }
                        val list = (activity?.application as TmsSurveyApp).surveyList
                        list.add(
                            AnswerDto().also {
                                it.respondentId = respondentId
                                it.questionnaireId = question?.questionnaireId ?: 0
                                it.principalQuestionId = question?.id ?: 0
                                it.questionId = subQuestion.id
                                // Records the id of the first answer option. No respondentAnswer
                                // text is set for radio answers.
                                it.answerOptionId = subQuestion.answerOptionList[0].id
                                it.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbOne)

                val lpTwo =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpTwo.topMargin = margin1dp
                lpTwo.marginStart = margin1dp
                lpTwo.marginEnd = margin1dp
                lpTwo.bottomMargin = margin1dp
                rbTwo.layoutParams = lpTwo
                rbTwo.setPadding(pad8dp, pad8dp, pad8dp, pad8dp)
                rbTwo.gravity = Gravity.CENTER
                rbTwo.setBackgroundColor(getBackgroundColor())
                rbTwo.setTextColor(Color.parseColor("#212121"))
                // Second column, storing answerOptionList[1] when checked.
                rbTwo.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbOne.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false

                        val check = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (check.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(check.second)
                        }
                        val list = (activity?.application as TmsSurveyApp).surveyList
                        list.add(
                            AnswerDto().also {
                                it.respondentId = respondentId
                                it.questionnaireId = question?.questionnaireId ?: 0
                                it.principalQuestionId = question?.id ?: 0
                                it.questionId = subQuestion.id
                                // Example: checking the second button stores the id of the option
                                // at index 1.
                                it.answerOptionId = subQuestion.answerOptionList[1].id
                                it.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbTwo)

                val lpThree =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpThree.topMargin = margin1dp
                lpThree.marginStart = margin1dp
                lpThree.marginEnd = margin1dp
                lpThree.bottomMargin = margin1dp
                rbThree.layoutParams = lpThree
                rbThree.setPadding(pad8dp, pad8dp, pad8dp, pad8dp)
                rbThree.gravity = Gravity.CENTER
                rbThree.setBackgroundColor(getBackgroundColor())
                rbThree.setTextColor(Color.parseColor("#212121"))
                // Third column, storing answerOptionList[2] when checked.
                rbThree.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbOne.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false

                        val check = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (check.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(check.second)
                        }
                        val list = (activity?.application as TmsSurveyApp).surveyList
                        list.add(
                            AnswerDto().also {
                                it.respondentId = respondentId
                                it.questionnaireId = question?.questionnaireId ?: 0
                                it.principalQuestionId = question?.id ?: 0
                                it.questionId = subQuestion.id
                                it.answerOptionId = subQuestion.answerOptionList[2].id
                                it.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbThree)

                val lpFour =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpFour.topMargin = margin1dp
                lpFour.marginStart = margin1dp
                lpFour.marginEnd = margin1dp
                lpFour.bottomMargin = margin1dp
                rbFour.layoutParams = lpFour
                rbFour.setPadding(pad8dp, pad8dp, pad8dp, pad8dp)
                rbFour.gravity = Gravity.CENTER
                rbFour.setBackgroundColor(getBackgroundColor())
                rbFour.setTextColor(Color.parseColor("#212121"))
                // Fourth column, storing answerOptionList[3] when checked.
                rbFour.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbOne.isChecked = false
                        rbFive.isChecked = false

                        val check = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (check.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(check.second)
                        }
                        val list = (activity?.application as TmsSurveyApp).surveyList
                        list.add(
                            AnswerDto().also {
                                it.respondentId = respondentId
                                it.questionnaireId = question?.questionnaireId ?: 0
                                it.principalQuestionId = question?.id ?: 0
                                it.questionId = subQuestion.id
                                it.answerOptionId = subQuestion.answerOptionList[3].id
                                it.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbFour)

                val lpFive =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpFive.topMargin = margin1dp
                lpFive.marginStart = margin1dp
                // The last cell uses the 2dp end margin so the right border matches the 2dp left
                // border of the serial cell.
                lpFive.marginEnd = margin2dp
                lpFive.bottomMargin = margin1dp
                rbFive.layoutParams = lpFive
                rbFive.setPadding(pad8dp, pad8dp, pad8dp, pad8dp)
                rbFive.gravity = Gravity.CENTER
                rbFive.setBackgroundColor(getBackgroundColor())
                rbFive.setTextColor(Color.parseColor("#212121"))
                // Fifth column, storing answerOptionList[4] when checked.
                rbFive.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbOne.isChecked = false

                        val check = AnswerUtility.doesSingleSelectAnswerExist(
                            activity!!,
                            subQuestion,
                            respondentId
                        )
                        if (check.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(check.second)
                        }
                        val list = (activity?.application as TmsSurveyApp).surveyList
                        list.add(
                            AnswerDto().also {
                                it.respondentId = respondentId
                                it.questionnaireId = question?.questionnaireId ?: 0
                                it.principalQuestionId = question?.id ?: 0
                                it.questionId = subQuestion.id
                                it.answerOptionId = subQuestion.answerOptionList[4].id
                                it.questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbFive)
            }

            // The row is added only after all its cells are built. getBackgroundColor therefore
            // sees the same childCount for every cell in the row, and the whole row shares one
            // colour.
            root.llContainer.addView(llQuestion)
        }
    }

    // Alternates row colours by the number of rows already in the container
    private fun getBackgroundColor() = view!!.llContainer.run {
        // Example: cells of the first row are built while the container holds 0 children and come
        // out white. The second row sees 1 child and gets light blue, the third sees 2 and is
        // white again. The view!! throws if this runs before the fragment's view exists.
        if (childCount % 2 != 0)
            Color.parseColor("#c4e3ed")
        else Color.WHITE
    }
}
