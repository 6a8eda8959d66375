/*
 * For a duration sub-question of QuestionEighteenFragmentV2, turns a check of the option at index
 * 6 into the single stored answer in TmsSurveyApp.surveyList. The seven buttons passed in are the
 * other options, and checking clears them. The existing answer found through AnswerUtility is then
 * removed, and a new AnswerDto built from the fragment's respondentId and question is appended.
 * The other duration listeners edit the same surveyList, which is why the old entry is looked up
 * and dropped first.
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
 * Same as the other duration listeners, bound to the option at index 6 of the sub-question's
 * answer options.
 */
internal class OptionIndex6Listener(private val fragment: QuestionEighteenFragmentV2,
                                    private val rbOneDay: RadioButton,
                                    private val rbTwoDay: RadioButton,
                                    private val rbThreeDay: RadioButton,
                                    private val rbFourDay: RadioButton,
                                    private val rbFiveDay: RadioButton,
                                    private val rbTwoWeek: RadioButton,
                                    private val rbMoreThanTwoWeek: RadioButton,
                                    private val subQuestion: SubQuestion) : CompoundButton.OnCheckedChangeListener {
    /**
     * A false isChecked, as when this button is cleared, leaves surveyList untouched.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            // The checked button is left out of this list, so only it stays checked after these
            // resets.
            rbOneDay.isChecked = false
            rbTwoDay.isChecked = false
            rbThreeDay.isChecked = false
            rbFourDay.isChecked = false
            rbFiveDay.isChecked = false
            rbTwoWeek.isChecked = false
            rbMoreThanTwoWeek.isChecked = false
            // The Pair gives whether an answer for this sub-question and respondent already exists
            // and where it sits in surveyList.
            val checkExist = AnswerUtility.doesSingleSelectAnswerExist(fragment.activity!!, subQuestion, fragment.respondentId)
            // True only when indexOfFirst found a match, so arrayIndex is then 0 or more.
            val multiSelectExist = checkExist.first
            // If the previous pick sat at index 0, removeAt(0) shifts every later entry down by
            // one before the append.
            val arrayIndex = checkExist.second
            // Drop the earlier answer to this sub-question before storing the new one
            if (multiSelectExist) {
                (fragment.activity?.application as TmsSurveyApp).surveyList.removeAt(arrayIndex)
            }
            (fragment.activity?.application as TmsSurveyApp).surveyList.add(AnswerDto().also {
                // The lookup matched on this respondentId. An answer stored under another
                // respondent is not removed, so both entries remain.
                it.respondentId = fragment.respondentId
                // A missing question stores 0 for these ids rather than skipping the answer.
                it.questionnaireId = (fragment.question?.questionnaireId ?: 0)
                it.principalQuestionId = (fragment.question?.id ?: 0)
                // This is the id the next lookup for this sub-question compares against.
                it.questionId = subQuestion.id
                // Index 6 must exist in the answer option list, and that entry must be an
                // AnswerOptionsV2, or this line throws.
                it.answerOptionId = (subQuestion.answerOptionList?.get(6) as AnswerOptionsV2).id
                it.questionCategoryId = (fragment.question?.questionCategoryId ?: 0)
            })
        }

    }

}
