/*
 * Turns each click into an onPreviousClick call on the fragment's listener, skipped when null.
 */
package com.cyrivex.tmssurvey.fragments

import android.view.View

class PreviousClickListener(private val fragment: QuestionEighteenFragmentV2) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.onViewPagerActionListener?.onPreviousClick()
    }
}
