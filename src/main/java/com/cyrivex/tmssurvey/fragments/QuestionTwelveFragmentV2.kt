/*
 * Shows one survey question as a grid of sub-question rows and writes the answers into the shared
 * surveyList held by the TmsSurveyApp application object. Each row has an optional serial number,
 * a label or a free-text box, and five single-choice cells. onCreate reads the question and the
 * respondent id from the fragment arguments. onViewCreated fills the header and builds the rows,
 * and each row's widgets add or replace AnswerDto entries in that list as the user types or
 * checks. Next only moves on when an entry for this question exists, while Skip deletes this
 * respondent's entries for the question and moves on anyway, with paging left to the host through
 * OnViewPagerActionListener.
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
import kotlinx.android.synthetic.main.fragment_question_twelve_v2.view.*

class QuestionTwelveFragmentV2 : Fragment() {

    // Set only when the hosting context implements OnViewPagerActionListener. Otherwise it stays
    // null, and because every call on it is a safe call, Next, Previous and Skip then do nothing
    // to the page.
    private var onViewPagerActionListener: OnViewPagerActionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    companion object {
        /**
         * The caller must store the Parcelable Question under this argument key.
         * generateOptionView dereferences the question with !!, so a missing argument ends in an
         * exception when the rows are built.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    // Read from the arguments in onCreate. The header code tolerates null through safe calls, but
    // the row builder does not.
    private var question: Question? = null
    // The respondent whose answers this page writes. It is 0 when the "KEY_RESPONDENT_ID" argument
    // is absent, because Bundle.getInt returns 0 for a missing key and the elvis covers a null
    // arguments bundle.
    private var respondentId: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called, and the
        // Skip action never appears.
        setHasOptionsMenu(true)
        question = arguments?.getParcelable(KEY_QUESTION)
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_question_twelve_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.tvQuestionHeader.text = question?.questionCategory
        // With a null question, Kotlin string templates render null as text, so the title would
        // read "null. null".
        view.tvQuestionText.text = "${question?.questionNumber}. ${question?.title}"

        // The sub-header is hidden both when it is null and when it equals the literal string
        // "null". Any other value is shown, including an empty string, which leaves an empty but
        // visible view.
        if (question?.subHeader != null) {
            if (question?.subHeader != "null") {
                view.tvSubHeader.setVisible(true)
                view.tvSubHeader.text = question?.subHeader
            } else {
                view.tvSubHeader.setGone(true)
            }
        } else {
            view.tvSubHeader.setGone(true)
        }

        // The rows are built here rather than in onCreateView because getBackgroundColor calls
        // requireView(), which only succeeds once onCreateView has returned the view.
        generateOptionView(view)
        view.btnNext.setOnClickListener {

            // The shared list is read on each click, so it sees every answer the row listeners
            // have added since the view was built.
            val surveyList: ArrayList<AnswerDto> =
                (activity?.application as TmsSurveyApp).surveyList


            // Counts every entry whose principalQuestionId matches this question, whatever its
            // respondentId or sub-question. For example, two text answers and one radio choice
            // give size 3, and any size above 0 lets the user move on.
            var size = 0;
            surveyList.forEach { answer ->
                if (answer.principalQuestionId == question?.id) {
                    size++
                }
            }

            if (size > 0) {
                // Only navigation happens here; the stored answers are kept as they are.
                onViewPagerActionListener?.onNextClicked()
            } else {
                // With no entry for this question, the user stays on the page and the list is left
                // unchanged.
                AlertDialog.Builder(requireActivity())
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton(
                        "OK"
                    ) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create().show()
            }


        }

        view.btnPrevious.setOnClickListener {
            // Previous neither checks nor alters the stored answers.
            onViewPagerActionListener?.onPreviousClick()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // menu_set_1 supplies the action_skip item handled below.
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The method always returns the superclass result, even after it has shown the skip
        // dialog.
        if (item.itemId == R.id.action_skip) {
            AlertDialog.Builder(requireContext()).setMessage("Do you want to skip this question?")
                .setPositiveButton(
                    "Yes"
                ) { dialog, _ ->
                    //remove elements from the list
                    val surveyList: ArrayList<AnswerDto> =
                        (activity?.application as TmsSurveyApp).surveyList
                    // An explicit iterator is used because removing from an ArrayList inside a
                    // for-each loop throws ConcurrentModificationException. itr.remove() deletes
                    // the current element without breaking the iteration.
                    val itr = surveyList.iterator()
                    while (itr.hasNext()) {
                        val answerDto = itr.next()
                        // Only this respondent's entries for this question are dropped. For
                        // respondent 7 on question 12, entries (7, 12) go, while (8, 12) and (7,
                        // 13) stay in the shared list.
                        if (answerDto.respondentId == this.respondentId) {
                            if (answerDto.principalQuestionId == question?.id) {
                                itr.remove()
                            }
                        }
                    }
                    //move to next page
                    onViewPagerActionListener?.onNextClicked()
                    // Navigation is requested before the dialog closes, and the entries are
                    // already gone by then, so the next page never sees them.
                    dialog.dismiss()
                }
                .setNegativeButton(
                    "Cancel"
                ) { dialog, _ ->
                    dialog.dismiss()
                }
                .create().show()

        }

        return super.onOptionsItemSelected(item)
    }

    // Builds one horizontal row for each entry of subQuestionList and appends it to llContainer.
    // Each row's weight of 100 is split into 12 for the serial-number cell, 48 for the title or
    // text box, and 8 for each of five answer cells. Since 12 + 48 + 5 × 8 = 100, every row lines
    // up in the same columns whatever its content.
    @SuppressLint("SetTextI18n")
    private fun generateOptionView(root: View) {

        // Pixel sizes are resolved once per call from dimension resources, so every cell shares
        // the same margins and padding at the device's density.
        val height2dp =
            resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val height1dp =
            resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val padding8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        // Counts only level-1 sub-questions, so nested rows are not numbered. Levels 1, 2, 2, 1
        // are shown as 1, blank, blank, 2.
        var sNo = 0;
        // Both question and its subQuestionList are asserted non-null. An empty list simply builds
        // no rows.
        for (i in 0 until question!!.subQuestionList!!.size) {
            val subQuestion = question!!.subQuestionList!![i]
            val llQuestion = LinearLayout(requireContext())
            val llLp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            llQuestion.layoutParams = llLp
            llQuestion.orientation = LinearLayout.HORIZONTAL
            // The weights of all children must total this 100, as given in the split above.
            llQuestion.weightSum = 100f
            // The row is painted black while every child gets 1dp margins (2dp at the outer start
            // and end). The black shows through those gaps and draws grid lines around each cell.
            llQuestion.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.black))

            // Rows that are not level 1 get an empty placeholder with the same 12 weight instead.
            // This keeps their title column aligned with the numbered rows.
            if (subQuestion.level == 1) {
                //set sno
                sNo++
                val tvSno = TextView(requireContext())
                val tvSnoLp = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    12f
                )
                tvSnoLp.topMargin = height1dp
                tvSnoLp.marginStart = height2dp
                tvSnoLp.marginEnd = height1dp
                tvSnoLp.bottomMargin = height1dp
                tvSno.apply {
                    layoutParams = tvSnoLp
                    text = String.format("%d", sNo)
                    setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                    // The colour depends on how many rows llContainer already holds. This row is
                    // only added at the end of the loop body, so every cell created in this
                    // iteration gets the same colour.
                    setBackgroundColor(getBackgroundColor())
                    gravity = Gravity.CENTER
                    setTextColor(Color.parseColor("#212121"))
                    setTypeface(null, Typeface.BOLD)
                }
                llQuestion.addView(tvSno)
            }else{
                val lastView = View(requireContext())
                val lastViewLp = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    12f
                )
                lastViewLp.topMargin = height1dp
                lastViewLp.marginStart = height2dp
                lastViewLp.marginEnd = height1dp
                lastViewLp.bottomMargin = height1dp
                lastView.apply {
                    layoutParams = lastViewLp
                    setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                    setBackgroundColor(getBackgroundColor())
                }
                llQuestion.addView(lastView)
            }

            // Only the exact string "TextBox" makes the middle cell editable. Any other
            // answerType, including null, gives a read-only bold title.
            if (subQuestion.answerType == "TextBox") {
                val etQuestion = EditText(requireContext())
                val questionLp = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    48f
                )
                questionLp.topMargin = height1dp
                questionLp.marginStart = height1dp
                questionLp.marginEnd = height1dp
                questionLp.bottomMargin = height1dp

                etQuestion.apply {
                    layoutParams = questionLp
                    // Level-1 titles are shown as they are. Deeper titles get a bullet prefix and
                    // pass through Html.fromHtml, so HTML markup is rendered in a nested title but
                    // appears literally in a level-1 title.
                    hint = if (subQuestion.level == 1) {
                        String.format("%s", subQuestion.title)
                    } else {
                        Html.fromHtml("\u2022 ${subQuestion.title}")
                    }
                    // Five fixed lines make this box the tallest cell, and it sets the row height
                    // because the other cells use MATCH_PARENT.
                    setLines(5)
                    setHintTextColor(Color.parseColor("#212121"))
                    setBackgroundColor(getBackgroundColor())
                    setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                    setTextColor(Color.parseColor("#212121"))
                    gravity = Gravity.TOP

                    addTextChangedListener(object : TextWatcher {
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
                            // The stored answer is rebuilt on every keystroke. An entry reported
                            // by the lookup (a flag, plus an index passed to removeAt) is removed,
                            // then a new entry with the full current text is added. When the
                            // lookup finds the earlier entry, typing "ab" leaves one entry "ab"
                            // rather than both "a" and "ab".
                            val answerTuple = AnswerUtility.doesSingleSelectAnswerExist(
                                requireActivity(), subQuestion, respondentId
                            )
                            if (answerTuple.first) {
                                //answer exists, remove it
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                    answerTuple.second
                                )
                            }

                            // Clearing the box removes the answer without adding a new one, so an
                            // emptied text box counts as unanswered for the Next check.
                            if (!s.isNullOrEmpty()) {
                                val sharedList =
                                    (activity?.application as TmsSurveyApp).surveyList

                                sharedList.add(
                                    AnswerDto().apply {
                                        respondentId = this@QuestionTwelveFragmentV2.respondentId
                                        // Missing question fields fall back to 0 instead of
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

                        override fun afterTextChanged(s: Editable?) {

                        }

                    })
                }
                llQuestion.addView(etQuestion)
            } else {

                // Read-only cells have no fixed line count, so a row's height follows its wrapped
                // title.
                val tvQuestion = TextView(requireContext())
                val questionLp = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    48f
                )
                questionLp.topMargin = height1dp
                questionLp.marginStart = height1dp
                questionLp.marginEnd = height1dp
                questionLp.bottomMargin = height1dp

                tvQuestion.apply {
                    layoutParams = questionLp
                    // Uses the same level-dependent title rule as the text-box hint above.
                    text = if (subQuestion.level == 1) {
                        String.format("%s", subQuestion.title)
                    } else {
                        Html.fromHtml("\u2022 ${subQuestion.title}")
                    }
                    setBackgroundColor(getBackgroundColor())
                    setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                    setTextColor(Color.parseColor("#212121"))
                    setTypeface(null, Typeface.BOLD)
                }
                llQuestion.addView(tvQuestion)
            }

            // Sub-questions without answer options get five blank cells of weight 8. The row still
            // fills all 100 weight units and matches the grid of rows that have buttons.
            if (subQuestion.answerOptionList.isEmpty()) {
                val lastViewList = arrayListOf<View>(
                    View(requireContext()),
                    View(requireContext()),
                    View(requireContext()),
                    View(requireContext()),
                    View(requireContext())
                )

                lastViewList.forEachIndexed { index, view ->
                    val lastViewLp = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        8f
                    )
                    lastViewLp.topMargin = height1dp
                    lastViewLp.marginStart = height1dp
                    // Only the fifth cell (index 4) takes a 2dp end margin, matching the thicker
                    // outer border that rbFive uses on rows with options.
                    if (index == 4) lastViewLp.marginEnd = height2dp else lastViewLp.marginEnd =
                        height1dp
                    lastViewLp.bottomMargin = height1dp
                    view.apply {
                        layoutParams = lastViewLp
                        setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                        setBackgroundColor(getBackgroundColor())
                    }
                    llQuestion.addView(view)
                }
            } else {
                // These buttons sit directly in a LinearLayout, not in a RadioGroup, so each one's
                // checked listener unchecks the other four by hand. Unchecking fires those
                // buttons' listeners with false, which the if (b) guard ignores, so only the newly
                // checked button writes an answer.
                val rbOne = RadioButton(requireContext())
                val rbTwo = RadioButton(requireContext())
                val rbThree = RadioButton(requireContext())
                val rbFour = RadioButton(requireContext())
                val rbFive = RadioButton(requireContext())

                val rbOneLp = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8f
                )
                rbOneLp.topMargin = height1dp
                rbOneLp.marginStart = height1dp
                rbOneLp.marginEnd = height1dp
                rbOneLp.bottomMargin = height1dp
                rbOne.apply {
                    layoutParams = rbOneLp
                    setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                    gravity = Gravity.CENTER
                    setBackgroundColor(getBackgroundColor())
                    setTextColor(Color.parseColor("#212121"))
                    setOnCheckedChangeListener { _, b ->
                        if (b) {
                            rbTwo.isChecked = false
                            rbThree.isChecked = false
                            rbFour.isChecked = false
                            rbFive.isChecked = false
                            //if answer exists
                            val answerTuple = AnswerUtility.doesSingleSelectAnswerExist(
                                requireActivity(), subQuestion, respondentId
                            )
                            // An earlier choice for this sub-question found by the lookup is
                            // removed first. Switching from the first button to the third, for
                            // example, leaves one entry with the third option's id.
                            if (answerTuple.first) {
                                //answer exists, remove it
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                    answerTuple.second
                                )
                            }

                            val sharedList =
                                (activity?.application as TmsSurveyApp).surveyList
                            sharedList.add(AnswerDto().apply {
                                respondentId = this@QuestionTwelveFragmentV2.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                // Buttons map to options by position: rbOne uses index 0 and rbTwo
                                // to rbFive use indexes 1 to 4. answerOptionList therefore needs
                                // at least five entries for every button to work when checked.
                                answerOptionId = subQuestion.answerOptionList[0].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            })
                        }
                    }
                }
                llQuestion.addView(rbOne)

                val rbTwoLp = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8f
                )
                rbTwoLp.topMargin = height1dp
                rbTwoLp.marginStart = height1dp
                rbTwoLp.marginEnd = height1dp
                rbTwoLp.bottomMargin = height1dp
                rbTwo.apply {
                    layoutParams = rbTwoLp
                    setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                    gravity = Gravity.CENTER
                    setBackgroundColor(getBackgroundColor())
                    setTextColor(Color.parseColor("#212121"))
                    setOnCheckedChangeListener { _, b ->
                        if (b) {
                            rbOne.isChecked = false
                            rbThree.isChecked = false
                            rbFour.isChecked = false
                            rbFive.isChecked = false
                            //if answer exists
                            val answerTuple = AnswerUtility.doesSingleSelectAnswerExist(
                                requireActivity(), subQuestion, respondentId
                            )
                            if (answerTuple.first) {
                                //answer exists, remove it
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                    answerTuple.second
                                )
                            }

                            val sharedList =
                                (activity?.application as TmsSurveyApp).surveyList
                            sharedList.add(AnswerDto().apply {
                                respondentId = this@QuestionTwelveFragmentV2.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                answerOptionId = subQuestion.answerOptionList[1].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            })
                        }
                    }
                }
                llQuestion.addView(rbTwo)

                val rbThreeLp = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8f
                )
                rbThreeLp.topMargin = height1dp
                rbThreeLp.marginStart = height1dp
                rbThreeLp.marginEnd = height1dp
                rbThreeLp.bottomMargin = height1dp
                rbThree.apply {
                    layoutParams = rbThreeLp
                    setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                    gravity = Gravity.CENTER
                    setBackgroundColor(getBackgroundColor())
                    setTextColor(Color.parseColor("#212121"))
                    setOnCheckedChangeListener { _, b ->
                        if (b) {
                            rbTwo.isChecked = false
                            rbOne.isChecked = false
                            rbFour.isChecked = false
                            rbFive.isChecked = false
                            //if answer exists
                            val answerTuple = AnswerUtility.doesSingleSelectAnswerExist(
                                requireActivity(), subQuestion, respondentId
                            )
                            if (answerTuple.first) {
                                //answer exists, remove it
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                    answerTuple.second
                                )
                            }

                            val sharedList =
                                (activity?.application as TmsSurveyApp).surveyList
                            sharedList.add(AnswerDto().apply {
                                respondentId = this@QuestionTwelveFragmentV2.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                answerOptionId = subQuestion.answerOptionList[2].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            })
                        }
                    }
                }
                llQuestion.addView(rbThree)

                val rbFourLp = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8f
                )
                rbFourLp.topMargin = height1dp
                rbFourLp.marginStart = height1dp
                rbFourLp.marginEnd = height1dp
                rbFourLp.bottomMargin = height1dp
                rbFour.apply {
                    layoutParams = rbFourLp
                    setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                    gravity = Gravity.CENTER
                    setBackgroundColor(getBackgroundColor())
                    setTextColor(Color.parseColor("#212121"))
                    setOnCheckedChangeListener { _, b ->
                        if (b) {
                            rbTwo.isChecked = false
                            rbThree.isChecked = false
                            rbOne.isChecked = false
                            rbFive.isChecked = false
                            //if answer exists
                            val answerTuple = AnswerUtility.doesSingleSelectAnswerExist(
                                requireActivity(), subQuestion, respondentId
                            )
                            if (answerTuple.first) {
                                //answer exists, remove it
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                    answerTuple.second
                                )
                            }

                            val sharedList =
                                (activity?.application as TmsSurveyApp).surveyList
                            sharedList.add(AnswerDto().apply {
                                respondentId = this@QuestionTwelveFragmentV2.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                answerOptionId = subQuestion.answerOptionList[3].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            })
                        }
                    }
                }
                llQuestion.addView(rbFour)

                val rbFiveLp = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    8f
                )
                rbFiveLp.topMargin = height1dp
                rbFiveLp.marginStart = height1dp
                // rbFive alone takes a 2dp end margin, so the right edge of the grid gets the same
                // thicker border as the serial cell's 2dp start margin.
                rbFiveLp.marginEnd = height2dp
                rbFiveLp.bottomMargin = height1dp
                rbFive.apply {
                    layoutParams = rbFiveLp
                    setPadding(padding8dp, padding8dp, padding8dp, padding8dp)
                    gravity = Gravity.CENTER
                    setBackgroundColor(getBackgroundColor())
                    setTextColor(Color.parseColor("#212121"))
                    setOnCheckedChangeListener { _, b ->
                        if (b) {
                            rbTwo.isChecked = false
                            rbThree.isChecked = false
                            rbFour.isChecked = false
                            rbOne.isChecked = false
                            //if answer exists
                            val answerTuple = AnswerUtility.doesSingleSelectAnswerExist(
                                requireActivity(), subQuestion, respondentId
                            )
                            if (answerTuple.first) {
                                //answer exists, remove it
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(
                                    answerTuple.second
                                )
                            }

                            val sharedList =
                                (activity?.application as TmsSurveyApp).surveyList
                            sharedList.add(AnswerDto().apply {
                                respondentId = this@QuestionTwelveFragmentV2.respondentId
                                questionnaireId = question?.questionnaireId ?: 0
                                principalQuestionId = question?.id ?: 0
                                questionId = subQuestion.id
                                answerOptionId = subQuestion.answerOptionList[4].id
                                questionCategoryId = question?.questionCategoryId ?: 0
                            })
                        }
                    }
                }
                llQuestion.addView(rbFive)
            }
            // Adding the row here, after all its cells exist, is what raises llContainer's child
            // count. That in turn changes the colour chosen for the next row.
            root.llContainer.addView(llQuestion)
        }
    }

    // Picks the row colour from the parity of llContainer's current child count: an even count
    // gives white and an odd count gives the #c4e3ed tint. Each added row flips the parity, so if
    // the container starts empty, rows alternate starting with white. It calls requireView(), so
    // it throws if used before the view exists or after it has been destroyed.
    private fun getBackgroundColor(): Int {
        val containerCount = requireView().llContainer.childCount
        return if (containerCount % 2 != 0) {
            Color.parseColor("#c4e3ed")
        } else {
            Color.WHITE
        }
    }
}
