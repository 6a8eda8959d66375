/*
 * Posts a JSON answer body to the server's answers endpoint on an AsyncTask and reports start,
 * success and failure to an OnAnswerPostListener. onPreExecute calls onStarted on the UI thread
 * before the request. doInBackground writes params[0] as the body and reads the response or error
 * stream into one string for the log. It then calls onComplete or onError directly from the
 * background thread. Nothing is returned to onPostExecute, so the listener is the only way the
 * outcome is reported.
 */
package com.cyrivex.tmssurvey.controllers

import android.content.Context
import android.os.AsyncTask

import com.cyrivex.tmssurvey.protocols.OnAnswerPostListener
import com.cyrivex.tmssurvey.utils.log

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class AnswerPostController(private val context: Context,
                           private val accessToken: String,
                           private val imageFileName: String?,
                           private val onAnswerPostListener: OnAnswerPostListener) : AsyncTask<String, Void, Void>() {

    override fun onPreExecute() {
        this.onAnswerPostListener.onStarted()
    }

    override fun doInBackground(vararg params: String?): Void? {
        try {
            // The access token travels as a query parameter, not a header.
            val targetUrl = URL("${ServerConfig.baseUrl}/api/v1/answers?access_token=$accessToken")
            val conn = targetUrl.openConnection() as HttpURLConnection
            conn.setRequestProperty("Accept", "application/json")
            conn.setRequestProperty("Content-Type", "application/json")
            conn.requestMethod = "POST"
            conn.doOutput = true

            // execute must be called with the JSON body as its first, non-null argument.
            val dos = DataOutputStream(conn.outputStream)
            // The body is sent as UTF-8 bytes.
            dos.write(params[0]!!.toByteArray(Charsets.UTF_8))
            dos.flush()
            dos.close()

            conn.connect()
            val responseCode = conn.responseCode

            // Only 200 counts as success; any other code, including other 2xx codes such as 201,
            // goes to onError.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val inputStream = BufferedReader(InputStreamReader(conn.inputStream))
                val builder = StringBuilder()
                var inputStreamLine: String?
                do { inputStreamLine = inputStream.readLine(); if (inputStreamLine != null) { builder.append(inputStreamLine) } } while (inputStreamLine != null)
                log(this.javaClass, "success response: $builder")

                this.onAnswerPostListener.onComplete("Sync Complete")

            } else {
                // errorStream can be null when the server sends no body; an empty stream is read then.
                val errorStream = BufferedReader(InputStreamReader(conn.errorStream ?: "".byteInputStream()))
                val builder = StringBuilder()
                var errorStreamLine: String?
                do { errorStreamLine = errorStream.readLine(); if (errorStreamLine != null) { builder.append(errorStreamLine) } } while (errorStreamLine != null)
                log(this.javaClass, "error response: $builder")

                // The listener gets a fixed message; the server's error body reaches only the log.
                this.onAnswerPostListener.onError("Error occured")

            }
        } catch (e: IOException) {
            log(this.javaClass, "request failed: $e")
            this.onAnswerPostListener.onError("Error occured")
        }
        // An I/O exception thrown above is caught and reported through onError.
        return null
    }
}
