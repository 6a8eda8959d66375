/*
 * Tests MainActivity's survey list against rows written directly through RespondentDao and
 * AnswerDao. It checks the list's order and text, the Sync button's state, the empty-list message,
 * and location listening that follows pause and resume. Sync tests obtain a token from
 * StubServer's /oauth/token endpoint, tap Sync, wait for the snackbar, and then check the JSON the
 * server received and the respondent's stored status. Failure cases cover a closed port, an
 * unissued token and no connection.
 */
package com.cyrivex.tmssurvey

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.cyrivex.tmssurvey.activities.MainActivity
import com.cyrivex.tmssurvey.activities.RespondentDetailActivity
import com.cyrivex.tmssurvey.database.AnswerDao
import com.cyrivex.tmssurvey.database.RespondentDao
import com.cyrivex.tmssurvey.models.AnswerDto
import com.cyrivex.tmssurvey.models.RespondentDto
import com.cyrivex.tmssurvey.storage.PrefManager

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SurveyListTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // MainActivity registers itself for location updates, so every test grants the permission
        // before the list opens.
        grantLocation()
    }

    /** A saved survey: the respondent row, and answers unless [answers] is empty. */
    private fun survey(name: String, vararg answers: String): Int {
        val id = RespondentDao(app).insertIntoRespondent(RespondentDto().apply {
            this.name = name; householdNumber = "HH-$name"; entryDate = "2024-03-01"
            provience = "Bagmati"; district = "Kathmandu"; municipality = "Budhanilkantha"; wardNumber = "5"
            gender = "Female"; age = "34"
        }).toInt()
        answers.forEachIndexed { index, text ->
            AnswerDao(app).insertIntoAnswer(AnswerDto().apply {
                // Answers go under questionnaire 1 and principal question 27, with question ids
                // 60, 61, and so on in argument order.
                respondentId = id; questionnaireId = 1; principalQuestionId = 27; questionId = 60 + index
                questionCategoryId = 3; respondentAnswer = text
            })
        }
        return id
    }

    private fun openList(): AppCompatActivity = open(Intent(app, MainActivity::class.java))

    /**
     * findViewHolderForAdapterPosition only returns rows that have been laid out. The !! fails for
     * any position without a holder.
     */
    private fun rows(main: AppCompatActivity) = main.findViewById<RecyclerView>(R.id.rvSurveys).let { list ->
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** A token the stand-in issued, as LoginActivity stores it after a login. */
    private fun storeIssuedToken() {
        // POSTs a password grant as JSON. The access_token field of the reply is then saved
        // through PrefManager.
        val connection = URL("${StubServer.url}/oauth/token").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use {
            it.write("""{"grant_type":"password","email":"asha@example.org","password":"asha-pass"}""".toByteArray())
        }
        PrefManager(app).setAccessToken(JSONObject(connection.inputStream.reader().readText()).getString("access_token"))
    }

    @Test
    fun savedSurveysAreListedNewestFirstAndStartNewSurveyOpensTheRespondentForm() {
        val older = survey("Ram", "yes")
        survey("Hari")
        survey("Sita", "no", "sometimes")
        // The oldest survey is read back by respondentTblId and its status set to "synced", so its
        // button shows the synced state.
        RespondentDao(app).updateStatus(RespondentDao(app).getAllRespondentInfo().first { it.respondentTblId == older }
            .apply { status = "synced" })
        val main = openList()

        val rows = rows(main)
        // The respondent saved without answers is not listed. The other two appear newest first,
        // numbered from 1.
        assertEquals(listOf("1", "2"), rows.map { text(it, R.id.tvSno) })
        assertEquals(listOf("Name: Sita", "Name: Ram"), rows.map { text(it, R.id.tvName) })
        // The address joins province, district and municipality with commas and adds the ward
        // after a hyphen.
        assertEquals("Address: Bagmati, Kathmandu, Budhanilkantha-5", text(rows[0], R.id.tvAddress))
        assertEquals("2024-03-01", text(rows[0], R.id.tvDate))
        // A synced row shows "Synced" and a disabled button. An unsynced row shows "Sync" and an
        // enabled one.
        assertEquals(listOf("Sync", "Synced"), rows.map { text(it, R.id.btnSync) })
        assertEquals(listOf(true, false), rows.map { it.findViewById<Button>(R.id.btnSync).isEnabled })
        assertEquals(View.GONE, main.findViewById<View>(R.id.tvNoSurveyMessage).visibility)

        main.findViewById<Button>(R.id.btnStartNewSurvey).performClick()
        assertEquals(RespondentDetailActivity::class.java.name, nextStartedActivity()!!.component!!.className)
    }

    @Test
    fun withoutSavedSurveysTheMessageShowsInsteadOfTheList() {
        val main = openList()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvNoSurveyMessage).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.rvSurveys).visibility)
    }

    @Test
    fun syncSendsTheSurveyWithItsAnswersAndMarksItSynced() {
        StubServer.use()
        storeIssuedToken()
        survey("Gita", "twice a week", "स्वास्थ्य चौकी")
        val main = openList()
        // The server's request count is taken before the tap, so only the request this sync sends
        // is checked.
        val before = StubServer.received().length()

        rows(main)[0].findViewById<Button>(R.id.btnSync).performClick()
        // The sync result arrives later, so the test waits until a snackbar is showing.
        waitUntil { snackbarText(main) != null }

        assertEquals("Synced Successfully.", snackbarText(main))
        // After a sync, the progress dialog fragment is gone.
        assertNull(main.supportFragmentManager.findFragmentByTag("CustomProgressDialog"))
        val received = StubServer.received()
        assertEquals(before + 1, received.length())
        val sent = received.getJSONObject(before)
        val respondent = sent.getJSONObject("respondent")
        // Respondent fields arrive as strings and questionnaire_id as a number.
        assertEquals(listOf("HH-Gita", "Gita", "Kathmandu", "5", "34"),
            listOf("household_number", "name", "district", "ward_number", "age").map { respondent.getString(it) })
        assertEquals(1, respondent.getInt("questionnaire_id"))
        val answers = sent.getJSONArray("answers")
        // Answers are sent in insert order, with question ids 60 and 61, and the non-Latin text
        // arrives unchanged.
        assertEquals(listOf("twice a week", "स्वास्थ्य चौकी"), (0 until answers.length()).map { answers.getJSONObject(it).getString("respondent_answer") })
        assertEquals(listOf(60, 61), (0 until answers.length()).map { answers.getJSONObject(it).getInt("question_id") })

        // A successful sync stores "synced" and turns the row's button into a disabled "Synced".
        assertEquals("synced", RespondentDao(app).getAllRespondentInfo()[0].status)
        val button = rows(main)[0].findViewById<Button>(R.id.btnSync)
        assertEquals("Synced", button.text.toString())
        assertFalse(button.isEnabled)
    }

    @Test
    fun theListListensForLocationOnlyWhileItIsOnScreen() {
        val list = Robolectric.buildActivity(MainActivity::class.java).setup()
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // The activity itself is the only location listener while resumed. Pausing removes it and
        // resuming adds it back.
        assertEquals(listOf(list.get()), locations.locationUpdateListeners)
        list.pause()
        assertTrue(locations.locationUpdateListeners.isEmpty())
        list.resume()
        assertEquals(listOf(list.get()), locations.locationUpdateListeners)
    }

    @Test
    fun syncWithNoServerAnsweringFailsAndLeavesTheSurveyUnsynced() {
        // Binding port 0 gets a free port, which is closed at once so that nothing listens on it.
        val closedPort = ServerSocket(0).use { it.localPort }
        // The system property points the app's server address at the closed port.
        System.setProperty("tmssurvey.server.url", "http://localhost:$closedPort")
        survey("Maya", "daily")
        val main = openList()

        rows(main)[0].findViewById<Button>(R.id.btnSync).performClick()
        waitUntil { snackbarText(main) != null }

        // Failure shows "Synced failed." and the respondent stays "not synced".
        assertEquals("Synced failed.", snackbarText(main))
        assertEquals("not synced", RespondentDao(app).getAllRespondentInfo()[0].status)
    }

    @Test
    fun syncOfflineOrRefusedLeavesTheSurveyUnsynced() {
        StubServer.use()
        // A token the server never issued, so the sync is refused.
        PrefManager(app).setAccessToken("a-token-the-server-never-issued")
        survey("Maya", "daily")
        val main = openList()
        val before = StubServer.received().length()

        offline {
            // While offline, Sync shows a "No internet connection" dialog instead of sending
            // anything.
            rows(main)[0].findViewById<Button>(R.id.btnSync).performClick()
            idle()
            val dialog = latestDialog()
            assertEquals("No internet connection", dialog.message())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Back online, the refused sync fails. The server's request count stays unchanged, and the
        // row keeps an enabled "Sync" button.
        rows(main)[0].findViewById<Button>(R.id.btnSync).performClick()
        waitUntil { snackbarText(main) != null }

        assertEquals("Synced failed.", snackbarText(main))
        assertNull(main.supportFragmentManager.findFragmentByTag("CustomProgressDialog"))
        assertEquals(before, StubServer.received().length())
        assertEquals("not synced", RespondentDao(app).getAllRespondentInfo()[0].status)
        val button = rows(main)[0].findViewById<Button>(R.id.btnSync)
        assertEquals("Sync", button.text.toString())
        assertTrue(button.isEnabled)
    }
}
