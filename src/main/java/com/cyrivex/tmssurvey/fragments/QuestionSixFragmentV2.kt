/*
 * Builds one survey screen that shows a question's sub-questions as a grid of rows, and writes
 * every answer straight into the shared surveyList held by the TmsSurveyApp application object.
 * onCreate reads the Question and respondent id from the arguments. onViewCreated fills the header
 * and calls generateOptionView, which adds one horizontal row per sub-question to llContainer: a
 * serial cell, a title or free-text cell, and five rating cells. Each text edit or radio check
 * replaces that sub-question's earlier answer in surveyList. Next moves on only once surveyList
 * holds an entry for this question, Skip first deletes this respondent's entries, and both hand
 * navigation to the host's OnViewPagerActionListener.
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
import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.TmsSurveyApp
import com.cyrivex.tmssurvey.models.AnswerDto
import com.cyrivex.tmssurvey.models.Question
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.AnswerUtility
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible
import kotlinx.android.synthetic.main.fragment_question_six_v2.view.*

class QuestionSixFragmentV2 : Fragment() {

    // The argument key under which the caller must put the Parcelable Question before this
    // fragment is created; onCreate reads it back with the same key.
    companion object{
        const val KEY_QUESTION = "KEY_QUESTION"
    }
    // Set once in onCreate from the arguments. generateOptionView dereferences it with !!, so it
    // must be present before the view is created.
    private var question: Question? = null
    // Id of the person answering, stamped on every AnswerDto this screen adds and used by Skip to
    // pick which entries to delete. It falls back to 0 when the argument is absent.
    private var respondentId: Int = 0
    // Stays null unless the hosting activity implements the interface. The Next, Previous and Skip
    // handlers call it with ?., so without such a host those actions do nothing after their
    // checks.
    private var onViewPagerActionListener: OnViewPagerActionListener? = null

    // Captures the host as the navigation listener. The host is the Context passed here, so a
    // fragment that a plain activity hosts keeps a null listener.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    // Runs before onCreateView, so question and respondentId are ready by the time onViewCreated
    // builds the rows.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the framework would not call onCreateOptionsMenu, and the Skip action
        // would never appear.
        setHasOptionsMenu(true)
        question = arguments?.getParcelable(KEY_QUESTION)
        // This key is a literal rather than a companion constant, so the caller must use exactly
        // this spelling for the respondent id to arrive.
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_question_six_v2, container, false)
    }

    // All wiring happens here because requireView() inside getBackgroundColor only works once the
    // fragment's view exists, which is already true when this callback runs.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.tvQuestionHeader.text = question?.questionCategory
        // Produces, for example, "6. Title" for question number 6. A missing number or title is
        // formatted as the text "null".
        view.tvQuestionText.text = String.format("%s. %s", question?.questionNumber, question?.title)
        // The sub-header is hidden both when it is absent and when it holds the literal text
        // "null"; only other values are shown.
        if(question?.subHeader!=null){
            if(question?.subHeader !="null"){
                view.tvSubHeader.setVisible(true)
                view.tvSubHeader.text = question?.subHeader
            }else{
                view.tvSubHeader.setGone(true)
            }
        }else{
            view.tvSubHeader.setGone(true)
        }

        // The rows must be generated before any answer can be recorded, since every listener that
        // writes to surveyList is attached inside generateOptionView.
        generateOptionView(view)
        // Next is allowed only if at least one answer for this question is already stored.
        view.btnNext.setOnClickListener {

            var size = 0
            // Counts every stored entry whose principalQuestionId equals this question's id,
            // whatever its respondentId. For example, one filled text box gives size 1, so
            // navigation proceeds.
            for (answer in (activity?.application as TmsSurveyApp).surveyList) {
                if (answer.principalQuestionId == question?.id) {
                    size++
                }
            }
            // A count of zero leaves the user on this page with a dialog that points to the Skip
            // menu action as the alternative.
            if (size > 0) {
                onViewPagerActionListener?.onNextClicked()
            } else {

                // activity!! throws if the fragment has been detached by the time of the click.
                AlertDialog.Builder(activity!!)
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create()
                    .show()
            }
        }

        // Going back needs no check; answers already stored stay in surveyList.
        view.btnPrevious.setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    // Supplies the menu that contains action_skip, which onOptionsItemSelected handles.
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    // Only action_skip is handled. Every item is still passed on to the superclass, and its result
    // is returned unchanged, even after the dialog has been shown.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == R.id.action_skip){
            // The deletion and navigation happen only if the user confirms in this dialog. Cancel
            // leaves surveyList untouched.
            AlertDialog.Builder(context!!)
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes") { dialog, _ ->
                    val iterator = (activity?.application as TmsSurveyApp).surveyList.iterator()
                    // Walks surveyList with an explicit iterator so entries can be removed during
                    // the loop through iterator.remove(). Removing through the list itself inside
                    // a for-each loop would throw ConcurrentModificationException.
                    while (iterator.hasNext()) {
                        val answer = iterator.next()
                        // Only entries that match both this respondent and this question are
                        // removed. Answers to other questions, and other respondents' answers to
                        // this question, are kept.
                        if (answer.respondentId == respondentId) {
                            if (answer.principalQuestionId == question?.id) {
                                iterator.remove()
                            }
                        }
                    }
                    // Advances after the deletion, so the next page sees surveyList without this
                    // question's answers.
                    onViewPagerActionListener?.onNextClicked()
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        }
        return super.onOptionsItemSelected(item)
    }

    // Builds the grid inside llContainer. Every row has weightSum 100 and its cells take 12 + 48 +
    // 5 × 8 = 100, so the columns line up across rows. The first cell of a row starts with a 2dp
    // margin, the last ends with a 2dp margin and all other margins are 1dp. The row's black
    // background shows through these gaps as grid lines.
    private fun generateOptionView(root: View) {
        var newLayoutParam: LinearLayout.LayoutParams
        val dimen2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dimen1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dimen8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        // Serial counter that advances only for level-1 sub-questions. For levels [1, 2, 2, 1] the
        // first cells read 1, blank, blank, 2.
        var sNO = 0
        // Both question and its subQuestionList must be non-null here, or !! throws while the view
        // is being built.
        val subQuestionCount = question!!.subQuestionList!!.size
        for (i in 0 until subQuestionCount) {
            val subQuestion = question!!.subQuestionList!![i]
            // Each row is filled completely before it is added to llContainer at the end of the
            // loop body. Because of that, getBackgroundColor returns the same colour for every
            // cell of one row.
            val llQuestion = LinearLayout(requireContext())
            llQuestion.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            llQuestion.orientation = LinearLayout.HORIZONTAL
            llQuestion.weightSum = 100f
            llQuestion.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    android.R.color.black
                )
            )
            // Level 1 gets a bold serial number; any other level gets a blank cell of the same 12
            // weight, so its title column stays aligned.
            if (subQuestion.level == 1) {
                sNO++
                val tvSno = TextView(requireContext())
                newLayoutParam =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f)
                newLayoutParam.topMargin = dimen1dp
                newLayoutParam.marginStart = dimen2dp
                newLayoutParam.marginEnd = dimen1dp
                newLayoutParam.bottomMargin = dimen1dp
                tvSno.layoutParams = newLayoutParam
                tvSno.text = String.format("%d", sNO)
                tvSno.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvSno.setBackgroundColor(getBackgroundColor())
                tvSno.gravity = Gravity.CENTER
                tvSno.setTextColor(Color.parseColor("#212121"))
                tvSno.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvSno)
            } else {
                // The blank cell still takes a background colour, so the row looks like the
                // numbered rows apart from the missing text.
                val emptyView = View(requireContext())
                newLayoutParam =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 12f)
                newLayoutParam.topMargin = dimen1dp
                newLayoutParam.marginStart = dimen2dp
                newLayoutParam.marginEnd = dimen1dp
                newLayoutParam.bottomMargin = dimen1dp
                emptyView.layoutParams = newLayoutParam
                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            }
            // Only the exact answerType "TextBox" gets an editable cell. Every other type shows
            // the title as bold, read-only text in the same 48-weight column.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(requireContext())
                newLayoutParam =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 48f)
                newLayoutParam.topMargin = dimen1dp
                newLayoutParam.marginStart = dimen1dp
                newLayoutParam.marginEnd = dimen1dp
                newLayoutParam.bottomMargin = dimen1dp
                etQuestion.layoutParams = newLayoutParam
                val hint: CharSequence
                // Level-1 titles are shown as given. Deeper levels get an HTML character entity
                // prepended and are parsed by Html.fromHtml, so any markup in the title is also
                // interpreted.
                if (subQuestion.level == 1) {
                    hint = String.format("%s", subQuestion.title)
                } else {
                    hint = Html.fromHtml("&#8226; " + subQuestion.title)
                }
                etQuestion.hint = hint
                // Fixes the box at five lines tall. Since all cells use MATCH_PARENT height, the
                // whole row stretches to that height.
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                // Only onTextChanged does any work. The other two callbacks are empty because the
                // TextWatcher interface requires them.
                etQuestion.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {

                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    // Runs on every keystroke, so the stored answer always mirrors the current
                    // text.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // AnswerUtility returns a pair whose first value says whether an answer
                        // for this sub-question and respondent is already stored and whose second
                        // value is its index in surveyList. That entry is removed before the new
                        // one is added, keeping at most one entry per sub-question from this path.
                        val isExisted = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (isExisted.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(isExisted.second)
                        }
                        // Clearing the box removes the old answer and adds nothing, so an emptied
                        // text box counts as unanswered for the Next check.
                        if (!s.isNullOrEmpty()) {
                            (activity?.application as TmsSurveyApp).surveyList.add(
                                AnswerDto().apply {
                                    respondentId = this@QuestionSixFragmentV2.respondentId
                                    // Missing ids on the question fall back to 0 rather than
                                    // failing.
                                    questionnaireId = question?.questionnaireId ?: 0
                                    principalQuestionId = question?.id ?: 0
                                    questionId = subQuestion.id
                                    respondentAnswer = s.toString()
                                    questionCategoryId = question?.questionCategoryId ?: 0
                                }
                            )
                        }
                    }
                })
                llQuestion.addView(etQuestion)
            } else {
                val tvQues = TextView(requireContext())
                newLayoutParam =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 48f)
                newLayoutParam.topMargin = dimen1dp
                newLayoutParam.marginStart = dimen1dp
                newLayoutParam.marginEnd = dimen1dp
                newLayoutParam.bottomMargin = dimen1dp
                tvQues.layoutParams = newLayoutParam
                val hint: CharSequence
                if (subQuestion.level == 1) {
                    hint = String.format("%s", subQuestion.title)
                } else {
                    hint = Html.fromHtml("&#8226; " + subQuestion.title)
                }
                tvQues.text = hint
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }
            // A sub-question without answer options gets five blank 8-weight cells instead of
            // radio buttons. This keeps the total weight at 100 so the columns stay aligned with
            // rows that do have options.
            if (subQuestion.answerOptionList.isEmpty()) {
                val emptyView = View(requireContext())
                newLayoutParam =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                newLayoutParam.topMargin = dimen1dp
                newLayoutParam.marginStart = dimen1dp
                newLayoutParam.marginEnd = dimen1dp
                newLayoutParam.bottomMargin = dimen1dp
                emptyView.layoutParams = newLayoutParam
                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
                val emptyView2 = View(requireContext())
                newLayoutParam =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                newLayoutParam.topMargin = dimen1dp
                newLayoutParam.marginStart = dimen1dp
                newLayoutParam.marginEnd = dimen1dp
                newLayoutParam.bottomMargin = dimen1dp
                emptyView2.layoutParams = newLayoutParam
                emptyView2.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView2.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView2)
                val emptyView3 = View(requireContext())
                newLayoutParam =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                newLayoutParam.topMargin = dimen1dp
                newLayoutParam.marginStart = dimen1dp
                newLayoutParam.marginEnd = dimen1dp
                newLayoutParam.bottomMargin = dimen1dp
                emptyView3.layoutParams = newLayoutParam
                emptyView3.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView3.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView3)
                val emptyView4 = View(requireContext())
                newLayoutParam =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                newLayoutParam.topMargin = dimen1dp
                newLayoutParam.marginStart = dimen1dp
                newLayoutParam.marginEnd = dimen1dp
                newLayoutParam.bottomMargin = dimen1dp
                emptyView4.layoutParams = newLayoutParam
                emptyView4.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView4.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView4)
                val emptyView5 = View(requireContext())
                newLayoutParam =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                newLayoutParam.topMargin = dimen1dp
                newLayoutParam.marginStart = dimen1dp
                // The last cell ends with a 2dp margin to match the 2dp start margin of the row's
                // first cell.
                newLayoutParam.marginEnd = dimen2dp
                newLayoutParam.bottomMargin = dimen1dp
                emptyView5.layoutParams = newLayoutParam
                emptyView5.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView5.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView5)
            } else {
                // The five buttons sit directly in the horizontal row rather than in a RadioGroup,
                // so each listener unchecks the other four to keep only one selected.
                val rbOne = RadioButton(requireContext())
                val rbTwo = RadioButton(requireContext())
                val rbThree = RadioButton(requireContext())
                val rbFour = RadioButton(requireContext())
                val rbFive = RadioButton(requireContext())
                newLayoutParam =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                newLayoutParam.topMargin = dimen1dp
                newLayoutParam.marginStart = dimen1dp
                newLayoutParam.marginEnd = dimen1dp
                newLayoutParam.bottomMargin = dimen1dp
                rbOne.layoutParams = newLayoutParam
                rbOne.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbOne.gravity = Gravity.CENTER
                rbOne.setBackgroundColor(getBackgroundColor())
                rbOne.setTextColor(Color.parseColor("#212121"))
                // Button n stores answerOptionList[n-1], so the option list needs at least five
                // entries. With fewer, checking a button with no matching option throws
                // IndexOutOfBoundsException.
                rbOne.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        // Unchecking the others fires their listeners with isChecked false, which
                        // the if guard turns into a no-op. That keeps these cascaded calls from
                        // writing anything to surveyList.
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        // Replaces rather than adds to any earlier choice for this sub-question,
                        // so switching from button one to button three leaves a single entry with
                        // option index 2.
                        val isExisted = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (isExisted.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(isExisted.second)
                        }
                        //save code
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionSixFragmentV2.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                // Unlike the text-box path, no respondentAnswer is set here; the
                                // choice is carried only by answerOptionId.
                                answerOptionId = subQuestion.answerOptionList[0].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbOne)
                newLayoutParam =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                newLayoutParam.topMargin = dimen1dp
                newLayoutParam.marginStart = dimen1dp
                newLayoutParam.marginEnd = dimen1dp
                newLayoutParam.bottomMargin = dimen1dp
                rbTwo.layoutParams = newLayoutParam
                rbTwo.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbTwo.gravity = Gravity.CENTER
                rbTwo.setBackgroundColor(getBackgroundColor())
                rbTwo.setTextColor(Color.parseColor("#212121"))
                rbTwo.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbOne.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        val isExisted = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (isExisted.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(isExisted.second)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionSixFragmentV2.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                // Same replace-then-add sequence as the first button, storing the
                                // second option's id.
                                answerOptionId = subQuestion.answerOptionList[1].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbTwo)
                newLayoutParam =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                newLayoutParam.topMargin = dimen1dp
                newLayoutParam.marginStart = dimen1dp
                newLayoutParam.marginEnd = dimen1dp
                newLayoutParam.bottomMargin = dimen1dp
                rbThree.layoutParams = newLayoutParam
                rbThree.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbThree.gravity = Gravity.CENTER
                rbThree.setBackgroundColor(getBackgroundColor())
                rbThree.setTextColor(Color.parseColor("#212121"))
                rbThree.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbOne.isChecked = false
                        rbFour.isChecked = false
                        rbFive.isChecked = false
                        val isExisted = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (isExisted.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(isExisted.second)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionSixFragmentV2.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                // Third button stores the option at index 2.
                                answerOptionId = subQuestion.answerOptionList[2].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbThree)
                newLayoutParam =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                newLayoutParam.topMargin = dimen1dp
                newLayoutParam.marginStart = dimen1dp
                newLayoutParam.marginEnd = dimen1dp
                newLayoutParam.bottomMargin = dimen1dp
                rbFour.layoutParams = newLayoutParam
                rbFour.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbFour.gravity = Gravity.CENTER
                rbFour.setBackgroundColor(getBackgroundColor())
                rbFour.setTextColor(Color.parseColor("#212121"))
                rbFour.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbOne.isChecked = false
                        rbFive.isChecked = false
                        val isExisted = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (isExisted.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(isExisted.second)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionSixFragmentV2.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                // Fourth button stores the option at index 3.
                                answerOptionId = subQuestion.answerOptionList[3].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbFour)
                newLayoutParam =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                newLayoutParam.topMargin = dimen1dp
                newLayoutParam.marginStart = dimen1dp
                // Closing 2dp end margin for the last cell, as in the blank-cell layout.
                newLayoutParam.marginEnd = dimen2dp
                newLayoutParam.bottomMargin = dimen1dp
                rbFive.layoutParams = newLayoutParam
                rbFive.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbFive.gravity = Gravity.CENTER
                rbFive.setBackgroundColor(getBackgroundColor())
                rbFive.setTextColor(Color.parseColor("#212121"))
                rbFive.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        rbTwo.isChecked = false
                        rbThree.isChecked = false
                        rbFour.isChecked = false
                        rbOne.isChecked = false
                        val isExisted = AnswerUtility.doesSingleSelectAnswerExist(activity!!, subQuestion, respondentId)
                        if (isExisted.first) {
                            (activity?.application as TmsSurveyApp).surveyList.removeAt(isExisted.second)
                        }
                        (activity?.application as TmsSurveyApp).surveyList.add(
                            AnswerDto().apply {
                                respondentId = this@QuestionSixFragmentV2.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                // Fifth button stores the option at index 4, the highest index
                                // these buttons read.
                                answerOptionId = subQuestion.answerOptionList[4].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            }
                        )
                    }
                }
                llQuestion.addView(rbFive)
            }
            // Adding the row only now increments llContainer's child count, which switches the
            // colour used by the next row.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)
        }
    }

    // Alternates row colours by the number of rows already in llContainer. With 0 rows the next
    // row is white, with 1 row it is the light-blue value, with 2 rows it is white again, and so
    // on. It calls requireView(), so it throws if used before the view exists or after it is
    // destroyed.
    private fun getBackgroundColor(): Int {
        val color = if (requireView().findViewById<LinearLayout>(R.id.llContainer).childCount % 2 != 0) Color.parseColor(
            "#c4e3ed"
        ) else Color.WHITE
        return color
    }

}
