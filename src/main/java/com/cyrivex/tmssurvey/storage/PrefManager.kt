/*
 * Wraps a private SharedPreferences file named USER_DETAIL that holds the signed-in user's access
 * token, full name, numeric id, role and an enumerators string. Each setter opens its own editor
 * and calls apply. The value is visible to getters at once, while the disk write happens in the
 * background.
 */
package com.cyrivex.tmssurvey.storage

import android.content.Context

class PrefManager(context: Context) {


    private val pref = context.getSharedPreferences("USER_DETAIL", Context.MODE_PRIVATE)

    private val keyAccessToken = "KEY_ACCESS_TOKEN"
    private val keyFullName = "KEY_FULL_NAME"
    private val keyUserId = "KEY_USER_ID"
    private val keyUserRole = "KEY_USER_ROLE"
    private val keyEnumerators = "KEY_ENUMERATORS"

    fun getAccessToken(): String? = pref.getString(keyAccessToken,null)

    fun setAccessToken(accessToken: String?){
        val editor = pref.edit()
        editor.putString(keyAccessToken, accessToken).apply()
    }

    fun getFullName() : String? = pref.getString(keyFullName, null)

    fun setFullName(fullName: String?){
        val editor = pref.edit()
        editor.putString(keyFullName, fullName).apply()
    }

    /**
     * Returns 0 when no id has been stored.
     */
    fun getUserId() : Int = pref.getInt(keyUserId, 0)

    fun setUserId(id: Int){
        val editor = pref.edit()
        editor.putInt(keyUserId, id).apply()
    }

    fun getRole() : String? = pref.getString(keyUserRole, null)

    fun setRole(role: String?){
        val editor = pref.edit()
        editor.putString(keyUserRole, role).apply()
    }

    /**
     * Stored as one opaque string, and callers do any parsing.
     */
    fun getEnumerators() : String? = pref.getString(keyEnumerators, null)

    fun setEnumerators(enumerators: String?){
        val editor = pref.edit()
        editor.putString(keyEnumerators, enumerators).apply()
    }

}
