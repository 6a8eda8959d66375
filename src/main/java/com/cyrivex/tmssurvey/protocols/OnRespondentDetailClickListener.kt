/*
 * Lets a respondent list report, by position, either a detail tap or a sync tap.
 */
package com.cyrivex.tmssurvey.protocols

interface OnRespondentDetailClickListener {
    fun onItemClicked(position: Int)
    fun onSycnClicked(position: Int)
}
