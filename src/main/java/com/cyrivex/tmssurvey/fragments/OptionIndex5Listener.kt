/*
 * Records which duration a respondent chose for one sub-question of QuestionEighteenFragmentV2 by
 * editing the app-wide TmsSurveyApp.surveyList. A check first unchecks the seven buttons given at
 * construction. It then asks AnswerUtility for this sub-question's stored answer, removes it if
 * found, and appends a fresh AnswerDto for option index 5. The fragment's respondentId and
 * question are read when the check happens, not at construction.
 */
package com.cyrivex.tmssurvey.fragments

import android.widget.CompoundButton
import android.widget.RadioButton
import com.cyrivex.tmssurvey.TmsSurveyApp
import com.cyrivex.tmssurvey.models.AnswerDto
import com.cyrivex.tmssurvey.models.AnswerOptionsV2
import com.cyrivex.tmssurvey.models.SubQuestion
import com.cyrivex.tmssurvey.utils.AnswerUtility

/**
 * Handles one duration option of a sub-question: when its button is checked, the other seven
 * buttons are cleared and a single answer for that option replaces any earlier one.
 */
internal class OptionIndex5Listener(private val fragment: QuestionEighteenFragmentV2,
                                    private val rbOneDay: RadioButton,
                                    private val rbTwoDay: RadioButton,
                                    private val rbThreeDay: RadioButton,
                                    private val rbFourDay: RadioButton,
                                    private val rbOneWeek: RadioButton,
                                    private val rbTwoWeek: RadioButton,
                                    private val rbMoreThanTwoWeek: RadioButton,
                                    private val subQuestion: SubQuestion) : CompoundButton.OnCheckedChangeListener {
    /**
     * Only a check writes. An uncheck does nothing, so unchecking this button without checking
     * another leaves its answer in surveyList.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            // The checked button itself is not among these, so clearing them leaves exactly one
            // option checked.
            rbOneDay.isChecked = false
            rbTwoDay.isChecked = false
            rbThreeDay.isChecked = false
            rbFourDay.isChecked = false
            rbOneWeek.isChecked = false
            rbTwoWeek.isChecked = false
            rbMoreThanTwoWeek.isChecked = false
            // The stored answer for this sub-question and respondent is looked up; the Pair gives
            // whether it exists and its position in surveyList.
            val checkExist = AnswerUtility.doesSingleSelectAnswerExist(fragment.activity!!, subQuestion, fragment.respondentId)
            // first is true when some entry matched. second is then its index in surveyList, and
            // -1 when nothing matched.
            val multiSelectExist = checkExist.first
            // Example: if an earlier pick for this sub-question sits at index 3, it is removed and
            // the new answer is appended, so the sub-question still has exactly one entry.
            val arrayIndex = checkExist.second
            // Drop the earlier answer to this sub-question before storing the new one
            if (multiSelectExist) {
                (fragment.activity?.application as TmsSurveyApp).surveyList.removeAt(arrayIndex)
            }
            (fragment.activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().also {
                // The entry goes to the end of surveyList, not back to the removed index.
                it.respondentId = fragment.respondentId
                it.questionnaireId = (fragment.question?.questionnaireId ?: 0)
                it.principalQuestionId = (fragment.question?.id ?: 0)
                // doesSingleSelectAnswerExist matches on this id, so the next pick for this
                // sub-question finds and replaces this entry.
                it.questionId = subQuestion.id
                // Option index 5 is tied to this listener; the answer option list must hold at
                // least six entries or get throws.
                it.answerOptionId = (subQuestion.answerOptionList?.get(5) as AnswerOptionsV2).id
                // A missing question also stores 0 here.
                it.questionCategoryId = (fragment.question?.questionCategoryId ?: 0)
            })
        }

    }

}
