/*
 * Builds a survey question screen with one table row per sub-question and records the answers into
 * the shared `surveyList` held by `TmsSurveyApp`. `onCreate` reads the question and respondent id
 * from the arguments, and `onViewCreated` fills the header. `generateOptionView` then adds a
 * weighted row for each sub-question: a number cell, a title or text box, and five radio cells.
 * Each radio check or text edit removes the sub-question's existing answer before adding a new
 * `AnswerDto`. Next only advances when the list holds an answer for this question; Skip deletes
 * this respondent's answers for it and advances.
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
 * The three fields below are filled in `onAttach` and `onCreate`, before `onViewCreated` builds
 * any rows from them.
 */
class QuestionNineteenFragmentV2 : Fragment() {
    /**
     * Host callback for moving between pages; it stays null when the activity does not implement
     * the interface, so every navigation call below is a quiet no-op in that case.
     */
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    /**
     * The question being shown. It is read from the arguments, and its `subQuestionList` drives
     * every row that `generateOptionView` builds.
     */
    private var question: Question? = null
    /**
     * Stamped onto every `AnswerDto` created here and used to pick which entries Skip deletes; it
     * is 0 when the arguments carry no value.
     */
    private var respondentId = 0
    /**
     * Takes the host activity as the page listener only if it implements
     * `OnViewPagerActionListener`; any other host is ignored.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The question arrives as a Parcelable under `KEY_QUESTION`. If the arguments are missing
        // it stays null, and `generateOptionView` then throws on its `!!`.
        this.question = arguments?.getParcelable(KEY_QUESTION)
        // This key is a literal string rather than a companion constant, so callers must use
        // exactly this spelling or the id falls back to 0.
        this.respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_question_nineteen_v2, container, false)
        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        // Kotlin string templates print a null value as the text "null", so a missing question
        // shows as "null. null" here rather than failing.
        view.findViewById<TextView>(R.id.tvQuestionText).text =
            "${question?.questionNumber}. ${question?.title}"
        // The sub-header is hidden both when it is null and when it holds the literal text "null";
        // it is shown only for any other value.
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
        // Must run after the view is attached to the fragment, because `getBackgroundColor` reads
        // `llContainer` through the fragment's `view`.
        generateOptionView(view)
        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // Counts every entry in the shared list whose `principalQuestionId` equals this
            // question's id. The count is not narrowed by respondent, so an answer to any
            // sub-question of this question satisfies the check.
            var answerCount = 0
            val application = activity?.application as TmsSurveyApp
            for (dto in application.surveyList) {
                val dtoQId = dto.principalQuestionId
                if (question != null && dtoQId == question?.id) {
                    answerCount++
                }
            }
            // One matching entry is enough to advance. With zero matches the user sees a dialog
            // that asks them to answer or to use Skip instead.
            if (answerCount > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {
                // `activity!!` throws if the fragment has been detached when the button is tapped.
                AlertDialog.Builder(activity!!)
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    }
                    .create().show()
            }
        }
        // Going back never checks answers, so any entries already added stay in `surveyList`.
        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }
    }
    /**
     * The inflated menu supplies the item whose id `onOptionsItemSelected` compares against
     * `action_skip`.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_set_1, menu)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Skipping is confirmed through a dialog. The removal and the move to the next page happen
        // only inside the Yes handler, not when the menu item is first tapped.
        if (item.itemId == R.id.action_skip) {
            AlertDialog.Builder(context!!)
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes") { dialogInterface, _ ->
                    val dtoList = (activity?.application as TmsSurveyApp).surveyList
                    // Walks the list with an explicit iterator so that `it.remove()` can delete
                    // entries during the loop; removing through the list inside a for-each would
                    // fail.
                    val it = dtoList.iterator()
                    while (it.hasNext()) {
                        val dto = it.next()
                        // Only entries that match both this respondent and this question's id are
                        // dropped. For example, with respondent 7 and question 19, an entry for
                        // respondent 8 on question 19 is kept.
                        if (dto.respondentId == this.respondentId) {
                            val dtoQId = dto.principalQuestionId
                            if (question != null && dtoQId == question?.id) {
                                it.remove()
                            }
                        }
                    }
                    // Advances only after the removal loop has finished, so the next page never
                    // sees the skipped answers.
                    onViewPagerActionListener?.onNextClicked()
                    dialogInterface.dismiss()
                }
                .setNegativeButton("Cancel") { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                .create().show()
        }
        // The super result is returned for every item, including `action_skip`, after its dialog
        // has been shown.
        return super.onOptionsItemSelected(item)
    }
    /**
     * Appends one horizontal row per sub-question to `llContainer`. Cell weights are 12 for the
     * number, 48 for the title or text box, and 8 for each of the five answer cells, which gives
     * 12 + 48 + 5×8 = 100 and matches the row's `weightSum`.
     */
    private fun generateOptionView(root: View) {
        val dimen2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dimen1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dimen8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        // Running number shown only on level-1 rows. For levels [1, 2, 2, 1] the number cells read
        // 1, blank, blank, 2.
        var sNo = 0
        // Both `!!` and `!!` on this line require a non-null question and a non-null sub-question
        // list; an empty list simply adds no rows.
        for (i in 0 until question?.subQuestionList?.size!!) {
            val subQuestion = question?.subQuestionList!![i]
            val llQuestion = LinearLayout(context)
            val llqParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            llQuestion.layoutParams = llqParams
            llQuestion.orientation = LinearLayout.HORIZONTAL
            // A `weightSum` of 100 lets the child weights act as percentages of the row width,
            // with each cell given 0 width and sized only by its weight.
            llQuestion.weightSum = 100f
            // The row itself is black, and each cell has 1dp margins (2dp at the outer edges), so
            // the black shows through the gaps as grid lines between the coloured cells.
            llQuestion.setBackgroundColor(
                ContextCompat.getColor(
                    context!!,
                    android.R.color.black
                )
            )
            // Level-1 sub-questions get a number cell. Any other level gets a blank cell of the
            // same weight and margins, so the title column stays aligned.
            if (subQuestion.level == 1) {
                sNo += 1
                val tvSno = TextView(context)
                val tvnoParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    12f
                )
                tvnoParams.topMargin = dimen1dp
                tvnoParams.marginStart = dimen2dp
                tvnoParams.marginEnd = dimen1dp
                tvnoParams.bottomMargin = dimen1dp
                tvSno.layoutParams = tvnoParams
                // `sNo` has already been incremented for this row, so the first level-1 row shows
                // 1.
                tvSno.text = String.format("%d", sNo)
                tvSno.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                // The blank placeholder repeats the number cell's weight, margins and shading so
                // that the row keeps the same column widths.
                val emptyView = View(context)
                val tvnoParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    12f
                )
                tvnoParams.topMargin = dimen1dp
                tvnoParams.marginStart = dimen2dp
                tvnoParams.marginEnd = dimen1dp
                tvnoParams.bottomMargin = dimen1dp
                emptyView.layoutParams = tvnoParams
                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            }
            // An `answerType` of exactly "TextBox" makes the title cell an editable field that
            // holds the answer. Any other type shows the title as bold read-only text.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(context)
                val etqParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    48f
                )
                etqParams.topMargin = dimen1dp
                etqParams.marginStart = dimen1dp
                etqParams.marginEnd = dimen1dp
                etqParams.bottomMargin = dimen1dp
                etQuestion.layoutParams = etqParams
                // Level-1 titles appear as plain hint text. Other levels are run through
                // `Html.fromHtml` so that the bullet entity renders in front of the title.
                if (subQuestion.level == 1) {
                    etQuestion.hint = String.format("%s", subQuestion.title)
                } else {
                    etQuestion.hint = Html.fromHtml("&#8226; ${subQuestion.title}")
                }
                // Five lines tall, with text pinned to the top, so longer free-text answers fit
                // inside the cell.
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                // Only `onTextChanged` does work. The answer entry is rebuilt on every keystroke,
                // so `surveyList` always holds at most the latest text for this sub-question.
                etQuestion.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                        // nothing to implement here
                    }
                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // Looks for an answer already stored for this sub-question and respondent.
                        // The pair's first value flags a match, and its second value is used as
                        // that entry's index in `surveyList`.
                        val alreadyExistAnsPair =
                            AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                subQuestion,
                                respondentId
                            )
                        // The old entry is removed first so that each edit replaces the answer
                        // instead of adding another one. The index must still be valid here, since
                        // nothing else touches the list between the lookup and this removal.
                        if (alreadyExistAnsPair.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                alreadyExistAnsPair.second
                            )
                        }
                        // When the text is cleared the old entry has already been removed and
                        // nothing is added, so an emptied box leaves no answer for this
                        // sub-question.
                        if (!s.isNullOrEmpty()) {
                            val application = activity?.application as TmsSurveyApp
                            // The free-text entry sets `respondentAnswer` and no `answerOptionId`.
                            // Ids from a null question fall back to 0.
                            application.surveyList.add(
                                AnswerDto().apply {
                                    this.respondentId = this@QuestionNineteenFragmentV2.respondentId
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    questionId = subQuestion.id
                                    this.respondentAnswer = s.toString()
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                    override fun afterTextChanged(s: Editable?) {
                        // nothing to implement here
                    }
                })
                llQuestion.addView(etQuestion)
            } else {
                // Non-text sub-questions show their title in bold, using the same level-based
                // bullet rule as the hint above.
                val tvQues = TextView(context)
                val tvqParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    48f
                )
                tvqParams.topMargin = dimen1dp
                tvqParams.marginStart = dimen1dp
                tvqParams.marginEnd = dimen1dp
                tvqParams.bottomMargin = dimen1dp
                tvQues.layoutParams = tvqParams
                if (subQuestion.level == 1) {
                    tvQues.text = String.format("%s", subQuestion.title)
                } else {
                    tvQues.text = Html.fromHtml("&#8226; ${subQuestion.title}")
                }
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }
            // A sub-question with no answer options gets five blank shaded cells of weight 8 in
            // place of radio buttons, keeping its row as wide as the option rows.
            if (subQuestion.answerOptionList.isEmpty()) {
                // The same variable and params are reused for each of the five placeholders. A
                // fresh View and LayoutParams are created every time, because one view cannot be
                // added twice.
                var emptyView = View(context)
                var tvnoParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8f
                )
                tvnoParams.topMargin = dimen1dp
                tvnoParams.marginStart = dimen1dp
                tvnoParams.marginEnd = dimen1dp
                tvnoParams.bottomMargin = dimen1dp
                emptyView.layoutParams = tvnoParams
                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
                emptyView = View(context)
                tvnoParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8f
                )
                tvnoParams.topMargin = dimen1dp
                tvnoParams.marginStart = dimen1dp
                tvnoParams.marginEnd = dimen1dp
                tvnoParams.bottomMargin = dimen1dp
                emptyView.layoutParams = tvnoParams
                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
                emptyView = View(context)
                tvnoParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8f
                )
                tvnoParams.topMargin = dimen1dp
                tvnoParams.marginStart = dimen1dp
                tvnoParams.marginEnd = dimen1dp
                tvnoParams.bottomMargin = dimen1dp
                emptyView.layoutParams = tvnoParams
                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
                emptyView = View(context)
                tvnoParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8f
                )
                tvnoParams.topMargin = dimen1dp
                tvnoParams.marginStart = dimen1dp
                tvnoParams.marginEnd = dimen1dp
                tvnoParams.bottomMargin = dimen1dp
                emptyView.layoutParams = tvnoParams
                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
                emptyView = View(context)
                tvnoParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8f
                )
                tvnoParams.topMargin = dimen1dp
                tvnoParams.marginStart = dimen1dp
                // Only the last placeholder takes the wider 2dp end margin, matching `rbFive` so
                // the right border lines up across rows.
                tvnoParams.marginEnd = dimen2dp
                tvnoParams.bottomMargin = dimen1dp
                emptyView.layoutParams = tvnoParams
                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            } else {
                // The five radio buttons are added straight to the row with no RadioGroup, so
                // their single-choice behaviour is handled by hand in the listeners below.
                val rbOne = RadioButton(context)
                val rboParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8f
                )
                rboParams.topMargin = dimen1dp
                rboParams.marginStart = dimen1dp
                rboParams.marginEnd = dimen1dp
                rboParams.bottomMargin = dimen1dp
                rbOne.layoutParams = rboParams
                rbOne.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                // Centring the radio button keeps the circle in the middle of its 8-weight column,
                // under the matching column heading in the layout.
                rbOne.gravity = Gravity.CENTER
                rbOne.setBackgroundColor(getBackgroundColor())
                rbOne.setTextColor(Color.parseColor("#212121"))
                val rbTwo = RadioButton(context)
                val rbtwoParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8f
                )
                rbtwoParams.topMargin = dimen1dp
                rbtwoParams.marginStart = dimen1dp
                rbtwoParams.marginEnd = dimen1dp
                rbtwoParams.bottomMargin = dimen1dp
                rbTwo.layoutParams = rbtwoParams
                rbTwo.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbTwo.gravity = Gravity.CENTER
                rbTwo.setBackgroundColor(getBackgroundColor())
                rbTwo.setTextColor(Color.parseColor("#212121"))
                val rbThree = RadioButton(context)
                val rbthreeParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8f
                )
                rbthreeParams.topMargin = dimen1dp
                rbthreeParams.marginStart = dimen1dp
                rbthreeParams.marginEnd = dimen1dp
                rbthreeParams.bottomMargin = dimen1dp
                rbThree.layoutParams = rbthreeParams
                rbThree.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbThree.gravity = Gravity.CENTER
                rbThree.setBackgroundColor(getBackgroundColor())
                rbThree.setTextColor(Color.parseColor("#212121"))
                val rbFour = RadioButton(context)
                val rbFourParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8f
                )
                rbFourParams.topMargin = dimen1dp
                rbFourParams.marginStart = dimen1dp
                rbFourParams.marginEnd = dimen1dp
                rbFourParams.bottomMargin = dimen1dp
                rbFour.layoutParams = rbFourParams
                rbFour.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbFour.gravity = Gravity.CENTER
                rbFour.setBackgroundColor(getBackgroundColor())
                rbFour.setTextColor(Color.parseColor("#212121"))
                val rbFive = RadioButton(context)
                val rbFiveParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    8f
                )
                rbFiveParams.topMargin = dimen1dp
                rbFiveParams.marginStart = dimen1dp
                // Only the fifth button takes the 2dp end margin, matching the outer border of the
                // other rows.
                rbFiveParams.marginEnd = dimen2dp
                rbFiveParams.bottomMargin = dimen1dp
                rbFive.layoutParams = rbFiveParams
                rbFive.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbFive.gravity = Gravity.CENTER
                rbFive.setBackgroundColor(getBackgroundColor())
                rbFive.setTextColor(Color.parseColor("#212121"))
                // Each listener acts only when its button becomes checked. Unchecking the other
                // four fires their listeners with `isChecked` false, and those calls do nothing,
                // so there is no loop.
                rbOne.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        // Clears the sibling buttons by hand, since they share no RadioGroup;
                        // without this, several options could stay checked at once.
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        // Same replace-then-add step as the text box, so switching from option 1
                        // to option 3 leaves exactly one entry for this sub-question.
                        val alreadyExistAnsPair =
                            AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                subQuestion,
                                respondentId
                            )
                        if (alreadyExistAnsPair.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                alreadyExistAnsPair.second
                            )
                        }
                        // The radio answer entry sets `answerOptionId` and leaves
                        // `respondentAnswer` unset, unlike the free-text entry.
                        val application = activity?.application as TmsSurveyApp
                        application.surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionNineteenFragmentV2.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                // Button position maps directly to list position: `rbOne` reads
                                // index 0, and so on up to `rbFive`, which reads index 4. A
                                // non-empty option list therefore needs at least five entries
                                // before the fifth button is checked.
                                this.answerOptionId = subQuestion.answerOptionList[0].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                // Same steps as `rbOne`, except that it clears the other four buttons and stores
                // the option at index 1.
                rbTwo.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbOne.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        val alreadyExistAnsPair =
                            AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                subQuestion,
                                respondentId
                            )
                        if (alreadyExistAnsPair.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                alreadyExistAnsPair.second
                            )
                        }
                        val application = activity?.application as TmsSurveyApp
                        application.surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionNineteenFragmentV2.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                this.answerOptionId = subQuestion.answerOptionList[1].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                // Same steps as `rbOne`, except that it stores the option at index 2.
                rbThree.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbOne.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        val alreadyExistAnsPair =
                            AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                subQuestion,
                                respondentId
                            )
                        if (alreadyExistAnsPair.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                alreadyExistAnsPair.second
                            )
                        }
                        val application = activity?.application as TmsSurveyApp
                        application.surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionNineteenFragmentV2.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                this.answerOptionId = subQuestion.answerOptionList[2].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                // Same steps as `rbOne`, except that it stores the option at index 3.
                rbFour.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbOne.isChecked = false
                        rbFive.isChecked = false
                        val alreadyExistAnsPair =
                            AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                subQuestion,
                                respondentId
                            )
                        if (alreadyExistAnsPair.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                alreadyExistAnsPair.second
                            )
                        }
                        val application = activity?.application as TmsSurveyApp
                        application.surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionNineteenFragmentV2.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                this.answerOptionId = subQuestion.answerOptionList[3].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                // Same steps as `rbOne`, except that it stores the option at index 4.
                rbFive.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbOne.isChecked = false
                        val alreadyExistAnsPair =
                            AnswerUtility.doesSingleSelectAnswerExist(
                                activity!!,
                                subQuestion,
                                respondentId
                            )
                        if (alreadyExistAnsPair.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                alreadyExistAnsPair.second
                            )
                        }
                        val application = activity?.application as TmsSurveyApp
                        application.surveyList.add(
                            AnswerDto().apply {
                                this.respondentId = this@QuestionNineteenFragmentV2.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                this.answerOptionId = subQuestion.answerOptionList[4].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbOne)
                llQuestion.addView(rbTwo)
                llQuestion.addView(rbThree)
                llQuestion.addView(rbFour)
                llQuestion.addView(rbFive)
            }
            // The row is added only after all its cells are built, so every `getBackgroundColor`
            // call for this row sees the same child count and the whole row shares one shade.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }
    // Alternates row shading based on how many rows are already in the container
    private fun getBackgroundColor(): Int {
        // `view!!` requires the fragment's view to be set, which holds while `onViewCreated` is
        // running.
        val llContainer = view!!.findViewById<LinearLayout>(R.id.llContainer)
        // An even child count gives white and an odd count gives the tinted colour. For example,
        // the first row sees 0 children and is white, the second sees 1 and is tinted, and the
        // third sees 2 and is white again.
        return if ((llContainer.childCount % 2) != 0) {
            Color.parseColor("#c4e3ed")
        } else {
            Color.WHITE
        }
    }
    companion object {
        /**
         * Argument key for the Parcelable question that `onCreate` reads.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }
}
