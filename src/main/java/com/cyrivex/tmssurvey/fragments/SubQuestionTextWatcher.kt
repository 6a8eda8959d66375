/*
 * Keeps a sub-question's free-text answer in the app's surveyList in step with an input field. On
 * each text change it removes any stored answer for this sub-question and respondent, then appends
 * a new AnswerDto holding the current text unless the text is empty.
 */
package com.cyrivex.tmssurvey.fragments

import android.text.Editable
import android.text.TextWatcher
import com.cyrivex.tmssurvey.TmsSurveyApp
import com.cyrivex.tmssurvey.models.AnswerDto
import com.cyrivex.tmssurvey.models.SubQuestion
import com.cyrivex.tmssurvey.utils.AnswerUtility

class SubQuestionTextWatcher(private val fragment: QuestionEighteenFragmentV2, private val subQuestion: SubQuestion) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Runs on each edit: typing "ab" replaces the entry twice, ending with "ab", and deleting both
     * letters removes it and adds none, leaving no answer.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Replace any earlier answer to this sub-question
        val (first, second) = AnswerUtility.doesSingleSelectAnswerExist(fragment.activity!!, subQuestion, fragment.respondentId)
        if(first){
            (fragment.activity?.application as TmsSurveyApp).surveyList.removeAt(second)
        }
        if(!s.isNullOrEmpty()){
            (fragment.activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().apply {
                respondentId = fragment.respondentId
                questionnaireId = fragment.question?.questionnaireId ?: 0
                principalQuestionId = fragment.question?.id ?: 0
                questionId = subQuestion.id
                respondentAnswer = s.toString()
                questionCategoryId = fragment.question?.questionCategoryId ?: 0
            })
        }
    }
}
