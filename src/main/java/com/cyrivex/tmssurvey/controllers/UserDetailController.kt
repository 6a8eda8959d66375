/*
 * Fetches the signed-in user's details with a GET request on an AsyncTask, passing the access
 * token from params[0] in the query string. onResponseStarted runs before the request. The success
 * body, the error body or a "User detail error:" message is returned from doInBackground and
 * delivered to onResponseComplete on the UI thread.
 */
package com.cyrivex.tmssurvey.controllers

import android.os.AsyncTask

import com.cyrivex.tmssurvey.protocols.OnResponseCallback

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class UserDetailController(private val onResponseCallback: OnResponseCallback) : AsyncTask<String, Void, String>() {

    override fun onPreExecute() {
        this.onResponseCallback.onResponseStarted()
    }

    override fun doInBackground(vararg params: String?): String {
        try {
            // A null params[0] is inserted into the URL as the text "null" rather than throwing.
            val url = URL("${ServerConfig.baseUrl}/api/v1/users/user_info?access_token=${params[0]}")
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.setRequestProperty("Accept","application/json")
            connection.connect()

            val responseCode = connection.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val reader = BufferedReader(InputStreamReader(connection.inputStream))
                val builder = StringBuilder()
                var inputStreamLine: String?
                do { inputStreamLine = reader.readLine(); if (inputStreamLine != null) { builder.append(inputStreamLine) } } while (inputStreamLine != null)
                return builder.toString()
            } else {
                val reader = BufferedReader(InputStreamReader(connection.errorStream))
                val builder = StringBuilder()
                var errorStreamLine: String?
                do { errorStreamLine = reader.readLine(); if (errorStreamLine != null) { builder.append(errorStreamLine) } } while (errorStreamLine != null)
                return builder.toString()
            }
        } catch (e: Exception) {
            return "User detail error: ${e.localizedMessage}"
        }
    }

    override fun onPostExecute(result: String) {
        this.onResponseCallback.onResponseComplete(result)
    }
}
