/*
 * Next-button handler that counts answers in the app-wide survey list for the fragment's question
 * and either advances the pager or shows an OK alert instead.
 */
package com.cyrivex.tmssurvey.fragments

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.cyrivex.tmssurvey.TmsSurveyApp

class NextClickListener(private val fragment: QuestionEighteenFragmentV2) : View.OnClickListener {
    override fun onClick(v: View) {
        var atLeastOneAnswer = 0
        (fragment.activity?.application as TmsSurveyApp).surveyList.forEach {
            // Only the question id is matched, so an answer from any respondent counts, unlike the
            // respondent-and-question match used when clearing.
            if (it.principalQuestionId == fragment.question?.id) {
                atLeastOneAnswer++
            }
        }
        if (atLeastOneAnswer > 0) {
            fragment.onViewPagerActionListener?.onNextClicked()
        } else {
            AlertDialog.Builder(fragment.activity!!)
                    .setMessage("Please input one answer to continue otherwise skip this question")
                    .setPositiveButton("OK", OkDialogListener)
                    .create()
                    .show()
        }
    }
}
