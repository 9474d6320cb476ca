/*
 * Click listener that closes the AlertDialog it was built with, whichever view was clicked.
 */
package com.prisavan.fragment

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class ShowDetailsDismissListener(private val alert: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        alert.dismiss()
    }
}
