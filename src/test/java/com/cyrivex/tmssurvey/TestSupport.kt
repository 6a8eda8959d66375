package com.cyrivex.tmssurvey

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import org.json.JSONArray
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.io.File
import java.net.URL

/**
 * Creates, starts and resumes the activity an intent names, as the system does for startActivity.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> open(intent: Intent): T {
    val activityClass = Class.forName(intent.component!!.className) as Class<T>
    val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
    idle()
    return activity
}

/** The intent of the activity the app started last, or null when it started none. */
fun nextStartedActivity(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The location permissions MainActivity needs, granted as a user does in settings. */
fun grantLocation() = shadowOf(RuntimeEnvironment.getApplication())
    .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

fun snackbarText(activity: Activity): String? =
    activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

/** This view and every view under it, in layout order. */
fun View.tree(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).tree() } else emptyList()

inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()

/** Runs the block with no active network, then brings the network back. */
fun offline(block: () -> Unit) {
    val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val online = manager.activeNetworkInfo
    shadowOf(manager).setActiveNetworkInfo(null)
    block()
    shadowOf(manager).setActiveNetworkInfo(online)
}

/** Runs the main looper until background work (AsyncTasks, HTTP calls) has brought the condition about. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        idle()
    }
}

/**
 * The stand-in survey server of stubs/, started once per test JVM on a free local port; the app's
 * server setting points at it.
 */
object StubServer {
    val url: String by lazy {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "stubs/SurveyServer.java", "0", "target/stub-received.jsonl")
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        process.inputStream.bufferedReader().readLine().substringAfter("listening on ").trim()
    }

    fun use() = System.setProperty("tmssurvey.server.url", url)

    fun received() = JSONArray(URL("$url/received").readText())
}
