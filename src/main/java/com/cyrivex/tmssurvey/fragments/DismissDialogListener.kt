/*
 * Stateless shared button handler that just closes the dialog it belongs to.
 */
package com.cyrivex.tmssurvey.fragments

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
