/*
 * Signs a user in with the username and password typed on screen, then loads that user's profile
 * and opens the main screen. A tap on the login button validates both fields, builds a
 * password-grant JSON body and hands it to the login controller. Its callback saves the access
 * token and, if still online, starts the user-detail request with it. The detail callback saves
 * name, id, role and the optional enumerators list through PrefManager, then starts MainActivity
 * and closes this screen. One progress dialog is opened from the login callback's start hook and
 * stays up into the detail request.
 */
package com.cyrivex.tmssurvey.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.controllers.LoginController
import com.cyrivex.tmssurvey.controllers.UserDetailController
import com.cyrivex.tmssurvey.protocols.OnResponseCallback
import com.cyrivex.tmssurvey.storage.PrefManager
import com.cyrivex.tmssurvey.utils.isInternetConnected
import com.cyrivex.tmssurvey.utils.log
import com.cyrivex.tmssurvey.widgets.CustomProgressDialog

import org.json.JSONObject

class LoginActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Set in showProgressDialog and dismissed only by the callbacks, so it stays null until a
     * login request has started.
     */
    private var customProgressDialog: CustomProgressDialog? = null

    /**
     * Expects a JSON object with an access_token string. A body that is not JSON or lacks that key
     * lands in the catch, which closes the dialog and shows a snackbar.
     */
    private val onLoginCallback = object : OnResponseCallback {
        override fun onResponseStarted() {
            showProgressDialog()
        }

        override fun onResponseComplete(response: String) {
            // The response carries the access token, so it is not written to the log
            log(this@LoginActivity.javaClass, "response received")
            try {
                val accessToken = JSONObject(response).getString("access_token")
                PrefManager(this@LoginActivity).setAccessToken(accessToken)
                // Connectivity is checked again here. When offline, the token stays saved but no
                // profile is fetched.
                if (isInternetConnected(this@LoginActivity)) {
                    // The token is read back from PrefManager right after being written, so the
                    // detail request uses the stored value.
                    UserDetailController(onUserDetailCallback).execute(PrefManager(this@LoginActivity).getAccessToken())
                } else {
                    AlertDialog.Builder(this@LoginActivity).setMessage("No internet connection").setCancelable(false)
                        .setPositiveButton("OK"){d,_->
                            d.dismiss()
                        }.create().show()
                }
            } catch (e: Exception) {
                customProgressDialog?.dismiss()
                log(this@LoginActivity.javaClass, "login error: ${e.localizedMessage}")
                Snackbar.make(findViewById<CoordinatorLayout>(R.id.clRoot), "User login failed.", Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    private val onUserDetailCallback = object : OnResponseCallback {
        // Left empty because the dialog opened for the login request is still showing.
        override fun onResponseStarted() {
        }

        override fun onResponseComplete(response: String) {
            // Closed before parsing, so the dialog goes away on success and on failure alike.
            customProgressDialog?.dismiss()
            log(this@LoginActivity.javaClass, "Response: $response")
            try {
                val jsonObjectResponse = JSONObject(response)
                // fullname, role and an int id are required. If one is missing or of the wrong
                // type, get throws, keys read before it may already be saved, and the user stays
                // on this screen.
                PrefManager(this@LoginActivity).setFullName(jsonObjectResponse.getString("fullname"))
                PrefManager(this@LoginActivity).setUserId(jsonObjectResponse.getInt("id"))
                PrefManager(this@LoginActivity).setRole(jsonObjectResponse.getString("role"))
                // enumerators is optional: when present, its array is stored as JSON text,
                // otherwise null is stored.
                PrefManager(this@LoginActivity).setEnumerators(if (jsonObjectResponse.has("enumerators")) jsonObjectResponse.getJSONArray("enumerators").toString() else null)
                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                // Finishing removes the login screen from the back stack, so Back from
                // MainActivity does not return here.
                finish()
            } catch (e: Exception) {
                log(this@LoginActivity.javaClass, "error: ${e.localizedMessage}")
                Snackbar.make(findViewById<CoordinatorLayout>(R.id.clRoot), "Something went wrong", Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        setupViews()
    }

    private fun setupViews() {
        findViewById<MaterialButton>(R.id.btnLogin).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // v is nullable; a null view or any other id matches no branch and does nothing.
        when (v?.id) {
            R.id.btnLogin -> {
                if (allFieldValid()) {
                    val username = findViewById<TextInputEditText>(R.id.etUsername).text.toString()
                    val password = findViewById<TextInputEditText>(R.id.etPassword).text.toString()
                    // With username "ann" and password "pw" this builds
                    // {"grant_type":"password","email":"ann","password":"pw"}. The username field
                    // is sent under the email key.
                    val jsonParam = JSONObject()
                    jsonParam.put("grant_type", "password")
                    jsonParam.put("email", username)
                    jsonParam.put("password", password)

                    if (isInternetConnected(this@LoginActivity)) {
                        LoginController(onLoginCallback).execute(jsonParam.toString())
                    } else {
                        AlertDialog.Builder(this@LoginActivity).setMessage("No internet connection").setCancelable(false)
                            .setPositiveButton("OK"){ d,_ ->
                                d.dismiss()
                            }.create().show()
                    }
                }
            }
        }
    }

    private fun showProgressDialog() {
        // Reuses a fragment already registered under this tag instead of always creating a new
        // one.
        customProgressDialog =
            supportFragmentManager.findFragmentByTag("CustomProgressDialog") as CustomProgressDialog?
        if (customProgressDialog == null) {
            customProgressDialog = CustomProgressDialog()
        }

        // Passes the text as a fragment argument under KEY_MESSAGE.
        customProgressDialog?.arguments = Bundle().apply {
            putString("KEY_MESSAGE", "Logging in...")
        }
        customProgressDialog?.show(supportFragmentManager, "CustomProgressDialog")
    }

    /**
     * Checks username, then password, and stops at the first empty one: that field gets an error
     * and focus, and false is returned. So while the username is blank, no password error shows.
     * Each field found filled has its error cleared. Whitespace-only text counts as filled, since
     * only isEmpty is tested.
     */
    private fun allFieldValid() : Boolean {
        if (findViewById<TextInputEditText>(R.id.etUsername).text.toString().isEmpty()) {
            findViewById<TextInputLayout>(R.id.tilUsername).apply {
                isErrorEnabled = true
                error = "Username must not be empty."
            }
            findViewById<TextInputEditText>(R.id.etUsername).requestFocus()
            return false
        } else {
            findViewById<TextInputLayout>(R.id.tilUsername).apply {
                isErrorEnabled = false
                error = null
            }
            findViewById<TextInputEditText>(R.id.etUsername).clearFocus()
        }
        if (findViewById<TextInputEditText>(R.id.etPassword).text.toString().isEmpty()) {
            findViewById<TextInputLayout>(R.id.tilPassword).apply {
                isErrorEnabled = true
                error = "Password must not be empty."
            }
            findViewById<TextInputEditText>(R.id.etPassword).requestFocus()
            return false
        } else {
            findViewById<TextInputLayout>(R.id.tilPassword).apply {
                isErrorEnabled = false
                error = null
            }
            findViewById<TextInputEditText>(R.id.etPassword).clearFocus()
        }
        return true
    }
}
