/*
 * Dialog button handler that removes from the app-wide survey list each answer matching the
 * fragment's respondent and question, then advances the pager and dismisses the dialog.
 */
package com.cyrivex.tmssurvey.fragments

import android.content.DialogInterface
import com.cyrivex.tmssurvey.TmsSurveyApp
import com.cyrivex.tmssurvey.models.AnswerDto

class ClearAnswersAndNextListener(private val fragment: QuestionEighteenFragmentV2) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Removing through the iterator filters the shared list in place without a
        // ConcurrentModificationException.
        val itr: MutableIterator<AnswerDto> = (fragment.activity?.application as TmsSurveyApp).surveyList.iterator()
        while (itr.hasNext()) {
            val obj: AnswerDto = itr.next()
            if (obj.respondentId == fragment.respondentId && obj.principalQuestionId == fragment.question?.id) {
                itr.remove()
            }
        }
        fragment.onViewPagerActionListener?.onNextClicked()
        dialog.dismiss()
    }

}
