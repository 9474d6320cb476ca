/*
 * Single shared instance that dismisses the reporting dialog, whichever button was pressed.
 */
package com.prisavan.fragment

import android.content.DialogInterface

internal object CashWithdrawalSettingsDialogClickListener: DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
