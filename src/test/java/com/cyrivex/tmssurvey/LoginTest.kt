/*
 * Drives LoginActivity through its form. Empty fields must stop at field errors with nothing sent.
 * A known user against StubServer must store the session in PrefManager and open MainActivity.
 * Being offline or giving a wrong password must keep the user on the login screen with nothing
 * stored. StubServer.use() is called before the login screen opens in the tests that reach a
 * server.
 */
package com.cyrivex.tmssurvey

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.cyrivex.tmssurvey.activities.LoginActivity
import com.cyrivex.tmssurvey.activities.MainActivity
import com.cyrivex.tmssurvey.storage.PrefManager
import com.google.android.material.textfield.TextInputLayout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun openLogin(): AppCompatActivity = open(Intent(app, LoginActivity::class.java))

    /**
     * Fills both fields and taps login, then calls idle() before any assertion reads the screen.
     */
    private fun login(activity: AppCompatActivity, username: String, password: String) {
        activity.findViewById<EditText>(R.id.etUsername).setText(username)
        activity.findViewById<EditText>(R.id.etPassword).setText(password)
        activity.findViewById<TextView>(R.id.btnLogin).performClick()
        idle()
    }

    /**
     * Gives null when the TextInputLayout shows no error, which is how a cleared error is checked.
     */
    private fun error(activity: AppCompatActivity, id: Int) = activity.findViewById<TextInputLayout>(id).error?.toString()

    @Test
    fun emptyFieldsShowTheirErrorsAndSendNothing() {
        val login = openLogin()
        // An empty username fails on the username even when a password is given.
        login(login, "", "asha-pass")
        assertEquals("Username must not be empty.", error(login, R.id.tilUsername))

        login(login, "asha@example.org", "")
        // Once the username is filled, the error from the first attempt is cleared.
        assertNull(error(login, R.id.tilUsername))
        assertEquals("Password must not be empty.", error(login, R.id.tilPassword))

        // A login request would have opened the "Logging in..." progress dialog.
        assertNull(login.supportFragmentManager.findFragmentByTag("CustomProgressDialog"))
        // A null token shows no session was saved.
        assertNull(PrefManager(app).getAccessToken())
        // No other activity was started either.
        assertNull(nextStartedActivity())
    }

    @Test
    fun knownUserLogsInStoresTheSessionAndOpensTheSurveyList() {
        StubServer.use()
        val login = openLogin()
        login(login, "asha@example.org", "asha-pass")
        var next: Intent? = null
        // The result arrives after the click returns, so the test waits for the next started
        // activity instead of asserting at once.
        waitUntil { next = nextStartedActivity(); next != null }

        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        // The login screen finishes itself, so it does not stay under MainActivity.
        assertTrue(login.isFinishing)
        val prefs = PrefManager(app)
        // Only the token's presence is checked. The name, id and role are compared with fixed
        // values for this user.
        assertFalse(prefs.getAccessToken().isNullOrEmpty())
        assertEquals("Asha Gurung", prefs.getFullName())
        assertEquals(101, prefs.getUserId())
        assertEquals("enumerator", prefs.getRole())
    }

    @Test
    fun offlineOrWrongPasswordKeepsTheUserOnTheLoginScreen() {
        StubServer.use()
        val login = openLogin()
        // Inside offline, the attempt ends at a dialog reporting no connection, and its positive
        // button is tapped before leaving offline.
        offline {
            login(login, "asha@example.org", "asha-pass")
            val dialog = latestDialog()
            assertEquals("No internet connection", dialog.message())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Back online, the wrong password gets as far as the failure snackbar.
        login(login, "asha@example.org", "wrong-pass")
        // The failure shows up after the click returns, so the test waits for the snackbar.
        waitUntil { snackbarText(login) != null }

        assertEquals("User login failed.", snackbarText(login))
        // The progress dialog is gone again once the failure is shown.
        assertNull(login.supportFragmentManager.findFragmentByTag("CustomProgressDialog"))
        assertNull(PrefManager(app).getAccessToken())
        // The screen stays open and starts nothing, unlike a successful login.
        assertFalse(login.isFinishing)
        assertNull(nextStartedActivity())
    }
}
