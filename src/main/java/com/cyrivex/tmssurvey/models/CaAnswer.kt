/*
 * A plain holder: both numbers start at 0 and the text at null until a caller sets them.
 */
package com.cyrivex.tmssurvey.models

/**
 * The current answer of a question: the sub-question's code with its typed text or the serial
 * (1..8) of the chosen day / week column.
 */
class CaAnswer {
    var answerCode: Int = 0
    var answerText: String? = null
    var answerSNo: Int = 0
}
