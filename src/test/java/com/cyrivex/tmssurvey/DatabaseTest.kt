/*
 * Exercises the two DAOs against the Robolectric application's database. Respondent rows are
 * inserted, listed, given a status and deleted, and answer rows are filtered by respondent. Each
 * test expects its tables to start empty, which the per-test application gives.
 */
package com.cyrivex.tmssurvey

import com.cyrivex.tmssurvey.database.AnswerDao
import com.cyrivex.tmssurvey.database.RespondentDao
import com.cyrivex.tmssurvey.models.AnswerDto
import com.cyrivex.tmssurvey.models.RespondentDto

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * householdNumber is built from the name, so "X" gives "HH-X" and a later check can tell which
     * row it read.
     */
    private fun respondent(name: String) = RespondentDto().apply { this.name = name; householdNumber = "HH-$name" }

    @Test
    fun respondentRowsStartUnsyncedComeNewestFirstAndTakeStatusAndDelete() {
        val dao = RespondentDao(context)
        // The insert returns the new row id as a Long. toInt lets it be compared with
        // respondentTblId.
        val first = dao.insertIntoRespondent(respondent("Ram")).toInt()
        val second = dao.insertIntoRespondent(respondent("Sita")).toInt()

        val rows = dao.getAllRespondentInfo()
        // The later insert comes back first, so rows are listed newest first.
        assertEquals(listOf("Sita", "Ram"), rows.map { it.name })
        // New rows carry the status "not synced" without the test setting it.
        assertEquals(listOf("not synced", "not synced"), rows.map { it.status })

        // rows[1] is the first inserted row, and updateStatus writes its changed status back.
        dao.updateStatus(rows[1].apply { status = "synced" })
        assertEquals(listOf("not synced", "synced"), dao.getAllRespondentInfo().map { it.status })
        // Changing the status leaves other columns, such as householdNumber, as they were.
        assertEquals("HH-Ram", dao.getAllRespondentInfo()[1].householdNumber)

        // Deleting by the id that insert returned removes the second row and leaves only the
        // first.
        dao.delete(second)
        assertEquals(listOf(first), dao.getAllRespondentInfo().map { it.respondentTblId })
    }

    @Test
    fun answersAreReadBackPerRespondentOnly() {
        val dao = AnswerDao(context)
        // Respondent 1 gets two answers with respondent 2's answer between them, so the filter has
        // to skip a row in the middle.
        for ((respondentId, text) in listOf(1 to "one", 2 to "two", 1 to "three")) {
            dao.insertIntoAnswer(AnswerDto().apply {
                this.respondentId = respondentId
                questionnaireId = 1
                principalQuestionId = 27
                questionId = 5
                answerOptionId = 9
                respondentAnswer = text
            })
        }
        val answers = dao.getAllAnswerInfoByRespondent(1)
        // Within a respondent, answers come back in insertion order.
        assertEquals(listOf("one", "three"), answers.map { it.respondentAnswer })
        assertEquals(listOf(1, 1), answers.map { it.respondentId })
        assertEquals(listOf(9, 9), answers.map { it.answerOptionId })
    }
}
