/*
 * Signals that a request has started, and delivers its response as a string.
 */
package com.cyrivex.tmssurvey.protocols

interface OnResponseCallback {
    fun onResponseStarted()
    fun onResponseComplete(response: String)
}
