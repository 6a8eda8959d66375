/*
 * Shows the splash layout for 3000 ms, then opens LoginActivity when the stored access token is
 * null or empty and MainActivity otherwise.
 */
package com.cyrivex.tmssurvey.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.cyrivex.tmssurvey.R
import com.cyrivex.tmssurvey.storage.PrefManager

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        Handler().postDelayed({
            val prefManager = PrefManager(this@SplashActivity)
            if (prefManager.getAccessToken().isNullOrEmpty()) {
                startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
            } else {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            }
            // Finishing the splash keeps Back on the next screen from returning to it.
            finish()
        }, 3000)
    }
}
