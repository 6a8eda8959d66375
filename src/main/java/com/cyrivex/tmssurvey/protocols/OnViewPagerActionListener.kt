/*
 * Lets pager pages ask their host to move to the next or previous page.
 */
package com.cyrivex.tmssurvey.protocols

interface OnViewPagerActionListener {
    fun onNextClicked()
    fun onPreviousClick()
}
