/*
 * On any click of the attached view, the held AlertDialog is dismissed.
 */
package com.prisavan.fragment

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class BalanceInquiryShowStatusClickListener(val alert : AlertDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        alert.dismiss()
    }
}
