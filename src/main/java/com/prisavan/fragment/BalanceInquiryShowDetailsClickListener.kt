/*
 * Closes the given AlertDialog as soon as the attached view is clicked.
 */
package com.prisavan.fragment

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class BalanceInquiryShowDetailsClickListener(val alert: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        alert.dismiss()
    }
}
