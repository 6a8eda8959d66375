/*
 * Renders one multi-select survey question, showing its header, numbered title and optional
 * sub-header, and keeps a list of answers stored on the application object in step with twenty
 * checkboxes. The question arrives as a Parcelable argument and the respondent id as an Int
 * argument, both read in onCreate, which runs before onViewCreated uses them. Each checkbox adds
 * one AnswerDto with a fixed sub-question id and answer option id when ticked, and removes it by
 * index when cleared, using AnswerUtility to find an existing entry. Next advances only when the
 * shared list already holds an answer for this question. The Skip menu item deletes this
 * respondent's answers for the question and then advances, with all navigation going through the
 * host's OnViewPagerActionListener.
 */
package com.cyrivex.tmssurvey.fragmentsTwo

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.TmsSurveyApp
import com.cyrivex.tmssurvey.models.AnswerDto
import com.cyrivex.tmssurvey.models.Question
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.AnswerUtility
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible

import kotlinx.android.synthetic.main.fragment_set_twoquestion_four_point_one_i.view.*

class QuestionFourPointOneIFragment: Fragment() {
    // Filled from arguments in onCreate and stays null when KEY_QUESTION is absent. In that case
    // the header is set to null, the title line formats as "null. null", and the ?:0 fallbacks
    // below write 0 into every id field of new answers.
    private var question: Question? = null
    // Set only when the host context implements the interface. Otherwise it stays null, and the
    // Next, Previous and Skip navigation calls do nothing because they go through safe calls.
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    // Stamped onto every AnswerDto added here and used to pick out this respondent's answers in
    // the skip clean-up. Stays 0 when the arguments do not carry it.
    private var respondentId:Int = 0

    // Captures the host as the navigation listener. A host that does not implement
    // OnViewPagerActionListener is accepted silently rather than rejected.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener)
            onViewPagerActionListener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the Skip action does not appear,
        // leaving Next's answer check as the only way forward.
        setHasOptionsMenu(true)
        // The bundle key must equal the KEY_QUESTION constant used by whoever builds the
        // arguments; a different key leaves question null.
        arguments?.also {
            question = it.getParcelable(KEY_QUESTION)
        }
        // This key is a literal string, not a constant, so it has to be kept identical by hand to
        // the one the caller writes. Null arguments hit the ?: fallback and a missing key gives
        // getInt's default, so either way the id becomes 0.
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID")?:0
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself; attaching here would add it twice.
        return inflater.inflate(R.layout.fragment_set_twoquestion_four_point_one_i, container, false)
    }


    // Wires the texts, the two navigation buttons and one listener per checkbox. All listeners
    // write straight into TmsSurveyApp.surveyList, so that list, not this fragment, holds the
    // answers while the user moves between pages.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.tvQuestionHeader.text = question?.questionCategory
        // For example, questionNumber 7 and title "T" give the line "7. T".
        view.tvQuestionText.text = String.format("%s. %s", question?.questionNumber, question?.title)
        // The sub-header is shown only when it is both non-null and not the literal text "null".
        // Either failing case hides it with setGone, so a value stored as the string "null" is
        // never displayed.
        if(question?.subHeader!=null) {
            if(question?.subHeader!="null") {
                view.tvSubHeader.setVisible(true)
                view.tvSubHeader.text = question?.subHeader
            }
            else view.tvSubHeader.setGone(true)
        } else view.tvSubHeader.setGone(true)

        // Counts every entry in the shared list whose principalQuestionId equals this question's
        // id, with no filter on respondent. Any count above zero advances: two boxes ticked gives
        // size 2 and onNextClicked, while no matching entries show the dialog instead.
        view.btnNext.setOnClickListener {
            // The cast assumes the application object is TmsSurveyApp; any other Application type
            // throws ClassCastException here and in every listener below.
            val size = (activity?.application as TmsSurveyApp).surveyList.filter {
                it.principalQuestionId==question?.id
            }.size
            if(size>0)
                onViewPagerActionListener?.onNextClicked()
            else {
                // activity!! throws if the fragment has been detached by the time the click is
                // delivered. The dialog only informs the user and changes nothing; the suggested
                // way past it is the Skip menu action.
                AlertDialog.Builder(activity!!)
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK") { dialog, which ->
                        dialog.dismiss()
                    }
                    .create()
                    .show()
            }
        }
        // Going back needs no answer check, so whatever is ticked stays in the shared list.
        view.btnPrevious.setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }

// Every checkbox below repeats this pattern. The lookup returns a Pair whose first tells whether a
// matching answer is already in the list and whose second is the index later passed to removeAt.
// It is given the answer option id and respondent id but not the question id, so option ids 1807
// to 1825 must stay distinct between boxes.
view.cbM5.setOnCheckedChangeListener { _, isChecked ->
                     val doesExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!,1807,respondentId)
                        // A tick adds only when no entry exists yet, so a repeated callback or
                        // re-tick still leaves exactly one entry per option.
                        if(isChecked) {
                            if(!doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.add(
                                    AnswerDto().apply {
                                        // The qualified this is required because inside apply a
                                        // plain respondentId refers to the AnswerDto's own
                                        // property, and the assignment would copy it onto itself.
                                        this.respondentId = this@QuestionFourPointOneIFragment.respondentId
                                        questionnaireId = question?.questionnaireId?:0
                                        // principalQuestionId carries this page's question id; the
                                        // Next check and the skip clean-up both match on this
                                        // field, not on questionId.
                                        principalQuestionId = question?.id?:0
                                        // questionId is a fixed sub-question id shared by a block
                                        // of boxes. cbM5 through cbM11 all write 556.
                                        questionId = 556
                                        // Each box owns one fixed option id; here cbM5 writes
                                        // 1807, and the following boxes count up by one.
                                        answerOptionId = 1807
                                        questionCategoryId = question?.questionCategoryId?:0
                                    }
                                )
                            }
                        } else {
                            // The entry is removed by the index from the lookup made at the start
                            // of this same callback. Nothing modifies the list in between, so the
                            // index still points at the matching entry.
                            if(doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }
                        }
                    }

// Same pattern as cbM5, with option 1808 under sub-question 556.
view.cbM6.setOnCheckedChangeListener { _, isChecked ->
                     val doesExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!,1808,respondentId)
                        if(isChecked) {
                            if(!doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.add(
                                    AnswerDto().apply {
                                        this.respondentId = this@QuestionFourPointOneIFragment.respondentId
                                        questionnaireId = question?.questionnaireId?:0
                                        principalQuestionId = question?.id?:0
                                        questionId = 556
                                        answerOptionId = 1808
                                        questionCategoryId = question?.questionCategoryId?:0
                                    }
                                )
                            }
                        } else {
                            if(doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }
                        }
                    }

// Same pattern, with option 1809 under sub-question 556.
view.cbM7.setOnCheckedChangeListener { _, isChecked ->
                     val doesExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!,1809,respondentId)
                        if(isChecked) {
                            if(!doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.add(
                                    AnswerDto().apply {
                                        this.respondentId = this@QuestionFourPointOneIFragment.respondentId
                                        questionnaireId = question?.questionnaireId?:0
                                        principalQuestionId = question?.id?:0
                                        questionId = 556
                                        answerOptionId = 1809
                                        questionCategoryId = question?.questionCategoryId?:0
                                    }
                                )
                            }
                        } else {
                            if(doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }
                        }
                    }

// Same pattern, with option 1810 under sub-question 556.
view.cbM8.setOnCheckedChangeListener { _, isChecked ->
                     val doesExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!,1810,respondentId)
                        if(isChecked) {
                            if(!doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.add(
                                    AnswerDto().apply {
                                        this.respondentId = this@QuestionFourPointOneIFragment.respondentId
                                        questionnaireId = question?.questionnaireId?:0
                                        principalQuestionId = question?.id?:0
                                        questionId = 556
                                        answerOptionId = 1810
                                        questionCategoryId = question?.questionCategoryId?:0
                                    }
                                )
                            }
                        } else {
                            if(doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }
                        }
                    }

// Same pattern, with option 1811 under sub-question 556.
view.cbM9.setOnCheckedChangeListener { _, isChecked ->
                     val doesExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!,1811,respondentId)
                        if(isChecked) {
                            if(!doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.add(
                                    AnswerDto().apply {
                                        this.respondentId = this@QuestionFourPointOneIFragment.respondentId
                                        questionnaireId = question?.questionnaireId?:0
                                        principalQuestionId = question?.id?:0
                                        questionId = 556
                                        answerOptionId = 1811
                                        questionCategoryId = question?.questionCategoryId?:0
                                    }
                                )
                            }
                        } else {
                            if(doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }
                        }
                    }

// Same pattern, with option 1812 under sub-question 556.
view.cbM10.setOnCheckedChangeListener { _, isChecked ->
                     val doesExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!,1812,respondentId)
                        if(isChecked) {
                            if(!doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.add(
                                    AnswerDto().apply {
                                        this.respondentId = this@QuestionFourPointOneIFragment.respondentId
                                        questionnaireId = question?.questionnaireId?:0
                                        principalQuestionId = question?.id?:0
                                        questionId = 556
                                        answerOptionId = 1812
                                        questionCategoryId = question?.questionCategoryId?:0
                                    }
                                )
                            }
                        } else {
                            if(doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }
                        }
                    }

// Last box of the first block: option 1813 under sub-question 556.
view.cbM11.setOnCheckedChangeListener { _, isChecked ->
                     val doesExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!,1813,respondentId)
                        if(isChecked) {
                            if(!doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.add(
                                    AnswerDto().apply {
                                        this.respondentId = this@QuestionFourPointOneIFragment.respondentId
                                        questionnaireId = question?.questionnaireId?:0
                                        principalQuestionId = question?.id?:0
                                        questionId = 556
                                        answerOptionId = 1813
                                        questionCategoryId = question?.questionCategoryId?:0
                                    }
                                )
                            }
                        } else {
                            if(doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }
                        }
                    }

// First box of the second block. cbA12 takes option 1814 and switches the sub-question to 557,
// which cbA1 through cbA5 share.
view.cbA12.setOnCheckedChangeListener { _, isChecked ->
                     val doesExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!,1814,respondentId)
                        if(isChecked) {
                            if(!doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.add(
                                    AnswerDto().apply {
                                        this.respondentId = this@QuestionFourPointOneIFragment.respondentId
                                        questionnaireId = question?.questionnaireId?:0
                                        principalQuestionId = question?.id?:0
                                        // From here on questionId is 557. A box given the wrong
                                        // block's id would still pass the Next check, because that
                                        // check matches only principalQuestionId.
                                        questionId = 557
                                        answerOptionId = 1814
                                        questionCategoryId = question?.questionCategoryId?:0
                                    }
                                )
                            }
                        } else {
                            if(doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }
                        }
                    }

// cbA1 gets option 1815, right after cbA12's 1814. Option ids follow the order of the boxes in
// this method, not the number in the view name.
view.cbA1.setOnCheckedChangeListener { _, isChecked ->
                     val doesExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!,1815,respondentId)
                        if(isChecked) {
                            if(!doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.add(
                                    AnswerDto().apply {
                                        this.respondentId = this@QuestionFourPointOneIFragment.respondentId
                                        questionnaireId = question?.questionnaireId?:0
                                        principalQuestionId = question?.id?:0
                                        questionId = 557
                                        answerOptionId = 1815
                                        questionCategoryId = question?.questionCategoryId?:0
                                    }
                                )
                            }
                        } else {
                            if(doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }
                        }
                    }

// Same pattern, with option 1816 under sub-question 557.
view.cbA2.setOnCheckedChangeListener { _, isChecked ->
                     val doesExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!,1816,respondentId)
                        if(isChecked) {
                            if(!doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.add(
                                    AnswerDto().apply {
                                        this.respondentId = this@QuestionFourPointOneIFragment.respondentId
                                        questionnaireId = question?.questionnaireId?:0
                                        principalQuestionId = question?.id?:0
                                        questionId = 557
                                        answerOptionId = 1816
                                        questionCategoryId = question?.questionCategoryId?:0
                                    }
                                )
                            }
                        } else {
                            if(doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }
                        }
                    }

// Same pattern, with option 1817 under sub-question 557.
view.cbA3.setOnCheckedChangeListener { _, isChecked ->
                     val doesExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!,1817,respondentId)
                        if(isChecked) {
                            if(!doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.add(
                                    AnswerDto().apply {
                                        this.respondentId = this@QuestionFourPointOneIFragment.respondentId
                                        questionnaireId = question?.questionnaireId?:0
                                        principalQuestionId = question?.id?:0
                                        questionId = 557
                                        answerOptionId = 1817
                                        questionCategoryId = question?.questionCategoryId?:0
                                    }
                                )
                            }
                        } else {
                            if(doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }
                        }
                    }

// Same pattern, with option 1818 under sub-question 557.
view.cbA4.setOnCheckedChangeListener { _, isChecked ->
                     val doesExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!,1818,respondentId)
                        if(isChecked) {
                            if(!doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.add(
                                    AnswerDto().apply {
                                        this.respondentId = this@QuestionFourPointOneIFragment.respondentId
                                        questionnaireId = question?.questionnaireId?:0
                                        principalQuestionId = question?.id?:0
                                        questionId = 557
                                        answerOptionId = 1818
                                        questionCategoryId = question?.questionCategoryId?:0
                                    }
                                )
                            }
                        } else {
                            if(doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }
                        }
                    }

// Last box of the second block: option 1819 under sub-question 557.
view.cbA5.setOnCheckedChangeListener { _, isChecked ->
                     val doesExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!,1819,respondentId)
                        if(isChecked) {
                            if(!doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.add(
                                    AnswerDto().apply {
                                        this.respondentId = this@QuestionFourPointOneIFragment.respondentId
                                        questionnaireId = question?.questionnaireId?:0
                                        principalQuestionId = question?.id?:0
                                        questionId = 557
                                        answerOptionId = 1819
                                        questionCategoryId = question?.questionCategoryId?:0
                                    }
                                )
                            }
                        } else {
                            if(doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }
                        }
                    }

// Third block: cbE6 through cbE11 write options 1820 to 1825 under sub-question 558.
view.cbE6.setOnCheckedChangeListener { _, isChecked ->
                     val doesExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!,1820,respondentId)
                        if(isChecked) {
                            if(!doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.add(
                                    AnswerDto().apply {
                                        this.respondentId = this@QuestionFourPointOneIFragment.respondentId
                                        questionnaireId = question?.questionnaireId?:0
                                        principalQuestionId = question?.id?:0
                                        questionId = 558
                                        answerOptionId = 1820
                                        questionCategoryId = question?.questionCategoryId?:0
                                    }
                                )
                            }
                        } else {
                            if(doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }
                        }
                    }

// Same pattern, with option 1821 under sub-question 558.
view.cbE7.setOnCheckedChangeListener { _, isChecked ->
                     val doesExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!,1821,respondentId)
                        if(isChecked) {
                            if(!doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.add(
                                    AnswerDto().apply {
                                        this.respondentId = this@QuestionFourPointOneIFragment.respondentId
                                        questionnaireId = question?.questionnaireId?:0
                                        principalQuestionId = question?.id?:0
                                        questionId = 558
                                        answerOptionId = 1821
                                        questionCategoryId = question?.questionCategoryId?:0
                                    }
                                )
                            }
                        } else {
                            if(doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }
                        }
                    }

// Same pattern, with option 1822 under sub-question 558.
view.cbE8.setOnCheckedChangeListener { _, isChecked ->
                     val doesExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!,1822,respondentId)
                        if(isChecked) {
                            if(!doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.add(
                                    AnswerDto().apply {
                                        this.respondentId = this@QuestionFourPointOneIFragment.respondentId
                                        questionnaireId = question?.questionnaireId?:0
                                        principalQuestionId = question?.id?:0
                                        questionId = 558
                                        answerOptionId = 1822
                                        questionCategoryId = question?.questionCategoryId?:0
                                    }
                                )
                            }
                        } else {
                            if(doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }
                        }
                    }

// Same pattern, with option 1823 under sub-question 558.
view.cbE9.setOnCheckedChangeListener { _, isChecked ->
                     val doesExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!,1823,respondentId)
                        if(isChecked) {
                            if(!doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.add(
                                    AnswerDto().apply {
                                        this.respondentId = this@QuestionFourPointOneIFragment.respondentId
                                        questionnaireId = question?.questionnaireId?:0
                                        principalQuestionId = question?.id?:0
                                        questionId = 558
                                        answerOptionId = 1823
                                        questionCategoryId = question?.questionCategoryId?:0
                                    }
                                )
                            }
                        } else {
                            if(doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }
                        }
                    }

// Same pattern, with option 1824 under sub-question 558.
view.cbE10.setOnCheckedChangeListener { _, isChecked ->
                     val doesExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!,1824,respondentId)
                        if(isChecked) {
                            if(!doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.add(
                                    AnswerDto().apply {
                                        this.respondentId = this@QuestionFourPointOneIFragment.respondentId
                                        questionnaireId = question?.questionnaireId?:0
                                        principalQuestionId = question?.id?:0
                                        questionId = 558
                                        answerOptionId = 1824
                                        questionCategoryId = question?.questionCategoryId?:0
                                    }
                                )
                            }
                        } else {
                            if(doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }
                        }
                    }

// Final box, option 1825. Adding a box means a new view id, an unused option id and the matching
// sub-question id, all in a block shaped like this one.
view.cbE11.setOnCheckedChangeListener { _, isChecked ->
                     val doesExist = AnswerUtility.doesMultiSelectAnswerExist(activity!!,1825,respondentId)
                        if(isChecked) {
                            if(!doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.add(
                                    AnswerDto().apply {
                                        this.respondentId = this@QuestionFourPointOneIFragment.respondentId
                                        questionnaireId = question?.questionnaireId?:0
                                        principalQuestionId = question?.id?:0
                                        questionId = 558
                                        answerOptionId = 1825
                                        questionCategoryId = question?.questionCategoryId?:0
                                    }
                                )
                            }
                        } else {
                            if(doesExist.first) {
                                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                            }
                        }
                    }
            }

            // Inflates menu_set_1. onOptionsItemSelected below depends on that menu containing the
            // action_skip item.
            override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
                inflater.inflate(R.menu.menu_set_1, menu)
            }

            // Only action_skip is acted on. For every item, including skip, the method returns the
            // superclass result rather than reporting the click as handled itself.
            override fun onOptionsItemSelected(item: MenuItem): Boolean {
                if (item.itemId == R.id.action_skip) {
                    // context!! throws if the fragment is detached. Nothing in the list changes
                    // until Yes is pressed, and Cancel only closes the dialog.
                    AlertDialog.Builder(context!!)
                        .setMessage("Do you want to skip this question?")
                        .setPositiveButton("Yes") { dialog, which ->
                            val iterator = (activity?.application as TmsSurveyApp).surveyList.iterator()
                            while(iterator.hasNext()){
                                val answer = iterator.next()
                                // Unlike the Next check, this match needs both the respondent and
                                // the question. For example, with respondentId 3 and question id
                                // 40, an entry (3, 40) is removed while (5, 40) and (3, 41)
                                // remain.
                                if(answer.respondentId==respondentId&& answer.principalQuestionId==question?.id) {
                                    iterator.remove()
                                }
                            }
                            // Advancing happens only after the clean-up, so the page shown next
                            // sees the list without this question's answers for this respondent.
                            onViewPagerActionListener?.onNextClicked()
                            dialog.dismiss()
                        }
                        .setNegativeButton("Cancel") { dialog, which ->
                            dialog.dismiss()
                        }
                        .create()
                        .show()
                }
                // Fragment's default result is returned here, even though the skip case was fully
                // handled above.
                return super.onOptionsItemSelected(item)
            }

            // Holds the argument key shared with whoever creates this fragment.
            companion object {
                /**
                 * The bundle key under which the Parcelable Question must be stored. onCreate
                 * reads it with this constant, so callers should use the same constant rather than
                 * retyping the string.
                 */
                const val KEY_QUESTION="KEY_QUESTION"
            }

}
