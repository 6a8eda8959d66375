/*
 * Builds the dialog's layout in code: a horizontal row holding a spinner and the message, padded
 * by 24dp converted to pixels.
 */
package com.cyrivex.tmssurvey.widgets

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A spinner with the message passed under "KEY_MESSAGE"; the caller dismisses it when its work
 * ends.
 */
class CustomProgressDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog cannot be dismissed by a back press or an outside tap.
        isCancelable = false
        // At density 2.0 the padding is 48 pixels.
        val padding = (24 * resources.displayMetrics.density).toInt()
        val content = LinearLayout(requireContext()).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context))
            addView(TextView(context).apply {
                setPadding(padding, 0, 0, 0)
                // With no arguments or no KEY_MESSAGE the text is empty.
                text = arguments?.getString("KEY_MESSAGE")
            })
        }
        return AlertDialog.Builder(requireContext()).setView(content).create()
    }
}
