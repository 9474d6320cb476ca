/*
 * Click handler whose only effect is dismissing the AlertDialog it was built with.
 */
package com.prisavan.fragment

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class BalanceInquiryShowStatusSecondClickListener(val alert: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        alert.dismiss()
    }
}
