/*
 * Drives a single pass through launch and, if a user is given, login, writing a numbered PNG of
 * each activity it reaches. After the launch screen, the main looper is run forward three seconds,
 * and the activity started by then is opened as the login screen. screenCount numbers the files in
 * the order they are taken.
 */
package com.cyrivex.tmssurvey

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.EditText
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The app's start on its host, Robolectric: opens the package's launch intent as a launcher does,
 * lets the app run, and saves each screen it reaches to target/screens/. With -Dtmssurvey.user and
 * -Dtmssurvey.password (and -Dtmssurvey.server.url pointing at a server) it also logs in.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    /**
     * Prefix of each saved file name, counting from 1 within the run.
     */
    private var screenCount = 0

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        save(open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!))
        // Advances the main looper by three seconds, so work the launch screen posted with a delay
        // runs before the next started activity is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        val login = open<Activity>(nextStartedActivity()!!)
        save(login)
        // Without tmssurvey.user the run ends after the login screenshot.
        val user = System.getProperty("tmssurvey.user") ?: return
        login.findViewById<EditText>(R.id.etUsername).setText(user)
        // A missing password property sets null, which the field shows as empty.
        login.findViewById<EditText>(R.id.etPassword).setText(System.getProperty("tmssurvey.password"))
        login.findViewById<TextView>(R.id.btnLogin).performClick()
        var next: android.content.Intent? = null
        // Stops once the login screen starts another activity or finishes. Which of the two
        // happened is not asserted.
        waitUntil { next = nextStartedActivity(); next != null || login.isFinishing }
        // Saves the started activity if there is one, otherwise the login screen as it stands.
        save(next?.let { open<Activity>(it) } ?: login)
    }

    private fun save(activity: Activity) {
        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size. The w360dp-h640dp-xhdpi qualifier gives
        // a 720 by 1280 pixel screen.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // For example, the second save of an activity class named X is written to
        // target/screens/2-X.png, relative to the working directory.
        val file = File("target/screens/${++screenCount}-${activity.javaClass.simpleName}.png")
        // mkdirs creates target/screens on first use and changes nothing when it already exists.
        file.parentFile!!.mkdirs()
        // PNG is lossless, so the quality value of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $file")
    }
}
