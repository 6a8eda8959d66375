/*
 * Sends a JSON login body to the token endpoint on an AsyncTask and hands back whatever text
 * results. onResponseStarted runs on the UI thread before the request. doInBackground returns the
 * raw success body, the raw error body, or a "Login error:" message. That string goes to
 * onResponseComplete on the UI thread, so the callback must tell the three cases apart by content
 * alone.
 */
package com.cyrivex.tmssurvey.controllers

import android.os.AsyncTask

import com.cyrivex.tmssurvey.protocols.OnResponseCallback

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class LoginController(private val onLoginCallback: OnResponseCallback) : AsyncTask<String, Void, String>() {

    override fun onPreExecute() {
        this.onLoginCallback.onResponseStarted()
    }

    override fun doInBackground(vararg params: String?): String {
        try {
            val url = URL("${ServerConfig.baseUrl}/oauth/token")
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.addRequestProperty("Content-Type", "application/json")
            connection.addRequestProperty("Accept", "application/json")

            // params[0] must be the non-null JSON body.
            val outputStream = DataOutputStream(connection.outputStream)
            // The body is written as UTF-8 encoded bytes.
            outputStream.write(params[0]!!.toByteArray(Charsets.UTF_8))
            outputStream.flush()
            outputStream.close()

            connection.connect()

            val responseCode = connection.responseCode
            // Success and error bodies are returned the same way; only the stream they are read
            // from differs.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val reader = BufferedReader(InputStreamReader(connection.inputStream))
                val builder = StringBuilder()
                var inputStreamLine: String?
                do {inputStreamLine = reader.readLine(); if (inputStreamLine != null) {builder.append(inputStreamLine)}} while (inputStreamLine != null)
                return builder.toString()
            } else {
                // If the server sends no error body, errorStream is null and the reader
                // constructor throws. The catch below then turns this into the error message.
                val reader = BufferedReader(InputStreamReader(connection.errorStream))
                val builder = StringBuilder()
                var errorStreamLine: String?
                do {errorStreamLine = reader.readLine(); if (errorStreamLine != null) {builder.append(errorStreamLine)}} while (errorStreamLine != null)
                return builder.toString()
            }

        } catch (e: Exception) {
            return "Login error: ${e.localizedMessage}"
        }

    }

    override fun onPostExecute(result: String) {
        this.onLoginCallback.onResponseComplete(result)
    }
}
