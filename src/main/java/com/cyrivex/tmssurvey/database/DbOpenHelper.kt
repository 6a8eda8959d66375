/*
 * Defines the SQLite schema of the survey database and the table and column names that every query
 * in the DAO reuses. onCreate builds two tables. The first is a respondent table with one row per
 * surveyed household; apart from its id, every column is text. The second is an answer table whose
 * rows refer back to a respondent by id. Keeping the names as companion constants means the CREATE
 * statements and the DAO's ContentValues and projections cannot drift apart.
 */
package com.cyrivex.tmssurvey.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The database file is named TMP_SURVEY_DB at version 1. SQLiteOpenHelper runs onCreate only when
 * that file does not yet exist, so an installed database keeps the layout it was first created
 * with.
 */
class DbOpenHelper(context: Context) : SQLiteOpenHelper(context, "TMP_SURVEY_DB", null, 1) {

    companion object {
        const val RESPONDENT_TABLE = "respondent_tbl"
        const val COLUMN_RESPONDENT_TABLE_ID = "id"
        const val COLUMN_HOUSEHOLD_NUMBER = "household_number"
        const val COLUMN_LATITUDE = "latitude"
        const val COLUMN_LONGITUDE = "longitude"
        const val COLUMN_ELEVATION = "elevation"
        const val COLUMN_ENTRY_DATE = "entry_date"
        const val COLUMN_DISTRICT = "district"
        const val COLUMN_PROVINCE = "province"
        const val COLUMN_MUNICIPALITY = "municipality"
        const val COLUMN_WARD_NUMBER = "ward_number"
        const val COLUMN_NAME = "name"
        const val COLUMN_GENDER = "gender"
        const val COLUMN_ETHINIC_CASTE = "ethinic_caste"
        const val COLUMN_CONTACT_NUMBER = "contact_number"
        const val COLUMN_AGE = "age"
        const val COLUMN_EDUCATION = "education"
        const val COLUMN_RELIGION = "religion"
        const val COLUMN_OCCUPATION = "occupation"
        const val COLUMN_PHOTO = "photo"
        const val COLUMN_STATUS = "status"

        //Answer Table Constants
        const val ANSWER_TABLE = "answer_tbl"
        const val COLUMN_ANSWER_TABLE_ID = "id"
        /**
         * The stored column is named common_id, not respondent_id. It holds the respondent_tbl id
         * an answer belongs to, but no foreign key ties the two tables together.
         */
        const val COLUMN_RESPONDENT_ID = "common_id"
        const val COLUMN_QUESTIONNAIRE_ID = "questionnaire_id"
        const val COLUMN_PRINCIPAL_QUESION_ID = "principal_question_id"
        const val COLUMN_QUESTION_ID = "question_id"
        /**
         * The string value is the constant's own name, so the answer table really has a column
         * called COLUMN_ANSWER_OPTION_ID. Any raw SQL must use that exact text.
         */
        const val COLUMN_ANSWER_OPTION_ID = "COLUMN_ANSWER_OPTION_ID"
        const val COLUMN_QUESTION_CATEGORY_ID = "question_category_id"
        const val COLUMN_RESPONDENT_ANSWER = "respondent_answer"

        //Province, District and Municipality TABLE COLUMNS
        const val COLUMN_ID = "_ID"
        const val COLUMN_TITLE = "_TITLE"
        const val COLUMN_DISTRICT_ID = "_DISTRICT_ID"
        const val COLUMN_PROVINCE_ID = "_PROVINCE_ID"
        const val COLUMN_MUNICIPALITY_ID = "_MUNICIPALITY_ID"

        //TABLES FOR DISTRICT, PROVINCE AND MUNICIPALITY
        const val DISTRICT_TABLE = "DISTRICT_TABLE"
        const val PROVINCE_TABLE = "PROVINCE_TABLE"
        const val MUNICIPALITY_TABLE = "MUNICIPALITY_TABLE"

    }

    override fun onCreate(db: SQLiteDatabase) {
        // Only id is an INTEGER, and it is AUTOINCREMENT, so deleted ids are never handed out
        // again. Latitude, longitude, elevation, age and ward number are stored as strings exactly
        // as the DTO supplies them, and they sort and compare as text.
        db.execSQL("Create Table  " + RESPONDENT_TABLE + " (" + COLUMN_RESPONDENT_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_HOUSEHOLD_NUMBER + " TEXT,"
                + COLUMN_LATITUDE + " TEXT," + COLUMN_LONGITUDE + " TEXT," + COLUMN_ELEVATION + " TEXT," + COLUMN_ENTRY_DATE + " TEXT," + COLUMN_DISTRICT
                + " TEXT," + COLUMN_PROVINCE + " TEXT," + COLUMN_MUNICIPALITY + " TEXT," + COLUMN_WARD_NUMBER + " TEXT," + COLUMN_NAME + " TEXT," + COLUMN_GENDER + " TEXT,"
                + COLUMN_ETHINIC_CASTE + " TEXT," + COLUMN_CONTACT_NUMBER + " TEXT," + COLUMN_AGE + " TEXT," + COLUMN_EDUCATION + " TEXT," + COLUMN_RELIGION + " TEXT,"
                + COLUMN_OCCUPATION + " TEXT," + COLUMN_PHOTO + " TEXT," +COLUMN_STATUS + " TEXT" + ")")

        // The final status column is spelled inline rather than through a constant, so
        // COLUMN_STATUS is the only constant whose value matches it. A rename has to change both
        // places.
        db.execSQL("Create Table  " + ANSWER_TABLE + " (" + COLUMN_ANSWER_TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_RESPONDENT_ID + " INTEGER,"
                + COLUMN_QUESTIONNAIRE_ID + " INTEGER," + COLUMN_PRINCIPAL_QUESION_ID + " INTEGER," + COLUMN_QUESTION_ID + " INTEGER," + COLUMN_ANSWER_OPTION_ID + " INTEGER,"
                + COLUMN_QUESTION_CATEGORY_ID + " INTEGER," + COLUMN_RESPONDENT_ANSWER + " TEXT,"+"status Text"+")")


    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }
}
