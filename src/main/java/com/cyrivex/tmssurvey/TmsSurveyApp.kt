/*
 * Keeps a mutable list of answers and an optional respondent on the Application object, shared for
 * the process lifetime.
 */
package com.cyrivex.tmssurvey

import android.app.Application

import com.cyrivex.tmssurvey.models.AnswerDto
import com.cyrivex.tmssurvey.models.RespondentDto

class TmsSurveyApp: Application() {

    var surveyList : ArrayList<AnswerDto> = arrayListOf()
    var respondentInfo: RespondentDto? = null

}
