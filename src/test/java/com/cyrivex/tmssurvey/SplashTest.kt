/*
 * Starts the app's launcher activity and checks the splash delay in main-looper time. Nothing has
 * started after 2900 ms. At 3000 ms the splash finishes and starts the next screen. That screen is
 * LoginActivity when no access token is stored, and MainActivity once PrefManager holds one.
 */
package com.cyrivex.tmssurvey

import android.app.Activity

import com.cyrivex.tmssurvey.activities.LoginActivity
import com.cyrivex.tmssurvey.activities.MainActivity
import com.cyrivex.tmssurvey.storage.PrefManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun launchAndWait(): Activity {
        val splash = open<Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // After 2900 ms nothing has started. The next 100 ms brings the total to 3000 ms, by which
        // point the splash has finished and started the next activity.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS)
        assertNull(nextStartedActivity())
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertTrue(splash.isFinishing)
        return open(nextStartedActivity()!!)
    }

    @Test
    fun withoutTokenTheSplashOpensLoginAfterThreeSeconds() {
        assertEquals(LoginActivity::class.java, launchAndWait().javaClass)
    }

    @Test
    fun withStoredTokenTheSplashOpensTheSurveyList() {
        PrefManager(app).setAccessToken("token")
        // MainActivity registers for location updates, so permission is granted before the splash
        // hands over to it.
        grantLocation()
        assertEquals(MainActivity::class.java, launchAndWait().javaClass)
    }
}
