/*
 * Handles a check on the button for option position 3 of one sub-question. It unchecks the other
 * seven buttons, replaces any answer surveyList holds for this sub-question and respondent, and
 * appends an AnswerDto carrying that option's id and the question's ids.
 */
package com.cyrivex.tmssurvey.fragments

import android.widget.CompoundButton
import android.widget.RadioButton
import com.cyrivex.tmssurvey.TmsSurveyApp
import com.cyrivex.tmssurvey.models.AnswerDto
import com.cyrivex.tmssurvey.models.SubQuestion
import com.cyrivex.tmssurvey.utils.AnswerUtility

internal class OptionIndex3Listener
    (private val fragment: QuestionEighteenFragmentV2,
     private val rbOneDay: RadioButton,
     private val rbTwoDay: RadioButton,
     private val rbFourDay: RadioButton,
     private val rbFiveDay: RadioButton,
     private val rbOneWeek: RadioButton,
     private val rbTwoWeek: RadioButton,
     private val rbMoreThanTwoWeek: RadioButton,
     private val subQuestion: SubQuestion) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if(isChecked){
            rbOneDay.isChecked = false
            rbTwoDay.isChecked = false
            rbFourDay.isChecked = false
            rbFiveDay.isChecked = false
            rbOneWeek.isChecked = false
            rbTwoWeek.isChecked = false
            rbMoreThanTwoWeek.isChecked = false
            // Replace any earlier answer to this sub-question
            val (first, second) = AnswerUtility.doesSingleSelectAnswerExist(fragment.activity!!, subQuestion, fragment.respondentId)
            if(first){
                (fragment.activity?.application as TmsSurveyApp).surveyList.removeAt(second)
            }
            (fragment.activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                respondentId = fragment.respondentId
                questionnaireId = fragment.question?.questionnaireId ?: 0
                principalQuestionId = fragment.question?.id ?: 0
                questionId = subQuestion.id
                // Assumes the option list has at least four entries; otherwise this
                // throws.
                answerOptionId = subQuestion.answerOptionList[3].id
                questionCategoryId = fragment.question?.questionCategoryId ?: 0
            })
        }
    }
}
