package com.cyrivex.tmssurvey.fragments

/**
 * Argument key for the respondent id; readers use getInt, so a missing key gives 0.
 */
const val KEY_RESPONDENT_ID = "KEY_RESPONDENT_ID"
