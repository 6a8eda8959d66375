/*
 * Small helpers for logging, connectivity, view visibility and bottom-sheet state. The visibility
 * and sheet setters act only when their flag is true. A false flag leaves the current state
 * unchanged rather than reversing it.
 */
package com.cyrivex.tmssurvey.utils

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Debug log line tagged with the calling class's simple name.
 */
fun log(clazz: Class<*>, message: String) {
    Log.d(clazz.simpleName, message)
}

/**
 * True when the device has a network that is connected or connecting.
 */
fun isInternetConnected(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // A null active network gives false.
    return connectivityManager.activeNetworkInfo?.isConnectedOrConnecting == true
}

fun View.setVisible(visible: Boolean) {
    if (visible) visibility = View.VISIBLE
}

fun View.setGone(gone: Boolean) {
    if (gone) visibility = View.GONE
}

fun setExpanded(sheet: BottomSheetBehavior<View>, expand: Boolean) {
    // A false expand leaves the sheet in whatever state it already has.
    if (expand) sheet.state = BottomSheetBehavior.STATE_EXPANDED
}

/**
 * With a peek height of 0 a collapsed sheet is out of sight.
 */
fun setCollapsed(sheet: BottomSheetBehavior<View>, collapse: Boolean) {
    if (collapse) sheet.state = BottomSheetBehavior.STATE_COLLAPSED
}
