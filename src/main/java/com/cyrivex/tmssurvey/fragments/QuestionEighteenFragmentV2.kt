/*
 * Shows one survey question as a table built in code, one row per sub-question. Each row holds a
 * serial cell, a title or text-entry cell, a blank spacer, five day-option cells and three
 * week-option cells, sized by layout weights that sum to 100. The Question is read from the
 * arguments in onCreate, so onViewCreated and generateOptionView rely on it being set by then. The
 * listener classes declared below write answers into question.caAnswers as CaAnswer objects
 * holding the sub-question's code and either typed text or an option number from 1 to 8. Forward
 * navigation goes through the host's OnViewPagerActionListener.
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
import com.cyrivex.tmssurvey.models.CaAnswer
import com.cyrivex.tmssurvey.models.Question
import com.cyrivex.tmssurvey.models.SubQuestion
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible

class QuestionEighteenFragmentV2 : Fragment() {

    /**
     * Filled from the arguments in onCreate and null before that. Every read uses ?. except the
     * loop bound in generateOptionView, which needs both this and its subQuestionList to be
     * non-null.
     */
    internal var question: Question? = null
    /**
     * Read with getInt, so it is 0 when there are no arguments or the "KEY_RESPONDENT_ID" entry is
     * absent.
     */
    internal var respondentId = 0
    /**
     * Stays null unless the attaching context implements the interface. Every call made through it
     * uses ?., so navigation does nothing in that case.
     */
    internal var onViewPagerActionListener: OnViewPagerActionListener? = null

    companion object {
        /**
         * Argument key under which the creator must store the Parcelable Question. The respondent
         * id uses a literal key instead of a constant.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host activity that does not implement the interface is silently accepted, and the
        // listener field remains null.
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, onCreateOptionsMenu is never called and the skip item never appears.
        setHasOptionsMenu(true)
        // getParcelable returns null when the key is missing, which leaves question null.
        question = arguments?.getParcelable(KEY_QUESTION)
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself; the container is only used to build layout params.
        return inflater.inflate(R.layout.fragment_question_eighteen_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The header shows nothing when question is null, because the text is then set to null.
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory

        // With questionNumber 7 and title "T" this shows "7. T". A null question gives "null.
        // null".
        view.findViewById<TextView>(R.id.tvQuestionText)
            .text = String.format("%s. %s", question?.questionNumber, question?.title)

        // Treats both a real null and the literal text "null" as having no sub-header, so neither
        // is shown.
        if (question?.subHeader != null && question?.subHeader != "null") {
            view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
            view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader
        } else {
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        }

        // Must run here, after the view exists, because getBackgroundColor calls requireView() to
        // count the rows already added.
        generateOptionView(view)

        // Both listeners are constructed with this fragment.
        view.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener(NextClickListener(this))
        view.findViewById<MaterialButton>(R.id.btnPrevious)
            .setOnClickListener(PreviousClickListener(this))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // menu_set_1 supplies the action_skip item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_set_1, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Only the skip item opens the confirmation dialog. Yes is handled by
        // ClearAnswersAndNextListener for this fragment, and Cancel by DismissDialogListener.
        if (item.itemId == R.id.action_skip) {
            // context!! throws if the fragment is no longer attached when the menu item fires.
            AlertDialog.Builder(context!!)
                .setMessage("Do you want to skip this question?")
                .setPositiveButton("Yes", ClearAnswersAndNextListener(this))
                .setNegativeButton("Cancel", DismissDialogListener)
                .create()
                .show()
        }

        // Always defers to super, so the skip item is not reported as consumed even after the
        // dialog is shown.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Appends one horizontal row to llContainer for each sub-question, in list order. Rows are
     * colored according to how many rows already exist in llContainer.
     */
    private fun generateOptionView(root: View) {


        // These are pixel sizes resolved for the device density. The 1 px-dimension margins on
        // cells let the black row background show through as grid lines.
        val dimen2dp = resources.getDimensionPixelSize(R.dimen.dimen_2dp)
        val dimen1dp = resources.getDimensionPixelSize(R.dimen.dimen_1dp)
        val dimen8dp = resources.getDimensionPixelSize(R.dimen.dimen_8dp)

        // Counts only level-1 sub-questions. For levels [1, 2, 2, 1] the serial cells read 1,
        // blank, blank, 2.
        var sNo = 0

        // The !! throws when question or its subQuestionList is null, and an empty list adds no
        // rows.
        for(i in 0 until question?.subQuestionList?.size!!){
            val subQuestion = question?.subQuestionList!![i]

            val llQuestion = LinearLayout(context)
            llQuestion.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            llQuestion.orientation = LinearLayout.HORIZONTAL
            // The cell weights add up to this total: 8 serial + 22 title + 25 spacer + 27 days +
            // 18 weeks = 100. Any column added or resized must keep that sum for the widths to
            // stay proportional.
            llQuestion.weightSum = 100f
            // Black shows only in the margins between cells, drawing the table borders.
            llQuestion.setBackgroundColor(ContextCompat.getColor(context!!, android.R.color.black))

            // Level-1 rows get a running number. Deeper levels get a blank cell of the same
            // weight, so the title column stays aligned.
            if(subQuestion.level == 1){
                sNo++
                //Serial number
                val tvSno = TextView(context)
                val lp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lp.topMargin = dimen1dp
                // The 2 on the outer edge matches the 1 + 1 gap between neighbouring cells inside
                // the row.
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
            }else{
                //No serial number
                val emptyView = View(context)
                // Same weight, margins and padding as the serial cell, so rows with and without a
                // number line up.
                val lpEmptyView = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f)
                lpEmptyView.topMargin = dimen1dp
                lpEmptyView.marginStart = dimen2dp
                lpEmptyView.marginEnd = dimen1dp
                lpEmptyView.bottomMargin = dimen1dp
                emptyView.layoutParams = lpEmptyView
                emptyView.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView.setBackgroundColor(getBackgroundColor())
                llQuestion.addView(emptyView)
            }

            // Only the exact answerType "TextBox" gets an editable cell; any other value shows the
            // title as bold text.
            if(subQuestion.answerType == "TextBox"){

                //Question
                val etQuestion = EditText(context)
                // Takes 22 of the 100 weight units, the same as the TextView branch, so the column
                // width does not depend on answer type.
                val lpQues = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 22f)
                lpQues.topMargin = dimen1dp
                lpQues.marginStart = dimen1dp
                lpQues.marginEnd = dimen1dp
                lpQues.bottomMargin = dimen1dp
                etQuestion.layoutParams = lpQues
                // The title is shown as a hint, so it disappears once the user types. Deeper
                // levels are prefixed with a bullet and passed through Html.fromHtml, which also
                // interprets any HTML markup inside the title.
                etQuestion.hint = if(subQuestion.level == 1) String.format("%s", subQuestion.title) else Html.fromHtml("\u2022 ${subQuestion.title}")
                // Fixes the cell at five lines high. With MATCH_PARENT height, this also sets the
                // height of the whole row.
                etQuestion.setLines(5)
                etQuestion.setHintTextColor(Color.parseColor("#212121"))
                etQuestion.setBackgroundColor(getBackgroundColor())
                etQuestion.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                etQuestion.setTextColor(Color.parseColor("#212121"))
                etQuestion.gravity = Gravity.TOP
                // Each EditText gets its own watcher bound to this fragment and to this row's
                // sub-question.
                etQuestion.addTextChangedListener(SubQuestionTextWatcher(this, subQuestion))

                llQuestion.addView(etQuestion)

            }else{
                //Question
                val tvQues = TextView(context)
                val lpQues = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 22f)
                lpQues.topMargin = dimen1dp
                lpQues.marginStart = dimen1dp
                lpQues.marginEnd = dimen1dp
                lpQues.bottomMargin = dimen1dp
                tvQues.layoutParams = lpQues
                // Uses the same level rule as the EditText hint: plain title for level 1, bulleted
                // HTML otherwise.
                tvQues.text = if(subQuestion.level == 1) String.format("%s", subQuestion.title) else Html.fromHtml("\u2022 ${subQuestion.title}")
                tvQues.setBackgroundColor(getBackgroundColor())
                tvQues.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                tvQues.setTextColor(Color.parseColor("#212121"))
                tvQues.setTypeface(null, Typeface.BOLD)
                llQuestion.addView(tvQues)
            }

            //Empty View
            val emptyViewSpecify = View(context)
            // A 25-unit blank cell that keeps the option columns aligned with other rows.
            val lpEmptyViewSpecify = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 25f)
            lpEmptyViewSpecify.topMargin = dimen1dp
            lpEmptyViewSpecify.marginStart = dimen1dp
            lpEmptyViewSpecify.marginEnd = dimen1dp
            lpEmptyViewSpecify.bottomMargin = dimen1dp
            emptyViewSpecify.layoutParams = lpEmptyViewSpecify
            emptyViewSpecify.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
            emptyViewSpecify.setBackgroundColor(getBackgroundColor())
            llQuestion.addView(emptyViewSpecify)


            // Holds five weight-1 cells inside 27 units, so each day cell is 27/5 = 5.4 percent of
            // the row.
            val llDayContainer = LinearLayout(context)
            llDayContainer.layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                27f
            )
            llDayContainer.orientation = LinearLayout.HORIZONTAL

            // Holds three weight-1 cells inside 18 units, so each week cell is 6 percent of the
            // row. Week cells are therefore slightly wider than day cells.
            val llWeekContainer = LinearLayout(context)
            llWeekContainer.layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                18f
            )
            llWeekContainer.orientation = LinearLayout.HORIZONTAL

            // When a sub-question has no options, eight blank cells fill the option columns so the
            // grid stays continuous. Options are then shown for every non-empty list, whatever it
            // contains.
            if (subQuestion.answerOptionList.isEmpty()) {

                //One Day
                val emptyView1 = View(context)
                // All eight blank cells share these settings. Only the container they go into
                // differs: the first five go to the day container, the last three to the week
                // container.
                val lpEmptyView1 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                lpEmptyView1.topMargin = dimen1dp
                lpEmptyView1.marginStart = dimen1dp
                lpEmptyView1.marginEnd = dimen1dp
                lpEmptyView1.bottomMargin = dimen1dp
                emptyView1.layoutParams = lpEmptyView1
                emptyView1.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView1.setBackgroundColor(getBackgroundColor())
                llDayContainer.addView(emptyView1)

                //Two Day
                val emptyView2 = View(context)
                val lpEmptyView2 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                lpEmptyView2.topMargin = dimen1dp
                lpEmptyView2.marginStart = dimen1dp
                lpEmptyView2.marginEnd = dimen1dp
                lpEmptyView2.bottomMargin = dimen1dp
                emptyView2.layoutParams = lpEmptyView2
                emptyView2.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView2.setBackgroundColor(getBackgroundColor())
                llDayContainer.addView(emptyView2)

                //Three Day
                val emptyView3 = View(context)
                val lpEmptyView3 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                lpEmptyView3.topMargin = dimen1dp
                lpEmptyView3.marginStart = dimen1dp
                lpEmptyView3.marginEnd = dimen1dp
                lpEmptyView3.bottomMargin = dimen1dp
                emptyView3.layoutParams = lpEmptyView3
                emptyView3.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView3.setBackgroundColor(getBackgroundColor())
                llDayContainer.addView(emptyView3)

                //Four Day
                val emptyView4 = View(context)
                val lpEmptyView4 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                lpEmptyView4.topMargin = dimen1dp
                lpEmptyView4.marginStart = dimen1dp
                lpEmptyView4.marginEnd = dimen1dp
                lpEmptyView4.bottomMargin = dimen1dp
                emptyView4.layoutParams = lpEmptyView4
                emptyView4.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView4.setBackgroundColor(getBackgroundColor())
                llDayContainer.addView(emptyView4)

                //Five Day
                val emptyView5 = View(context)
                val lpEmptyView5 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                lpEmptyView5.topMargin = dimen1dp
                lpEmptyView5.marginStart = dimen1dp
                lpEmptyView5.marginEnd = dimen1dp
                lpEmptyView5.bottomMargin = dimen1dp
                emptyView5.layoutParams = lpEmptyView5
                emptyView5.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView5.setBackgroundColor(getBackgroundColor())
                llDayContainer.addView(emptyView5)

                //One Week
                val emptyView6 = View(context)
                val lpEmptyView6 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                lpEmptyView6.topMargin = dimen1dp
                lpEmptyView6.marginStart = dimen1dp
                lpEmptyView6.marginEnd = dimen1dp
                lpEmptyView6.bottomMargin = dimen1dp
                emptyView6.layoutParams = lpEmptyView6
                emptyView6.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView6.setBackgroundColor(getBackgroundColor())
                llWeekContainer.addView(emptyView6)

                //Two Week
                val emptyView7 = View(context)
                val lpEmptyView7 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                lpEmptyView7.topMargin = dimen1dp
                lpEmptyView7.marginStart = dimen1dp
                lpEmptyView7.marginEnd = dimen1dp
                lpEmptyView7.bottomMargin = dimen1dp
                emptyView7.layoutParams = lpEmptyView7
                emptyView7.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView7.setBackgroundColor(getBackgroundColor())
                llWeekContainer.addView(emptyView7)

                //More Than Two Week
                val emptyView8 = View(context)
                val lpEmptyView8 = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                lpEmptyView8.topMargin = dimen1dp
                lpEmptyView8.marginStart = dimen1dp
                lpEmptyView8.marginEnd = dimen1dp
                lpEmptyView8.bottomMargin = dimen1dp
                emptyView8.layoutParams = lpEmptyView8
                emptyView8.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                emptyView8.setBackgroundColor(getBackgroundColor())
                llWeekContainer.addView(emptyView8)
            } else {
                //Day
                //One

                val rbOneDay = RadioButton(context)
                val rbTwoDay = RadioButton(context)
                val rbThreeDay = RadioButton(context)
                val rbFourDay = RadioButton(context)
                val rbFiveDay = RadioButton(context)

                //Week
                val rbOneWeek = RadioButton(context)
                val rbTwoWeek = RadioButton(context)
                val rbMoreThanTwoWeek = RadioButton(context)

                // The buttons carry no text. Their meaning comes only from their column position
                // in the row.
                val lpOptionOne = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                lpOptionOne.topMargin = dimen1dp
                lpOptionOne.marginStart = dimen1dp
                lpOptionOne.marginEnd = dimen1dp
                lpOptionOne.bottomMargin = dimen1dp
                rbOneDay.layoutParams = lpOptionOne
                rbOneDay.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbOneDay.gravity = Gravity.CENTER
                rbOneDay.setBackgroundColor(getBackgroundColor())
                rbOneDay.setTextColor(Color.parseColor("#212121"))
                // This listener receives the seven other buttons plus the sub-question. The other
                // seven buttons follow the same pattern, each leaving itself out of the list.
                rbOneDay.setOnCheckedChangeListener(OptionIndex1Listener(this, rbTwoDay, rbThreeDay, rbFourDay, rbFiveDay, rbOneWeek, rbTwoWeek, rbMoreThanTwoWeek,subQuestion))
                llDayContainer.addView(rbOneDay)

                //Two
                val lpOptionTwo = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                lpOptionTwo.topMargin = dimen1dp
                lpOptionTwo.marginStart = dimen1dp
                lpOptionTwo.marginEnd = dimen1dp
                lpOptionTwo.bottomMargin = dimen1dp
                rbTwoDay.layoutParams = lpOptionTwo
                rbTwoDay.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbTwoDay.gravity = Gravity.CENTER
                rbTwoDay.setBackgroundColor(getBackgroundColor())
                rbTwoDay.setTextColor(Color.parseColor("#212121"))
                rbTwoDay.setOnCheckedChangeListener(OptionIndex2Listener(this, rbOneDay, rbThreeDay, rbFourDay, rbFiveDay, rbOneWeek, rbTwoWeek, rbMoreThanTwoWeek,subQuestion))
                llDayContainer.addView(rbTwoDay)

                //Three
                val lpOptionThree = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                lpOptionThree.topMargin = dimen1dp
                lpOptionThree.marginStart = dimen1dp
                lpOptionThree.marginEnd = dimen1dp
                lpOptionThree.bottomMargin = dimen1dp
                rbThreeDay.layoutParams = lpOptionThree
                rbThreeDay.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbThreeDay.gravity = Gravity.CENTER
                rbThreeDay.setBackgroundColor(getBackgroundColor())
                rbThreeDay.setTextColor(Color.parseColor("#212121"))
                rbThreeDay.setOnCheckedChangeListener(OptionIndex3Listener(this, rbOneDay, rbTwoDay, rbFourDay, rbFiveDay, rbOneWeek, rbTwoWeek, rbMoreThanTwoWeek,subQuestion))
                llDayContainer.addView(rbThreeDay)

                //Four
                val lpOptionFour = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                lpOptionFour.topMargin = dimen1dp
                lpOptionFour.marginStart = dimen1dp
                lpOptionFour.marginEnd = dimen1dp
                lpOptionFour.bottomMargin = dimen1dp
                rbFourDay.layoutParams = lpOptionFour
                rbFourDay.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbFourDay.gravity = Gravity.CENTER
                rbFourDay.setBackgroundColor(getBackgroundColor())
                rbFourDay.setTextColor(Color.parseColor("#212121"))
                rbFourDay.setOnCheckedChangeListener(OptionIndex4Listener(this, rbOneDay, rbTwoDay, rbThreeDay, rbFiveDay, rbOneWeek, rbTwoWeek, rbMoreThanTwoWeek,subQuestion))
                llDayContainer.addView(rbFourDay)

                //Five
                val lpOptionFive = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                lpOptionFive.topMargin = dimen1dp
                lpOptionFive.marginStart = dimen1dp
                lpOptionFive.marginEnd = dimen1dp
                lpOptionFive.bottomMargin = dimen1dp
                rbFiveDay.layoutParams = lpOptionFive
                rbFiveDay.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbFiveDay.gravity = Gravity.CENTER
                rbFiveDay.setBackgroundColor(getBackgroundColor())
                rbFiveDay.setTextColor(Color.parseColor("#212121"))
                rbFiveDay.setOnCheckedChangeListener(OptionIndex5Listener(this, rbOneDay, rbTwoDay, rbThreeDay, rbFourDay, rbOneWeek, rbTwoWeek, rbMoreThanTwoWeek,subQuestion))
                llDayContainer.addView(rbFiveDay)

                //One Week
                val lpOptionOneWeek = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                lpOptionOneWeek.topMargin = dimen1dp
                lpOptionOneWeek.marginStart = dimen1dp
                lpOptionOneWeek.marginEnd = dimen1dp
                lpOptionOneWeek.bottomMargin = dimen1dp
                rbOneWeek.layoutParams = lpOptionOneWeek
                rbOneWeek.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbOneWeek.gravity = Gravity.CENTER
                rbOneWeek.setBackgroundColor(getBackgroundColor())
                rbOneWeek.setTextColor(Color.parseColor("#212121"))
                rbOneWeek.setOnCheckedChangeListener(OptionIndex6Listener(this, rbOneDay, rbTwoDay, rbThreeDay, rbFourDay, rbFiveDay, rbTwoWeek, rbMoreThanTwoWeek,subQuestion))
                llWeekContainer.addView(rbOneWeek)

                //Two Week
                val lpOptionTwoWeek = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                lpOptionTwoWeek.topMargin = dimen1dp
                lpOptionTwoWeek.marginStart = dimen1dp
                lpOptionTwoWeek.marginEnd = dimen1dp
                lpOptionTwoWeek.bottomMargin = dimen1dp
                rbTwoWeek.layoutParams = lpOptionTwoWeek
                rbTwoWeek.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbTwoWeek.gravity = Gravity.CENTER
                rbTwoWeek.setBackgroundColor(getBackgroundColor())
                rbTwoWeek.setTextColor(Color.parseColor("#212121"))
                rbTwoWeek.setOnCheckedChangeListener(OptionIndex7Listener(this, rbOneDay, rbTwoDay, rbThreeDay, rbFourDay, rbFiveDay, rbOneWeek, rbMoreThanTwoWeek,subQuestion))
                llWeekContainer.addView(rbTwoWeek)

                //More Than Two Week
                val lpOptionMoreTwoWeek = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                lpOptionMoreTwoWeek.topMargin = dimen1dp
                lpOptionMoreTwoWeek.marginStart = dimen1dp
                // The last cell in the row uses the 2-unit end margin, matching the serial cell's
                // start margin.
                lpOptionMoreTwoWeek.marginEnd = dimen2dp
                lpOptionMoreTwoWeek.bottomMargin = dimen1dp
                rbMoreThanTwoWeek.layoutParams = lpOptionMoreTwoWeek
                rbMoreThanTwoWeek.setPadding(dimen8dp, dimen8dp, dimen8dp, dimen8dp)
                rbMoreThanTwoWeek.gravity = Gravity.CENTER
                rbMoreThanTwoWeek.setBackgroundColor(getBackgroundColor())
                rbMoreThanTwoWeek.setTextColor(Color.parseColor("#212121"))
                rbMoreThanTwoWeek.setOnCheckedChangeListener(
                    OptionIndex8Listener(
                    this, rbOneDay,rbTwoDay,rbThreeDay,rbFourDay,rbFiveDay,rbOneWeek,rbTwoWeek,subQuestion)
                )
                llWeekContainer.addView(rbMoreThanTwoWeek)

            }
            // The day container is added before the week container, and that order sets the column
            // order for answer positions 1 to 8.
            llQuestion.addView(llDayContainer)
            llQuestion.addView(llWeekContainer)
            // Once this row is added, llContainer's child count rises by one. That flips the color
            // for every cell of the next row.
            root.findViewById<LinearLayout>(R.id.llContainer).addView(llQuestion)

        }

    }


    // Alternates row colours based on how many rows have been added so far
    private fun getBackgroundColor(): Int {
        // Counts rows already in llContainer, not cells. Every cell of a row is built before the
        // row is added, so all cells of that row get the same color.
        val layout = requireView().findViewById<LinearLayout>(R.id.llContainer)
        // No rows yet gives 0, which is even, so the color is white. After one row the count is 1,
        // so the next row gets "#c4e3ed". After that the two colors alternate.
        return if (layout.childCount % 2 != 0) {
            Color.parseColor("#c4e3ed")
        } else {
            Color.WHITE
        }
    }


    /**
     * Stores free text for one sub-question. It reacts only after each edit, and the before and
     * on-change callbacks do nothing.
     */
    inner class AnswerTextWatcher(val subQuestion: SubQuestion) : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            // A new CaAnswer is built on every keystroke, carrying the sub-question code and the
            // full current text. It is then assigned to question.caAnswers.
            val caAnswer = CaAnswer()
            caAnswer.answerCode = subQuestion.questionCode
            caAnswer.answerText = s.toString()
            question?.caAnswers = caAnswer
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }


    /**
     * Gives single choice across the eight day/week buttons of one row, recording option 1. Option
     * numbers follow the column order: 1 to 5 for days, 6 for one week, 7 for two weeks, 8 for
     * more than two weeks.
     */
    inner class OneDayListener(
        val rbTwoDay: RadioButton,
        val rbThreeDay: RadioButton,
        val rbFourDay: RadioButton,
        val rbFiveDay: RadioButton,
        val rbOneWeek: RadioButton,
        val rbTwoWeek: RadioButton,
        val rbMoreThanTwoWeek: RadioButton,
        val subQuestion: SubQuestion
    ) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
            // Clearing the other buttons fires their own listeners with checked false. This guard
            // makes those calls do nothing, so they neither loop nor write an answer. It also
            // means unchecking a button never clears a stored answer.
            if (checked) {
                rbTwoDay.isChecked = false
                rbThreeDay.isChecked = false
                rbFourDay.isChecked = false
                rbFiveDay.isChecked = false
                rbOneWeek.isChecked = false
                rbTwoWeek.isChecked = false
                rbMoreThanTwoWeek.isChecked = false

                // The answer records only the sub-question code and the option position, not any
                // option text.
                val caAnswer = CaAnswer()
                caAnswer.answerCode = subQuestion.questionCode
                caAnswer.answerSNo = 1

                question?.caAnswers = caAnswer
            }
        }
    }

    /**
     * Same pattern as OneDayListener, recording option 2.
     */
    inner class TwoDayListener(
        val rbOneDay: RadioButton,
        val rbThreeDay: RadioButton,
        val rbFourDay: RadioButton,
        val rbFiveDay: RadioButton,
        val rbOneWeek: RadioButton,
        val rbTwoWeek: RadioButton,
        val rbMoreThanTwoWeek: RadioButton,
        val subQuestion: SubQuestion
    ) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
            if (checked) {
                rbOneDay.isChecked = false
                rbThreeDay.isChecked = false
                rbFourDay.isChecked = false
                rbFiveDay.isChecked = false
                rbOneWeek.isChecked = false
                rbTwoWeek.isChecked = false
                rbMoreThanTwoWeek.isChecked = false

                val caAnswer = CaAnswer()
                caAnswer.answerCode = subQuestion.questionCode
                caAnswer.answerSNo = 2

                question?.caAnswers = caAnswer
            }
        }
    }

    /**
     * Its first two parameters are in a different order than in the other listeners. Every
     * parameter is simply unchecked, so the order does not change the outcome. The recorded option
     * is 3.
     */
    inner class ThreeDayListener(
        val rbTwoDay: RadioButton,
        val rbOneDay: RadioButton,
        val rbFourDay: RadioButton,
        val rbFiveDay: RadioButton,
        val rbOneWeek: RadioButton,
        val rbTwoWeek: RadioButton,
        val rbMoreThanTwoWeek: RadioButton,
        val subQuestion: SubQuestion
    ) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
            if (checked) {
                rbTwoDay.isChecked = false
                rbOneDay.isChecked = false
                rbFourDay.isChecked = false
                rbFiveDay.isChecked = false
                rbOneWeek.isChecked = false
                rbTwoWeek.isChecked = false
                rbMoreThanTwoWeek.isChecked = false

                val caAnswer = CaAnswer()
                caAnswer.answerCode = subQuestion.questionCode
                caAnswer.answerSNo = 3

                question?.caAnswers = caAnswer
            }
        }
    }

    /**
     * Same pattern, with parameters again in mixed order. The recorded option is 4.
     */
    inner class FourDayListener(
        val rbTwoDay: RadioButton,
        val rbThreeDay: RadioButton,
        val rbOneDay: RadioButton,
        val rbFiveDay: RadioButton,
        val rbOneWeek: RadioButton,
        val rbTwoWeek: RadioButton,
        val rbMoreThanTwoWeek: RadioButton,
        val subQuestion: SubQuestion
    ) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
            if (checked) {
                rbTwoDay.isChecked = false
                rbThreeDay.isChecked = false
                rbOneDay.isChecked = false
                rbFiveDay.isChecked = false
                rbOneWeek.isChecked = false
                rbTwoWeek.isChecked = false
                rbMoreThanTwoWeek.isChecked = false

                val caAnswer = CaAnswer()
                caAnswer.answerCode = subQuestion.questionCode
                caAnswer.answerSNo = 4

                question?.caAnswers = caAnswer
            }
        }
    }

    /**
     * Same pattern, recording option 5, the last day column.
     */
    inner class FiveDayListener(
        val rbOneDay: RadioButton,
        val rbTwoDay: RadioButton,
        val rbThreeDay: RadioButton,
        val rbFourDay: RadioButton,
        val rbOneWeek: RadioButton,
        val rbTwoWeek: RadioButton,
        val rbMoreThanTwoWeek: RadioButton,
        val subQuestion: SubQuestion
    ) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
            if (checked) {
                rbOneDay.isChecked = false
                rbTwoDay.isChecked = false
                rbThreeDay.isChecked = false
                rbFourDay.isChecked = false
                rbOneWeek.isChecked = false
                rbTwoWeek.isChecked = false
                rbMoreThanTwoWeek.isChecked = false

                val caAnswer = CaAnswer()
                caAnswer.answerCode = subQuestion.questionCode
                caAnswer.answerSNo = 5

                question?.caAnswers = caAnswer
            }
        }
    }

    /**
     * Handles the first week column and records option 6, continuing the numbering from the five
     * day options.
     */
    inner class OneWeekListener(
        val rbOneDay: RadioButton,
        val rbTwoDay: RadioButton,
        val rbThreeDay: RadioButton,
        val rbFourDay: RadioButton,
        val rbFiveDay: RadioButton,
        val rbTwoWeek: RadioButton,
        val rbMoreThanTwoWeek: RadioButton,
        val subQuestion: SubQuestion
    ) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
            if (checked) {
                rbOneDay.isChecked = false
                rbTwoDay.isChecked = false
                rbThreeDay.isChecked = false
                rbFourDay.isChecked = false
                rbFiveDay.isChecked = false
                rbTwoWeek.isChecked = false
                rbMoreThanTwoWeek.isChecked = false

                val caAnswer = CaAnswer()
                caAnswer.answerCode = subQuestion.questionCode
                caAnswer.answerSNo = 6

                question?.caAnswers = caAnswer
            }
        }
    }

    /**
     * Handles the second week column and records option 7.
     */
    inner class TwoWeekListener(
        val rbOneDay: RadioButton,
        val rbTwoDay: RadioButton,
        val rbThreeDay: RadioButton,
        val rbFourDay: RadioButton,
        val rbFiveDay: RadioButton,
        val rbOneWeek: RadioButton,
        val rbMoreThanTwoWeek: RadioButton,
        val subQuestion: SubQuestion
    ) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
            if (checked) {
                rbOneDay.isChecked = false
                rbTwoDay.isChecked = false
                rbThreeDay.isChecked = false
                rbFourDay.isChecked = false
                rbFiveDay.isChecked = false
                rbOneWeek.isChecked = false
                rbMoreThanTwoWeek.isChecked = false

                val caAnswer = CaAnswer()
                caAnswer.answerCode = subQuestion.questionCode
                caAnswer.answerSNo = 7

                question?.caAnswers = caAnswer
            }
        }
    }

    /**
     * Handles the last column of the row and records option 8, the highest position.
     */
    inner class MoreThanTwoWeekListener(
        val rbOneDay: RadioButton,
        val rbTwoDay: RadioButton,
        val rbThreeDay: RadioButton,
        val rbFourDay: RadioButton,
        val rbFiveDay: RadioButton,
        val rbOneWeek: RadioButton,
        val rbTwoWeek: RadioButton,
        val subQuestion: SubQuestion
    ) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
            if (checked) {
                rbOneDay.isChecked = false
                rbTwoDay.isChecked = false
                rbThreeDay.isChecked = false
                rbFourDay.isChecked = false
                rbFiveDay.isChecked = false
                rbOneWeek.isChecked = false
                rbTwoWeek.isChecked = false

                val caAnswer = CaAnswer()
                caAnswer.answerCode = subQuestion.questionCode
                caAnswer.answerSNo = 8

                question?.caAnswers = caAnswer
            }
        }
    }

    //Next Button Click Listener
    inner class NextClickListener : View.OnClickListener {
        /**
         * Moves forward only if the host implements OnViewPagerActionListener; otherwise the click
         * does nothing.
         */
        override fun onClick(v: View?) {
            onViewPagerActionListener?.onNextClicked()
        }

    }

    /**
     * A nested class rather than inner, so it holds no reference to the fragment.
     */
    class PreviousClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }

    }

    /**
     * Dialog positive-button handler that advances the same way as the Next button. The button
     * index it receives is ignored.
     */
    inner class SkipConfirmListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            onViewPagerActionListener?.onNextClicked()
        }

    }

    /**
     * Nested, not inner, so it cannot reach the fragment's listener or question.
     */
    class SkipCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {

        }

    }
}
