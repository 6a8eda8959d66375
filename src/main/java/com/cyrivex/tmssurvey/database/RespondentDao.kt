/*
 * Performs create, read, update and delete on respondent_tbl using the names from DbOpenHelper.
 * Every public method follows the same cycle: open a handle into the database field, run one
 * statement, then close both the handle and the helper. No call therefore depends on an earlier
 * one having run. Inserting always sets status to "not synced". updateStatus rewrites every
 * column, including status. updateHouseHoldInfo and updateRespondentInfo each rewrite a disjoint
 * subset of the columns for a given id.
 */
package com.cyrivex.tmssurvey.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.cyrivex.tmssurvey.models.RespondentDto

import java.util.ArrayList

class RespondentDao(context: Context) {

    /**
     * A single helper serves the whole DAO instance. After each method closes it, the next
     * writableDatabase or readableDatabase call opens the database again.
     */
    private val dbOpenHelper: DbOpenHelper = DbOpenHelper(context)
    /**
     * Each method assigns this before using it. Reading it from any new member before any
     * assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var database: SQLiteDatabase

    /**
     * The projection used by getAllRespondentInfo. Values are read back by column name, not by
     * position, so the order of this array does not matter. Leaving a name out, however, makes
     * getColumnIndex return -1 for that field.
     */
    private val allRespondentParams = arrayOf<String>(
            DbOpenHelper.COLUMN_RESPONDENT_TABLE_ID,
            DbOpenHelper.COLUMN_HOUSEHOLD_NUMBER,
            DbOpenHelper.COLUMN_LATITUDE,
            DbOpenHelper.COLUMN_LONGITUDE,
            DbOpenHelper.COLUMN_ELEVATION,
            DbOpenHelper.COLUMN_ENTRY_DATE,
            DbOpenHelper.COLUMN_DISTRICT,
            DbOpenHelper.COLUMN_PROVINCE,
            DbOpenHelper.COLUMN_MUNICIPALITY,
            DbOpenHelper.COLUMN_WARD_NUMBER,
            DbOpenHelper.COLUMN_NAME,
            DbOpenHelper.COLUMN_GENDER,
            DbOpenHelper.COLUMN_ETHINIC_CASTE,
            DbOpenHelper.COLUMN_CONTACT_NUMBER,
            DbOpenHelper.COLUMN_AGE,
            DbOpenHelper.COLUMN_EDUCATION,
            DbOpenHelper.COLUMN_RELIGION,
            DbOpenHelper.COLUMN_OCCUPATION,
            DbOpenHelper.COLUMN_PHOTO,
            DbOpenHelper.COLUMN_STATUS
    )

    /**
     * Does not put the DTO's respondentTblId, so AUTOINCREMENT chooses the id. The result is the
     * new row id, or -1 when SQLiteDatabase.insert reports a failure.
     */
    fun insertIntoRespondent(respondentDto: RespondentDto): Long {
        database = dbOpenHelper.writableDatabase
        val contentValues = ContentValues()
        contentValues.put(DbOpenHelper.COLUMN_HOUSEHOLD_NUMBER, respondentDto.householdNumber)
        contentValues.put(DbOpenHelper.COLUMN_LATITUDE, respondentDto.latitude)
        contentValues.put(DbOpenHelper.COLUMN_LONGITUDE, respondentDto.longitude)
        contentValues.put(DbOpenHelper.COLUMN_ELEVATION, respondentDto.elevation)
        contentValues.put(DbOpenHelper.COLUMN_ENTRY_DATE, respondentDto.entryDate)
        contentValues.put(DbOpenHelper.COLUMN_DISTRICT, respondentDto.district)
        contentValues.put(DbOpenHelper.COLUMN_PROVINCE, respondentDto.provience)
        contentValues.put(DbOpenHelper.COLUMN_MUNICIPALITY, respondentDto.municipality)
        contentValues.put(DbOpenHelper.COLUMN_WARD_NUMBER, respondentDto.wardNumber)
        contentValues.put(DbOpenHelper.COLUMN_NAME, respondentDto.name)
        contentValues.put(DbOpenHelper.COLUMN_GENDER, respondentDto.gender)
        contentValues.put(DbOpenHelper.COLUMN_ETHINIC_CASTE, respondentDto.ethinicCaste)
        contentValues.put(DbOpenHelper.COLUMN_CONTACT_NUMBER, respondentDto.contactNumber)
        contentValues.put(DbOpenHelper.COLUMN_AGE, respondentDto.age)
        contentValues.put(DbOpenHelper.COLUMN_EDUCATION, respondentDto.education)
        contentValues.put(DbOpenHelper.COLUMN_RELIGION, respondentDto.religion)
        contentValues.put(DbOpenHelper.COLUMN_OCCUPATION, respondentDto.occupation)
        contentValues.put(DbOpenHelper.COLUMN_PHOTO, respondentDto.imageFileName)
        // The DTO's own status is ignored here. Every new row starts as "not synced", and only
        // updateStatus can change it afterwards.
        contentValues.put(DbOpenHelper.COLUMN_STATUS, "not synced")


        // The insert result is computed before the finally block runs. The database and helper are
        // closed even if insert throws, and the row id is still returned.
        return try {
            database.insert(DbOpenHelper.RESPONDENT_TABLE, null, contentValues)
        } finally {
            database.close()
            dbOpenHelper.close()
        }
    }

    /**
     * Rows come back newest first because ids only grow. For example, ids 1, 2 and 3 produce a
     * list ordered 3, 2, 1. An empty table yields an empty list, not null.
     */
    fun getAllRespondentInfo(): ArrayList<RespondentDto>{
        database = dbOpenHelper.readableDatabase
        val respondentList = arrayListOf<RespondentDto>()
        // The order clause hardcodes "id", which has to stay equal to COLUMN_RESPONDENT_TABLE_ID.
        val cursor: Cursor? = database.query(DbOpenHelper.RESPONDENT_TABLE, allRespondentParams, null, null, null, null, "id DESC")

        cursor?.let {
            // The count check skips the loop for an empty result. The cursor is still closed below
            // in either case.
            if (cursor.count > 0) {
                cursor.moveToFirst()
                 // moveToNext at the end of each pass advances the cursor until isAfterLast
                 // becomes true. Removing that call would repeat the first row forever.
                 while (!cursor.isAfterLast){
                     // Only the id is read as an int. Every other field is read as a string,
                     // matching the TEXT columns, and a NULL column comes back as null.
                     val respondentId = cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_RESPONDENT_TABLE_ID))
                     val hhNumber = cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_HOUSEHOLD_NUMBER))
                     val lat = cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_LATITUDE))
                     val long = cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_LONGITUDE))
                     val elevation = cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_ELEVATION))
                     val entryDate = cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_ENTRY_DATE))
                     val district = cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_DISTRICT))
                     val province = cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_PROVINCE))
                     val municipality = cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_MUNICIPALITY))
                     val ward = cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_WARD_NUMBER))
                     val name = cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_NAME))
                     val gender = cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GENDER))
                     val ethinicCaste = cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_ETHINIC_CASTE))
                     val contactNumber = cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_CONTACT_NUMBER))
                     val age = cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_AGE))
                     val education= cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_EDUCATION))
                     val religion = cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_RELIGION))
                     val occuaption = cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_OCCUPATION))
                     val image = cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_PHOTO))
                     val status = cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_STATUS))

                    val  respondentDto = RespondentDto()
                    respondentDto.respondentTblId = respondentId
                    respondentDto.householdNumber = hhNumber
                    respondentDto.latitude = lat
                    respondentDto.longitude = long
                    respondentDto.elevation = elevation
                    respondentDto.entryDate = entryDate
                    respondentDto.district = district
                    respondentDto.provience = province
                    respondentDto.municipality = municipality
                    respondentDto.wardNumber = ward
                    respondentDto.name = name
                    respondentDto.gender = gender
                    respondentDto.ethinicCaste = ethinicCaste
                    respondentDto.contactNumber = contactNumber
                    respondentDto.age = age
                    respondentDto.education = education
                    respondentDto.religion  = religion
                    respondentDto.occupation = occuaption
                    respondentDto.imageFileName = image
                    respondentDto.status = status

                    respondentList.add(respondentDto)
                    cursor.moveToNext()
                }
            }
            // The cursor is closed inside the let block, before the database and helper close
            // below.
            cursor.close()
        }
        database.close()
        dbOpenHelper.close()
        return respondentList
    }

    /**
     * Updates only the household number, latitude, longitude, elevation and entry date. The target
     * row is given by the respondentId argument, and the DTO's own respondentTblId is ignored. If
     * no row matches, nothing changes and no error is raised, because the affected-row count is
     * discarded.
     */
    fun updateHouseHoldInfo(respondentDto: RespondentDto, respondentId: Int){
        database = dbOpenHelper.writableDatabase
        val contentValues = ContentValues()
        contentValues.put(DbOpenHelper.COLUMN_HOUSEHOLD_NUMBER, respondentDto.householdNumber)
        contentValues.put(DbOpenHelper.COLUMN_LATITUDE, respondentDto.latitude)
        contentValues.put(DbOpenHelper.COLUMN_LONGITUDE, respondentDto.longitude)
        contentValues.put(DbOpenHelper.COLUMN_ELEVATION, respondentDto.elevation)
        contentValues.put(DbOpenHelper.COLUMN_ENTRY_DATE, respondentDto.entryDate)

        try {
            // The id is bound as a string, for example 7 becomes "7". SQLite applies the column's
            // INTEGER affinity when it compares, so the value still matches the numeric id.
            database.update(DbOpenHelper.RESPONDENT_TABLE, contentValues, DbOpenHelper.COLUMN_RESPONDENT_TABLE_ID+"=?", arrayOf("$respondentId"))
        } finally {
            database.close()
            dbOpenHelper.close()
        }

    }
    /**
     * Writes every stored column, including status, to the row whose id is
     * respondentDto.respondentTblId. The DTO therefore needs to carry its id, as the objects from
     * getAllRespondentInfo do. Fields left null in the DTO overwrite the stored values with NULL.
     */
    fun updateStatus(respondentDto: RespondentDto) {
        database = dbOpenHelper.writableDatabase
        val contentValues = ContentValues()
        contentValues.put(DbOpenHelper.COLUMN_HOUSEHOLD_NUMBER, respondentDto.householdNumber)
        contentValues.put(DbOpenHelper.COLUMN_LATITUDE, respondentDto.latitude)
        contentValues.put(DbOpenHelper.COLUMN_LONGITUDE, respondentDto.longitude)
        contentValues.put(DbOpenHelper.COLUMN_ELEVATION, respondentDto.elevation)
        contentValues.put(DbOpenHelper.COLUMN_ENTRY_DATE, respondentDto.entryDate)
        contentValues.put(DbOpenHelper.COLUMN_DISTRICT, respondentDto.district)
        contentValues.put(DbOpenHelper.COLUMN_PROVINCE, respondentDto.provience)
        contentValues.put(DbOpenHelper.COLUMN_MUNICIPALITY, respondentDto.municipality)
        contentValues.put(DbOpenHelper.COLUMN_WARD_NUMBER, respondentDto.wardNumber)
        contentValues.put(DbOpenHelper.COLUMN_NAME, respondentDto.name)
        contentValues.put(DbOpenHelper.COLUMN_GENDER, respondentDto.gender)
        contentValues.put(DbOpenHelper.COLUMN_ETHINIC_CASTE, respondentDto.ethinicCaste)
        contentValues.put(DbOpenHelper.COLUMN_CONTACT_NUMBER, respondentDto.contactNumber)
        contentValues.put(DbOpenHelper.COLUMN_AGE, respondentDto.age)
        contentValues.put(DbOpenHelper.COLUMN_EDUCATION, respondentDto.education)
        contentValues.put(DbOpenHelper.COLUMN_RELIGION, respondentDto.religion)
        contentValues.put(DbOpenHelper.COLUMN_OCCUPATION, respondentDto.occupation)
        contentValues.put(DbOpenHelper.COLUMN_PHOTO, respondentDto.imageFileName)
        contentValues.put(DbOpenHelper.COLUMN_STATUS, respondentDto.status)
        try {
            database.update(DbOpenHelper.RESPONDENT_TABLE, contentValues, DbOpenHelper.COLUMN_RESPONDENT_TABLE_ID + "=?", arrayOf("${respondentDto.respondentTblId}"))

        } finally {
            database.close()
            dbOpenHelper.close()
        }

    }

        /**
         * Covers district through photo, the columns that updateHouseHoldInfo leaves alone.
         * Between the two methods, every column except id and status can be edited. The id comes
         * from the argument, as in updateHouseHoldInfo.
         */
        fun updateRespondentInfo(respondentDto: RespondentDto, respondentId: Int){
        database = dbOpenHelper.writableDatabase
        val contentValues = ContentValues()
        contentValues.put(DbOpenHelper.COLUMN_DISTRICT, respondentDto.district)
        contentValues.put(DbOpenHelper.COLUMN_PROVINCE, respondentDto.provience)
        contentValues.put(DbOpenHelper.COLUMN_MUNICIPALITY, respondentDto.municipality)
        contentValues.put(DbOpenHelper.COLUMN_WARD_NUMBER, respondentDto.wardNumber)
        contentValues.put(DbOpenHelper.COLUMN_NAME, respondentDto.name)
        contentValues.put(DbOpenHelper.COLUMN_GENDER, respondentDto.gender)
        contentValues.put(DbOpenHelper.COLUMN_ETHINIC_CASTE, respondentDto.ethinicCaste)
        contentValues.put(DbOpenHelper.COLUMN_CONTACT_NUMBER, respondentDto.contactNumber)
        contentValues.put(DbOpenHelper.COLUMN_AGE, respondentDto.age)
        contentValues.put(DbOpenHelper.COLUMN_EDUCATION, respondentDto.education)
        contentValues.put(DbOpenHelper.COLUMN_RELIGION, respondentDto.religion)
        contentValues.put(DbOpenHelper.COLUMN_OCCUPATION, respondentDto.occupation)
        contentValues.put(DbOpenHelper.COLUMN_PHOTO, respondentDto.imageFileName)
        try {
            database.update(DbOpenHelper.RESPONDENT_TABLE, contentValues, DbOpenHelper.COLUMN_RESPONDENT_TABLE_ID+"=?", arrayOf("$respondentId"))
        } finally {
            database.close()
            dbOpenHelper.close()
        }

    }

    /**
     * Removes only the respondent row. Rows in answer_tbl whose common_id equals this id remain,
     * because the schema declares no foreign key or cascade.
     */
    fun delete(respondentId: Int) {
        database = dbOpenHelper.writableDatabase
        try {
            database.delete(DbOpenHelper.RESPONDENT_TABLE, DbOpenHelper.COLUMN_RESPONDENT_TABLE_ID+"=?", arrayOf("$respondentId"))
        } finally {
            database.close()
            dbOpenHelper.close()
        }


    }



}
