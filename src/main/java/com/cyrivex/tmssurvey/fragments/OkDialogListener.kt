/*
 * Handler for the alert's OK button that only closes the dialog, leaving the page unchanged.
 */
package com.cyrivex.tmssurvey.fragments

import android.content.DialogInterface

object OkDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
