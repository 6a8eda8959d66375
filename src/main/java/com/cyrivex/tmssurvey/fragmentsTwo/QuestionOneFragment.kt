/*
 * Renders one survey question as a grid of sub-question rows built in code, and records the
 * respondent's answers in the shared survey list held by the application object. The question and
 * respondent id come from the fragment arguments in onCreate. onViewCreated fills the header views
 * and calls generateOptionView, which appends one horizontal row per sub-question to llContainer:
 * a number cell, a label or text box, and five option cells. Each text edit or radio selection
 * replaces that sub-question's earlier entry in surveyList, as located by AnswerUtility. Next
 * advances only when surveyList holds an entry for this question, while the Skip menu item deletes
 * this respondent's entries for it first; both move pages through the host's
 * OnViewPagerActionListener.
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
import androidx.core.view.setPadding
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
 * Expects an arguments bundle holding a parcelable Question under KEY_QUESTION and an int under
 * "KEY_RESPONDENT_ID". It keeps no answer state of its own: every answer lives in the
 * application's surveyList.
 */
class QuestionOneFragment : Fragment() {

    /**
     * Set in onAttach only when the host implements the interface; while it is null, Next and
     * Previous do nothing.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null

    /**
     * Read from the arguments in onCreate. generateOptionView requires it and its subQuestionList
     * to be non-null, while the header code only uses safe calls on it.
     */
    private var question: Question? = null

    /**
     * Every AnswerDto created here is stamped with this id, and Skip removes entries by it. It
     * stays 0 when the argument is missing.
     */
    private var respondentId = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A type check rather than a cast, so a host without the interface leaves the listener
        // null instead of throwing.
        if (context is OnViewPagerActionListener) onViewPagerActionListener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onCreateOptionsMenu to be called, which is what adds the Skip item.
        setHasOptionsMenu(true)
        question = arguments?.getParcelable(QuestionOneFragment.KEY_QUESTION)
        // Uses a literal key rather than a companion constant, so the caller must pass exactly
        // this string or the id falls back to 0.
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_set_two_question_one, container, false)
    }

    /**
     * Header views are filled first, then the rows are built. The rows reach requireView through
     * getBackgroundColor, which works here because the fragment's view already exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text =
            question?.questionCategory

        view.findViewById<TextView>(R.id.tvQuestionText).text = String.format(
            "%s. %s",
            question?.questionNumber,
            question?.title
        )

        question?.subHeader?.let {
            // A sub-header whose text is the literal string "null" is handled like a missing one,
            // so both cases hide the view.
            if (it != "null") {
                view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
                view.findViewById<TextView>(R.id.tvSubHeader).text =
                    question?.subHeader
            } else {
                view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
            }
        } ?: kotlin.run {
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        }
        // Rows always start empty and unselected, because nothing here reads earlier entries from
        // surveyList back into the widgets. Each call appends rows to llContainer, so calling it
        // twice on one view would duplicate them.
        generateOptionView(view)
        view.findViewById<MaterialButton>(R.id.btnNext).apply {
            setOnClickListener {
                // Counts every entry whose principalQuestionId matches this question, whatever its
                // respondent or sub-question. A single answered sub-question (count 1) is enough
                // to move on.
                var count = 0
                (activity?.application as TmsSurveyApp).surveyList.let {
                    for (i in it) {
                        if (i.principalQuestionId == question?.id) {
                            count++
                        }
                    }
                }
                // With no matching entry the page stays put and only an informational dialog
                // appears. The user then has to answer or use the Skip menu item.
                if (count > 0) {
                    onViewPagerActionListener?.onNextClicked()
                } else {
                    AlertDialog.Builder(activity!!).setMessage("Please input one answer to continue otherwise skip this question")
                        .setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                        }).create().show()
                }

            }
        }
        // Going back needs no check and leaves surveyList untouched.
        view.findViewById<MaterialButton>(R.id.btnPrevious).apply {
            setOnClickListener {
                onViewPagerActionListener?.onPreviousClick()
            }
        }
    }

    /**
     * This menu resource supplies action_skip, the only item handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    /**
     * Only action_skip gets special handling. The super result is returned in every case, so the
     * item is not reported as consumed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_skip) {
            AlertDialog.Builder(context!!)
                .setMessage("Do you want to skip this question?")
                .setPositiveButton(
                    "Yes",
                    DialogInterface.OnClickListener { dialog, which ->
                        val listIterator = (activity?.application as TmsSurveyApp)
                            .surveyList.iterator()
                        // An explicit iterator lets entries be removed during the walk. Removing
                        // from the list inside a for-each loop would throw
                        // ConcurrentModificationException.
                        while (listIterator.hasNext()) {
                            val answerDto = listIterator.next()
                            // Only entries of this respondent for this principal question are
                            // removed; all other entries stay in the shared list.
                            if (answerDto.respondentId == respondentId) {
                                if (answerDto.principalQuestionId == question?.id) {
                                    listIterator.remove()
                                }
                            }
                        }
                        // Advances only after the removal, so a skipped question leaves no entry
                        // for this respondent in surveyList.
                        onViewPagerActionListener?.onNextClicked()
                        dialog.dismiss()
                    })
                .setNegativeButton(
                    "Cancel",
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }).create()
                .show()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Appends one row per sub-question to llContainer. Each row has weightSum 100: a 12-weight
     * number cell, a 48-weight label or text box, and five 8-weight option cells (12 + 48 + 5 × 8
     * = 100). Because the widths come from weights, the columns line up across all rows.
     */
    private fun generateOptionView(root: View) {
        // Running number shown only on level-1 rows. Other levels get a blank cell and do not
        // advance it, so for levels 1, 2, 2, 1 the first column reads 1, blank, blank, 2.
        var sNo = 0
        // The 2dp margin is used only on the outer edges, at the start of the first cell and the
        // end of the last. Inner edges use 1dp, so the outer border is thicker than the lines
        // between cells.
        val marginSmall = resources?.getDimensionPixelSize(R.dimen.dimen_2dp) ?: 0
        val marginSmaller = resources?.getDimensionPixelSize(R.dimen.dimen_1dp) ?: 0
        val paddingEighth = resources?.getDimensionPixelSize(R.dimen.dimen_8dp) ?: 0
        // The !! throws when question or its subQuestionList is null. An empty list simply adds no
        // rows.
        question?.subQuestionList!!.let { subQuestionList ->
            for (i in subQuestionList.indices) {
                val subQuestion = subQuestionList[i]

                val llQuestion = LinearLayout(context)
                llQuestion.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                llQuestion.orientation = LinearLayout.HORIZONTAL
                llQuestion.weightSum = 100f
                // Every cell paints its own background and leaves a small margin, so this black
                // shows through only in the gaps, drawing the grid lines.
                llQuestion.setBackgroundColor(
                    ContextCompat.getColor(context!!, android.R.color.black)
                )
                // Add question Number view and question either Editor or Text view
                if (subQuestion.level == 1) {
                    sNo++

                    val tvSno = TextView(context)
                    tvSno.layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        12f
                    ).also {
                        it.topMargin = marginSmaller
                        it.marginStart = marginSmall
                        it.marginEnd = marginSmaller
                        it.bottomMargin = marginSmaller
                    }
                    tvSno.text = String.format(
                        "%d",
                        sNo
                    )
                    tvSno.setPadding(paddingEighth)
                    tvSno.setBackgroundColor(getBackgroundColor())
                    tvSno.gravity = Gravity.CENTER
                    tvSno.setTextColor(Color.parseColor("#212121"))
                    tvSno.setTypeface(null, Typeface.BOLD)
                    llQuestion.addView(tvSno)
                } else {
                    // This placeholder has the same weight, margins and background as the number
                    // cell, which keeps the label column aligned on sub-level rows.
                    val emptyView = View(context)
                    emptyView.layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        12f
                    ).also {
                        it.topMargin = marginSmaller
                        it.marginStart = marginSmall
                        it.marginEnd = marginSmaller
                        it.bottomMargin = marginSmaller
                    }

                    emptyView.setPadding(paddingEighth)
                    emptyView.setBackgroundColor(getBackgroundColor())
                    llQuestion.addView(emptyView)
                }
                // Only the exact answerType "TextBox" makes an editable cell. Any other value
                // shows the title as static text, and the answer comes from the option cells.
                if (subQuestion.answerType == "TextBox") {
                    val etQuestion = EditText(context)
                    etQuestion.layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        48f
                    ).also {
                        it.topMargin = marginSmaller
                        it.marginStart = marginSmaller
                        it.marginEnd = marginSmaller
                        it.bottomMargin = marginSmaller
                    }
                    // Level-1 titles are shown as they are. Deeper levels get a bullet prefix and
                    // are parsed as HTML, so markup in the title is rendered rather than shown
                    // literally.
                    etQuestion.hint = if (subQuestion.level == 1) {
                        String.format(
                            "%s",
                            subQuestion.title
                        )
                    } else {
                        Html.fromHtml(
                            "\u2022 ${subQuestion.title}"
                        )
                    }
                    // The box asks for five lines of height. Since the row wraps its content and
                    // the other cells match the row's height, this stretches the whole row.
                    etQuestion.setLines(5)
                    etQuestion.setHintTextColor(Color.parseColor("#212121"))
                    etQuestion.setBackgroundColor(getBackgroundColor())
                    etQuestion.setPadding(paddingEighth)
                    etQuestion.setTextColor(Color.parseColor("#212121"))
                    etQuestion.gravity = Gravity.TOP
                    // Only onTextChanged does any work; the other two callbacks are left empty.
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

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            // This runs on every edit with the full current text. Each keystroke
                            // therefore replaces the stored answer instead of adding a new one.
                            val answerStatus =
                                AnswerUtility.doesSingleSelectAnswerExist(
                                    activity!!,
                                    subQuestion,
                                    respondentId
                                )
                            // Removing the earlier entry first stops each keystroke from leaving
                            // another entry behind. The second value of the pair is used as that
                            // entry's index in surveyList.
                            if (answerStatus.first) {
                                (activity?.application as TmsSurveyApp)
                                    .surveyList.removeAt(answerStatus.second)
                            }
                            // When the box is cleared, the old entry has already been removed and
                            // nothing is added, so the sub-question ends up with no entry. Text
                            // answers never set answerOptionId.
                            if (!s.isNullOrEmpty()) {
                                (activity?.application as TmsSurveyApp)
                                    .surveyList.add(
                                        AnswerDto().also {
                                            it.respondentId = respondentId
                                            it.questionnaireId = question?.questionnaireId ?: 0
                                            it.principalQuestionId = question?.id ?: 0
                                            it.questionId = subQuestion.id
                                            it.respondentAnswer = s.toString()
                                            it.questionCategoryId =
                                                question?.questionCategoryId ?: 0
                                        }
                                    )
                            }
                        }
                    })
                    llQuestion.addView(etQuestion)
                } else {
                    // The label takes the same 48 weight as the text box, so static rows and
                    // editable rows share one column width.
                    val tvQues = TextView(context)
                    tvQues.layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        48f
                    ).also {
                        it.topMargin = marginSmaller
                        it.marginStart = marginSmaller
                        it.marginEnd = marginSmaller
                        it.bottomMargin = marginSmaller
                    }
                    tvQues.text = if (subQuestion.level == 1) {
                        String.format(
                            "%s",
                            subQuestion.title
                        )
                    } else {
                        Html.fromHtml(
                            "\u2022 ${subQuestion.title}"
                        )
                    }
                    tvQues.setBackgroundColor(getBackgroundColor())
                    tvQues.setPadding(paddingEighth)
                    tvQues.setTextColor(Color.parseColor("#212121"))
                    tvQues.setTypeface(null, Typeface.BOLD)
                    llQuestion.addView(tvQues)
                }

                // The option list alone decides between blanks and buttons: an empty list gives
                // five blank cells and no way to answer through options.
                if (subQuestion.answerOptionList.isEmpty()) {
                    // Five empty cells of weight 8f fill the option columns
                    val emptyView1 = View(context)
                    emptyView1.layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).also {
                        it.topMargin = marginSmaller
                        it.marginStart = marginSmaller
                        it.marginEnd = marginSmaller
                        it.bottomMargin = marginSmaller
                    }

                    emptyView1.setPadding(paddingEighth)
                    emptyView1.setBackgroundColor(getBackgroundColor())
                    llQuestion.addView(emptyView1)

                    val emptyView2 = View(context)
                    emptyView2.layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).also {
                        it.topMargin = marginSmaller
                        it.marginStart = marginSmaller
                        it.marginEnd = marginSmaller
                        it.bottomMargin = marginSmaller
                    }

                    emptyView2.setPadding(paddingEighth)
                    emptyView2.setBackgroundColor(getBackgroundColor())
                    llQuestion.addView(emptyView2)

                    val emptyView3 = View(context)
                    emptyView3.layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).also {
                        it.topMargin = marginSmaller
                        it.marginStart = marginSmaller
                        it.marginEnd = marginSmaller
                        it.bottomMargin = marginSmaller
                    }

                    emptyView3.setPadding(paddingEighth)
                    emptyView3.setBackgroundColor(getBackgroundColor())
                    llQuestion.addView(emptyView3)

                    val emptyView4 = View(context)
                    emptyView4.layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).also {
                        it.topMargin = marginSmaller
                        it.marginStart = marginSmaller
                        it.marginEnd = marginSmaller
                        it.bottomMargin = marginSmaller
                    }

                    emptyView4.setPadding(paddingEighth)
                    emptyView4.setBackgroundColor(getBackgroundColor())
                    llQuestion.addView(emptyView4)

                    val emptyView5 = View(context)
                    emptyView5.layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).also {
                        it.topMargin = marginSmaller
                        it.marginStart = marginSmaller
                        // The last cell takes the wider end margin to match the row's outer
                        // border.
                        it.marginEnd = marginSmall
                        it.bottomMargin = marginSmaller
                    }

                    emptyView5.setPadding(paddingEighth)
                    emptyView5.setBackgroundColor(getBackgroundColor())
                    llQuestion.addView(emptyView5)
                } else {
                    // The five buttons are not placed in a RadioGroup, so each listener unchecks
                    // the other four by hand to keep a single choice per row. A non-empty
                    // answerOptionList is read by position: button N stores answerOptionList[N -
                    // 1].id. The list therefore needs at least five entries, or tapping a button
                    // whose index is missing throws.
                    val rbOne = RadioButton(context)
                    val rbTwo = RadioButton(context)
                    val rbThree = RadioButton(context)
                    val rbFour = RadioButton(context)
                    val rbFive = RadioButton(context)
                    rbOne.layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).also {
                        it.topMargin = marginSmaller
                        it.marginStart = marginSmaller
                        it.marginEnd = marginSmaller
                        it.bottomMargin = marginSmaller
                    }
                    rbOne.setPadding(paddingEighth)
                    rbOne.gravity = Gravity.CENTER
                    rbOne.setBackgroundColor(getBackgroundColor())
                    rbOne.setTextColor(Color.parseColor("#212121"))
                    // Acts only on checking. Unchecking the other buttons calls their listeners
                    // with false, which do nothing, so there is no recursion and no extra write.
                    rbOne.setOnCheckedChangeListener { compoundButton, b ->
                        if (b) {
                            rbTwo.isChecked = false
                            rbThree.isChecked = false
                            rbFour.isChecked = false
                            rbFive.isChecked = false
                            // Replaces rather than appends: if the lookup finds an earlier answer
                            // for this sub-question and respondent, it is removed by index before
                            // the new choice is added.
                            val answerStatus =
                                AnswerUtility.doesSingleSelectAnswerExist(
                                    activity!!,
                                    subQuestion,
                                    respondentId
                                )
                            if (answerStatus.first) {
                                (activity?.application as TmsSurveyApp)
                                    .surveyList.removeAt(answerStatus.second)
                            }
                            (activity?.application as TmsSurveyApp)
                                .surveyList.add(
                                    AnswerDto().also {
                                        it.respondentId = respondentId
                                        it.questionnaireId = question?.questionnaireId ?: 0
                                        it.principalQuestionId = question?.id ?: 0
                                        it.questionId = subQuestion.id
                                        // The first button maps to option index 0. The other
                                        // buttons use indices 1 to 4 in the same way.
                                        it.answerOptionId =
                                            subQuestion.answerOptionList[0].id
                                        it.questionCategoryId =
                                            question?.questionCategoryId ?: 0
                                    }
                                )
                        }
                    }
                    llQuestion.addView(rbOne)

                    rbTwo.layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).also {
                        it.topMargin = marginSmaller
                        it.marginStart = marginSmaller
                        it.marginEnd = marginSmaller
                        it.bottomMargin = marginSmaller
                    }
                    rbTwo.setPadding(paddingEighth)
                    rbTwo.gravity = Gravity.CENTER
                    rbTwo.setBackgroundColor(getBackgroundColor())
                    rbTwo.setTextColor(Color.parseColor("#212121"))
                    rbTwo.setOnCheckedChangeListener { compoundButton, b ->
                        if (b) {
                            rbOne.isChecked = false
                            rbThree.isChecked = false
                            rbFour.isChecked = false
                            rbFive.isChecked = false
                            val answerStatus =
                                AnswerUtility.doesSingleSelectAnswerExist(
                                    activity!!,
                                    subQuestion,
                                    respondentId
                                )
                            if (answerStatus.first) {
                                (activity?.application as TmsSurveyApp)
                                    .surveyList.removeAt(answerStatus.second)
                            }
                            (activity?.application as TmsSurveyApp)
                                .surveyList.add(
                                    AnswerDto()
                                        .also {
                                            it.respondentId = respondentId
                                            it.questionnaireId = question?.questionnaireId ?: 0
                                            it.principalQuestionId = question?.id ?: 0
                                            it.questionId = subQuestion.id
                                            it.answerOptionId =
                                                subQuestion.answerOptionList[1].id
                                            it.questionCategoryId =
                                                question?.questionCategoryId ?: 0
                                        }
                                )
                        }
                    }
                    llQuestion.addView(rbTwo)

                    rbThree.layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).also {
                        it.topMargin = marginSmaller
                        it.marginStart = marginSmaller
                        it.marginEnd = marginSmaller
                        it.bottomMargin = marginSmaller
                    }
                    rbThree.setPadding(paddingEighth)
                    rbThree.gravity = Gravity.CENTER
                    rbThree.setBackgroundColor(getBackgroundColor())
                    rbThree.setTextColor(Color.parseColor("#212121"))
                    rbThree.setOnCheckedChangeListener { compoundButton, b ->
                        if (b) {
                            rbTwo.isChecked = false
                            rbOne.isChecked = false
                            rbFour.isChecked = false
                            rbFive.isChecked = false
                            val answerStatus = AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!, subQuestion, respondentId
                            )
                            if (answerStatus.first) {
                                (activity?.application as TmsSurveyApp)
                                    .surveyList.removeAt(answerStatus.second)
                            }
                            (activity?.application as TmsSurveyApp)
                                .surveyList.add(
                                    AnswerDto().also {
                                        it.respondentId = respondentId
                                        it.questionnaireId = question?.questionnaireId ?: 0
                                        it.principalQuestionId = question?.id ?: 0
                                        it.questionId = subQuestion.id
                                        it.answerOptionId =
                                            subQuestion.answerOptionList[2].id
                                        it.questionCategoryId = question?.questionCategoryId ?: 0
                                    }
                                )
                        }
                    }
                    llQuestion.addView(rbThree)

                    rbFour.layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).also {
                        it.topMargin = marginSmaller
                        it.marginStart = marginSmaller
                        it.marginEnd = marginSmaller
                        it.bottomMargin = marginSmaller
                    }
                    rbFour.setPadding(paddingEighth)
                    rbFour.gravity = Gravity.CENTER
                    rbFour.setBackgroundColor(getBackgroundColor())
                    rbFour.setTextColor(Color.parseColor("#212121"))
                    rbFour.setOnCheckedChangeListener { compoundButton, b ->
                        if (b) {
                            rbTwo.isChecked = false
                            rbThree.isChecked = false
                            rbOne.isChecked = false
                            rbFive.isChecked = false
                            val answerStatus =
                                AnswerUtility.doesSingleSelectAnswerExist(
                                    activity!!,
                                    subQuestion,
                                    respondentId
                                )
                            if (answerStatus.first) {
                                (activity?.application as TmsSurveyApp)
                                    .surveyList.removeAt(answerStatus.second)
                            }
                            (activity?.application as TmsSurveyApp)
                                .surveyList.add(
                                    AnswerDto().also {
                                        it.respondentId = respondentId
                                        it.questionnaireId = question?.questionnaireId ?: 0
                                        it.principalQuestionId = question?.id ?: 0
                                        it.questionId = subQuestion.id
                                        it.answerOptionId =
                                            subQuestion.answerOptionList[3].id
                                        it.questionCategoryId = question?.questionCategoryId ?: 0
                                    }
                                )
                        }
                    }
                    llQuestion.addView(rbFour)
                    rbFive.layoutParams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    ).also {
                        it.topMargin = marginSmaller
                        it.marginStart = marginSmaller
                        // The last button takes the wider end margin, like the last blank cell, so
                        // rows with and without options keep the same outer border.
                        it.marginEnd = marginSmall
                        it.bottomMargin = marginSmaller
                    }
                    rbFive.setPadding(paddingEighth)
                    rbFive.gravity = Gravity.CENTER
                    rbFive.setBackgroundColor(getBackgroundColor())
                    rbFive.setTextColor(Color.parseColor("#212121"))
                    rbFive.setOnCheckedChangeListener { compoundButton, b ->
                        if (b) {
                            rbTwo.isChecked = false
                            rbThree.isChecked = false
                            rbFour.isChecked = false
                            rbOne.isChecked = false
                            val answerStatus =
                                AnswerUtility.doesSingleSelectAnswerExist(
                                    activity!!,
                                    subQuestion,
                                    respondentId
                                )
                            if (answerStatus.first) {
                                (activity?.application as TmsSurveyApp)
                                    .surveyList.removeAt(answerStatus.second)
                            }
                            (activity?.application as TmsSurveyApp)
                                .surveyList.add(
                                    AnswerDto().also {
                                        it.respondentId = respondentId
                                        it.questionnaireId = question?.questionnaireId ?: 0
                                        it.principalQuestionId = question?.id ?: 0
                                        it.questionId = subQuestion.id
                                        it.answerOptionId =
                                            subQuestion.answerOptionList[4].id
                                        it.questionCategoryId = question?.questionCategoryId ?: 0
                                    }
                                )
                        }
                    }
                    llQuestion.addView(rbFive)
                }
                // The row is added only after all its cells are built and colored. The child count
                // of llContainer at that moment then decides the color of the next row.
                root.findViewById<LinearLayout>(R.id.llContainer).apply {
                    addView(llQuestion)
                }
            }
        }
    }

    /**
     * Shades rows by the parity of llContainer's current child count. Cells are colored before
     * their row is added, so every cell in a row sees the same count: with no earlier children the
     * first row is white, the second light blue and the third white again. It calls requireView,
     * so it only works while the fragment's view exists.
     */
    private fun getBackgroundColor(): Int {
        return if (requireView().findViewById<LinearLayout>(R.id.llContainer).childCount % 2 != 0) {
            Color.parseColor("#c4e3ed")
        } else {
            Color.WHITE
        }
    }

    companion object {
        /**
         * Argument key for the parcelable Question. The respondent id uses a separate literal key
         * in onCreate.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }
}
