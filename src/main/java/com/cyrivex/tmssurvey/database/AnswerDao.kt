/*
 * Stores survey answers in the local table answer_tbl and reads them back as AnswerDto objects.
 * Each method opens its own handle from DbOpenHelper and closes both the handle and the helper
 * before returning, so no connection stays open between calls. Rows are keyed by id, which maps to
 * answerTblId, while common_id holds the respondent id. Insert and update write the same eight
 * columns. doesExist checks whether a row for a given respondent and question is already present.
 */
package com.cyrivex.tmssurvey.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.cyrivex.tmssurvey.models.AnswerDto

class AnswerDao(context: Context) {

    private val dbOpenHelper = DbOpenHelper(context)
    /**
     * This projection is shared by all reads. Its names must stay in step with the ContentValues
     * keys and the getColumnIndex calls below, including the upper-case COLUMN_ANSWER_OPTION_ID.
     */
    private val allAnswerRespondentParam =
        arrayOf("id",
            "common_id",
            "questionnaire_id",
            "principal_question_id",
            "question_id",
            "COLUMN_ANSWER_OPTION_ID",
            "question_category_id",
            "respondent_answer",
            "status")

    /**
     * It is reassigned at the start of each method and closed at its end, and is never read
     * outside the method that opened it.
     */
    private lateinit var database: SQLiteDatabase

    /** to save an answer into DB **/
    fun insertIntoAnswer(answerDto: AnswerDto): Long {
        database = dbOpenHelper.writableDatabase

        val contentValues = ContentValues().apply {
            put("common_id", answerDto.respondentId)
            put("questionnaire_id", answerDto.questionnaireId)
            put("principal_question_id", answerDto.principalQuestionId)
            put("question_id", answerDto.questionId)
            put("COLUMN_ANSWER_OPTION_ID", answerDto.answerOptionId)
            put("question_category_id", answerDto.questionCategoryId)
            put("respondent_answer", answerDto.respondentAnswer)
            put("status", answerDto.status)
        }

        // insert returns the new row id, or -1 when SQLite rejects the row. The finally block
        // closes the database even when an exception escapes.
        try { return database.insert("answer_tbl", null, contentValues) }
        finally { database.close(); dbOpenHelper.close() }
    }

    /** to check whether the respondent already answered the question **/
    fun doesExist(answerDto: AnswerDto): Boolean {
        database = dbOpenHelper.readableDatabase

        var doesExist = false
        // The query matches on respondent and question only. For respondentId 7 and questionId 12
        // the arguments are "7" and "12", and any row with those values counts, whatever its
        // questionnaire.
        val cursor = database.query(
            "answer_tbl",
            allAnswerRespondentParam,
            "common_id=? AND question_id=?",
            arrayOf(answerDto.respondentId.toString(), answerDto.questionId.toString()),
            null,
            null,
            null)

        if (cursor != null) {
            // Only the row count is used; the selected columns are never read.
            doesExist = cursor.count > 0

            cursor.close()
        }

        database.close()
        dbOpenHelper.close()

        return doesExist
    }

    /** to fetch all answers of a respondent from DB **/
    fun getAllAnswerInfoByRespondent(respondentId: Int): ArrayList<AnswerDto> {
        database = dbOpenHelper.readableDatabase

        val answerList = arrayListOf<AnswerDto>()

        // orderBy is null, so rows come back in no guaranteed order; the extra trailing null is
        // the limit.
        val cursor = database.query(
            "answer_tbl",
            allAnswerRespondentParam,
            "common_id=?",
            arrayOf(respondentId.toString()),
            null,
            null,
            null,
            null)

        if (cursor != null) {
            // An empty result skips moveToFirst and returns an empty list, never null.
            if (cursor.count > 0) {
                cursor.moveToFirst()

                // Each pass maps one row into a fresh AnswerDto and advances. The loop ends once
                // moveToNext steps past the last row.
                while (!cursor.isAfterLast) {
                    val answerTblId = cursor.getInt(cursor.getColumnIndex("id"))
                    val commonId = cursor.getInt(cursor.getColumnIndex("common_id"))
                    val questionnaireId = cursor.getInt(cursor.getColumnIndex("questionnaire_id"))
                    val principalQuestionId = cursor.getInt(cursor.getColumnIndex("principal_question_id"))
                    val questionId = cursor.getInt(cursor.getColumnIndex("question_id"))
                    val answerOptionId = cursor.getInt(cursor.getColumnIndex("COLUMN_ANSWER_OPTION_ID"))
                    val questionCategoryId = cursor.getInt(cursor.getColumnIndex("question_category_id"))
                    // Text columns are read as strings, and a NULL value there comes back as null.
                    val respondentAnswer = cursor.getString(cursor.getColumnIndex("respondent_answer"))
                    val status = cursor.getString(cursor.getColumnIndex("status"))

                    val answerDto = AnswerDto().apply {
                        this.answerTblId = answerTblId
                        this.respondentId = commonId
                        this.questionnaireId = questionnaireId
                        this.principalQuestionId = principalQuestionId
                        this.questionId = questionId
                        this.answerOptionId = answerOptionId
                        this.questionCategoryId = questionCategoryId
                        this.respondentAnswer = respondentAnswer
                        this.status = status
                    }

                    answerList.add(answerDto)
                    cursor.moveToNext()
                }
            }

            cursor.close()
        }

        database.close()
        dbOpenHelper.close()

        return answerList
    }

    /** to update an answer info into DB **/
    fun update(answerDto: AnswerDto) {
        database = dbOpenHelper.writableDatabase

        val contentValues = ContentValues().apply {
            put("common_id", answerDto.respondentId)
            put("questionnaire_id", answerDto.questionnaireId)
            put("principal_question_id", answerDto.principalQuestionId)
            put("question_id", answerDto.questionId)
            put("COLUMN_ANSWER_OPTION_ID", answerDto.answerOptionId)
            put("question_category_id", answerDto.questionCategoryId)
            put("respondent_answer", answerDto.respondentAnswer)
            put("status", answerDto.status)
        }

        // This rewrites all eight columns of the row whose id equals answerTblId, so every DTO
        // value replaces the stored one and the DTO should be fully filled. The affected-row count
        // is discarded, and an unmatched id changes nothing.
        try { database.update("answer_tbl", contentValues, "id=?", arrayOf(answerDto.answerTblId.toString())) }
        finally { database.close(); dbOpenHelper.close() }
    }

    /** to delete an answer info from DB **/
    fun delete(answerDto: AnswerDto) {
        database = dbOpenHelper.writableDatabase

        // Only answerTblId is used; the other DTO fields are ignored, and an unmatched id deletes
        // nothing.
        try { database.delete("answer_tbl", "id=?", arrayOf(answerDto.answerTblId.toString())) }
        finally { database.close(); dbOpenHelper.close() }
    }

    /** to fetch all answers from DB **/
    fun getAllAnswerInfo(): ArrayList<AnswerDto> {
        database = dbOpenHelper.readableDatabase

        val answerList = arrayListOf<AnswerDto>()

        // This uses the same row mapping as getAllAnswerInfoByRespondent but with no selection, so
        // the answers of every respondent are returned.
        val cursor = database.query(
            "answer_tbl",
            allAnswerRespondentParam,
            null,
            null,
            null,
            null,
            null)

        if (cursor != null) {
            if (cursor.count > 0) {
                cursor.moveToFirst()

                while (!cursor.isAfterLast) {
                    val answerTblId = cursor.getInt(cursor.getColumnIndex("id"))
                    val commonId = cursor.getInt(cursor.getColumnIndex("common_id"))
                    val questionnaireId = cursor.getInt(cursor.getColumnIndex("questionnaire_id"))
                    val principalQuestionId = cursor.getInt(cursor.getColumnIndex("principal_question_id"))
                    val questionId = cursor.getInt(cursor.getColumnIndex("question_id"))
                    val answerOptionId = cursor.getInt(cursor.getColumnIndex("COLUMN_ANSWER_OPTION_ID"))
                    val questionCategoryId = cursor.getInt(cursor.getColumnIndex("question_category_id"))
                    val respondentAnswer = cursor.getString(cursor.getColumnIndex("respondent_answer"))
                    val status = cursor.getString(cursor.getColumnIndex("status"))

                    val answerDto = AnswerDto().apply {
                        this.answerTblId = answerTblId
                        this.respondentId = commonId
                        this.questionnaireId = questionnaireId
                        this.principalQuestionId = principalQuestionId
                        this.questionId = questionId
                        this.answerOptionId = answerOptionId
                        this.questionCategoryId = questionCategoryId
                        this.respondentAnswer = respondentAnswer
                        this.status = status
                    }

                    answerList.add(answerDto)
                    cursor.moveToNext()
                }
            }

            cursor.close()
        }

        database.close()
        dbOpenHelper.close()

        return answerList
    }
}
