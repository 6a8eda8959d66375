/*
 * Shows the last survey question, which takes a single free-text answer, and completes the survey.
 * The Done button replaces any stored answer for the first option of the first sub-question with
 * the current text. It then writes every answer in the application's surveyList to the database
 * through AnswerDao, shows a result message and restarts MainActivity. Previous only asks the
 * OnViewPagerActionListener host to go back.
 */
package com.cyrivex.tmssurvey.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.TmsSurveyApp
import com.cyrivex.tmssurvey.activities.MainActivity
import com.cyrivex.tmssurvey.database.AnswerDao
import com.cyrivex.tmssurvey.models.AnswerDto
import com.cyrivex.tmssurvey.models.Question
import com.cyrivex.tmssurvey.protocols.OnViewPagerActionListener
import com.cyrivex.tmssurvey.utils.AnswerUtility
import com.cyrivex.tmssurvey.utils.log
import com.cyrivex.tmssurvey.utils.setGone
import com.cyrivex.tmssurvey.utils.setVisible

class QuestionTwentyTwoFragment: Fragment() {

    // Properties
    private var onViewPagerActionListener: OnViewPagerActionListener? = null
    /**
     * Filled from the arguments in onCreate; internal, so other code in the same module can also
     * read or set them.
     */
    internal var question : Question? = null
    internal var respondentId = 0

    // Functions
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnViewPagerActionListener) {
            onViewPagerActionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        question = arguments?.getParcelable(KEY_QUESTION)
        respondentId = arguments?.getInt(KEY_RESPONDENT_ID) ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question_tewenty_two_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvQuestionHeader).text = question?.questionCategory
        view.findViewById<TextView>(R.id.tvQuestionText).text = String.format("%s. %s", question?.questionNumber, question?.title)
        // Both a real null and the text "null" hide the sub-header.
        if (question?.subHeader != null && question?.subHeader != "null") {
            view.findViewById<TextView>(R.id.tvSubHeader).setVisible(true)
            view.findViewById<TextView>(R.id.tvSubHeader).text = question?.subHeader
        } else {
            view.findViewById<TextView>(R.id.tvSubHeader).setGone(true)
        }
        view.findViewById<MaterialButton>(R.id.btnDone).setOnClickListener {
            //checks system if answer already exist
            val doesAnswerExist = AnswerUtility.doesMultiSelectAnswerExist(activity ?: throw NullPointerException(),
                question?.subQuestionList!![0].answerOptionList[0].id,
                respondentId )
            if (doesAnswerExist.first) {
                //If answer does exist, delete it from application list
                (activity?.application as TmsSurveyApp).surveyList.removeAt(doesAnswerExist.second)
            }

            val etAnswer = requireView().findViewById<EditText>(R.id.etAnswer)
            // An empty field stores nothing, so pressing Done with no text leaves this question
            // without an entry.
            if (etAnswer.text.isNotEmpty()) {
                val answerDto = AnswerDto()
                answerDto.respondentId = respondentId
                answerDto.questionnaireId = question?.questionnaireId ?: 0
                answerDto.principalQuestionId = question?.id ?: 0
                answerDto.questionId = question?.subQuestionList!![0].id
                answerDto.answerOptionId = question?.subQuestionList!![0].answerOptionList[0].id
                answerDto.respondentAnswer = requireView().findViewById<EditText>(R.id.etAnswer).text.toString()
                answerDto.questionCategoryId = question?.questionCategoryId ?: 0
                (activity?.application as TmsSurveyApp).surveyList.add(answerDto)
            }
            // Each answer collected on every screen is inserted through its own AnswerDao call
            // before the message is chosen.
            for(answerFromList in (activity?.application as TmsSurveyApp).surveyList) {
                AnswerDao(requireContext()).insertIntoAnswer(answerFromList)
            }

            //Everything is done here, let's check the survey list size now
            val message : String = if ((activity?.application as TmsSurveyApp).surveyList.isEmpty()) {
                "No answer entered. This survey will not be recorded"
            } else "Your survey is recorded successfully!!"
            AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK") { dialog, _ ->
                    dialog.dismiss()
                    log(this::class.java, "survey list size: ${(activity?.application as TmsSurveyApp).surveyList.size}")
                    // The clear-top and clear-task flags ask Android to drop the survey screens
                    // above MainActivity; this activity is also finished right after.
                    startActivity(Intent(activity ?: throw NullPointerException(), MainActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    })
                    activity?.finish()
                }
                .create()
                .show()
        }

        view.findViewById<MaterialButton>(R.id.btnPrevious).setOnClickListener {
            onViewPagerActionListener?.onPreviousClick()
        }

    }

    companion object {
        const val KEY_QUESTION = "KEY_QUESTION"
    }

}
