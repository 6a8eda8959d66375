/*
 * Shared single-instance click listener whose onClick takes no action.
 */
package com.cyrivex.tmssurvey.fragments

import android.view.View

internal object RespondentDetailClickListener6 : View.OnClickListener {
    override fun onClick(it: View?) {}
}
