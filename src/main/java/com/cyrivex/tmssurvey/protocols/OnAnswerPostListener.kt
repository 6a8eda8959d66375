/*
 * Reports when posting answers starts, completes or fails with a message.
 */
package com.cyrivex.tmssurvey.protocols

interface OnAnswerPostListener {
    fun onStarted()
    fun onComplete(message: String)
    fun onError(message: String)
}
