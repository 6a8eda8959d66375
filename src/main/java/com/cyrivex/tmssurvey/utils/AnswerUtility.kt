/*
 * Both lookups scan the shared surveyList from the front through one private helper, and they
 * differ only in their match rule. Callers use the returned index with removeAt before adding a
 * replacement. The index therefore holds only until surveyList next changes.
 */
package com.cyrivex.tmssurvey.utils

import android.app.Activity

import com.cyrivex.tmssurvey.TmsSurveyApp
import com.cyrivex.tmssurvey.models.AnswerDto
import com.cyrivex.tmssurvey.models.SubQuestion

/**
 * Looks up the answers being taken in TmsSurveyApp.surveyList. Each lookup returns (found, index
 * of the entry in surveyList); the index is only meaningful when found is true.
 */
object AnswerUtility {

    /**
     * The stored answer for this sub-question and respondent: its radio choice or its typed text.
     * An "if yes, specify" entry carries both an option and a text and is kept by
     * doesMultiSelectAnswerExist, so it is not this sub-question's single answer.
     */
    fun doesSingleSelectAnswerExist(activity: Activity, subQuestion: SubQuestion, respondentId: Int): Pair<Boolean, Int> {
        return find(activity) {
            // An entry counts when its option is 0 or its typed text is null. For example, option
            // 12 with null text matches, but option 12 with text "x" does not.
            it.questionId == subQuestion.id && it.respondentId == respondentId &&
                    !(it.answerOptionId != 0 && it.respondentAnswer != null)
        }
    }

    /**
     * The stored answer that chose this option for this respondent: a ticked check box, or the
     * text given beside an option.
     */
    fun doesMultiSelectAnswerExist(activity: Activity, answerOptionId: Int, respondentId: Int): Pair<Boolean, Int> {
        // The sub-question is not compared, only the option id and the respondent.
        return find(activity) { it.answerOptionId == answerOptionId && it.respondentId == respondentId }
    }

    private fun find(activity: Activity, predicate: (AnswerDto) -> Boolean): Pair<Boolean, Int> {
        // indexOfFirst reports the earliest match, so with duplicate entries only the first is
        // found, and it gives -1 when none match.
        val index = (activity.application as TmsSurveyApp).surveyList.indexOfFirst(predicate)
        return Pair(index >= 0, index)
    }
}
