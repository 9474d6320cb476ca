/*
 * A click on the attached view dismisses the held AlertDialog, nothing more.
 */
package com.prisavan.fragment

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class CashWithdrawalShowStatusClickListener(val alert: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        alert.dismiss()
    }
}
