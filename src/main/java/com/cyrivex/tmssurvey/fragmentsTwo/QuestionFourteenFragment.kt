/*
 * Shows the last page of the second question set: one question with a free-text answer box. The
 * Question and the respondent id come from the arguments in onCreate, and the pager listener comes
 * from the host in onAttach, where it only drives the Previous button. On Done, any earlier answer
 * for the question's first option is removed from TmsSurveyApp.surveyList and the new text is
 * added if there is any. Then every entry in that app-wide list is inserted through AnswerDao
 * before a confirmation dialog sends the user back to MainActivity.
 */
package com.cyrivex.tmssurvey.fragmentsTwo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.TmsSurveyApp
import com.cyrivex.tmssurvey.activities.MainActivity
import com.cyrivex.tmssurvey.database.AnswerDao
import com.cyrivex.tmssurvey.models.AnswerDto
import com.cyrivex.tmssurvey.models.Question
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.AnswerUtility
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible
import kotlinx.android.synthetic.main.fragment_set_two_question_fourteen.view.*

class QuestionFourteenFragment : Fragment() {

    private var question: Question? = null
    private var respondentId: Int = 0
    // Set only when the host context implements the interface. Otherwise it stays null and
    // Previous does nothing.
    private var onViewPagerActionListener: OnViewPagerActionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener) {
            this.onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        question = arguments?.getParcelable(KEY_QUESTION)
        // Read with a literal key rather than a constant, and falls back to 0 when the arguments
        // or the key are missing.
        respondentId = arguments?.getInt("KEY_RESPONDENT_ID", 0) ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_set_two_question_fourteen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(view) {
            tvQuestionHeader.text = question?.questionCategory
            // With a null question this produces "null. null", since %s formats a null argument as
            // that text.
            tvQuestionText.text = String.format(
                "%s. %s",
                question?.questionNumber,
                question?.title
            )
            // The literal string "null" counts as absent just like a real null, and both hide the
            // sub-header.
            if (question?.subHeader != null && question?.subHeader != "null") {
                tvSubHeader.setVisible(true)
                tvSubHeader.text = question?.subHeader
            } else {
                tvSubHeader.setGone(true)
            }

            btnDone.setOnClickListener {
                //Only one subQuestion and multi-select Answer here
                val subQuestions = question?.subQuestionList!!
                // Assumes exactly one sub-question with at least one answer option; a
                // null list or an empty list throws here.
                val answerOptions = subQuestions[0].answerOptionList

                //Check if multiAnswer already exists and set result list updated
                val doesExist = AnswerUtility.doesMultiSelectAnswerExist(
                    activity!!,
                    answerOptions[0].id,
                    respondentId
                )
                // The pair's second value is used as the index into surveyList. This means
                // pressing Done again replaces the earlier answer for this option instead of
                // adding a duplicate.
                if (doesExist.first) {
                    (activity?.application as TmsSurveyApp).surveyList.removeAt(doesExist.second)
                }

                //if editText has answer, only then the answer should be added to surveyList
                val etAnswer = requireView().etAnswer
                val answer = etAnswer.text
                // Any non-empty text counts, including text that is only spaces. An empty box
                // leaves this question out of the list, so an answer removed just above is not put
                // back.
                if (answer.isNotEmpty())
                    (activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                        this.respondentId = this@QuestionFourteenFragment.respondentId
                        this.questionnaireId = question?.questionnaireId ?: 0
                        this.principalQuestionId = question?.id ?: 0
                        // Uses the same first sub-question and first option as the lookup above.
                        // The sub-question's id goes to questionId, while the parent question's id
                        // is stored as principalQuestionId.
                        this.questionId = question?.subQuestionList!![0].id
                        this.answerOptionId = question?.subQuestionList!![0].answerOptionList[0].id
                        // Reads the field again rather than reusing answer, and stores the text
                        // exactly as typed, without trimming.
                        this.respondentAnswer = requireView().etAnswer.text.toString()
                        this.questionCategoryId = question?.questionCategoryId ?: 0
                    })

                (activity?.application as TmsSurveyApp).surveyList.forEach { answerFromList ->
                    AnswerDao(this@QuestionFourteenFragment.context!!).insertIntoAnswer(answerFromList)
                }

                // Checked after the remove, add and insert steps, so "not recorded" appears only
                // when the app-wide list holds no answer for any question.
                val message = if ((activity?.application as TmsSurveyApp).surveyList.isEmpty()) {
                    "No answer entered. This survey will not be recorded"
                } else {
                    "Your survey is recorded successfully!!"
                }

                // The dialog is not cancelable, so OK is the only way to close it, and OK always
                // leads to the restart below.
                AlertDialog.Builder(this@QuestionFourteenFragment.context!!)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK") { dialog, _ ->
                        dialog.dismiss()
                        startActivity(Intent(activity!!, MainActivity::class.java).apply {
                            // The clear-top and clear-task flags are added to the MainActivity
                            // intent, and finish() on the next line also ends the current activity
                            // explicitly.
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        })
                        activity?.finish()
                    }.create()
                    .show()
            }

            btnPrevious.setOnClickListener {
                onViewPagerActionListener?.onPreviousClick()
            }
        }
    }

    companion object {
        /**
         * This differs from TestFragment's "QUESTION" key, so arguments for this fragment must be
         * built with this class's own constant.
         */
        const val KEY_QUESTION = "KEY_QUESTION"
    }
}
