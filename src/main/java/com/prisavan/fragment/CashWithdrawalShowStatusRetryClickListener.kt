/*
 * Holds the values of a cash withdrawal result and, on click, hands them to the fragment's
 * requestPermission together with its current AadharNoW and BankName, passing "1" as the last
 * argument.
 */
package com.prisavan.fragment

import android.view.View
import com.itextpdf.text.DocumentException
import java.io.FileNotFoundException

internal class CashWithdrawalShowStatusRetryClickListener(
    private val fragment: CashWithdrawalFragment,
    private val status: Int,
    private val retailerID: String,
    private val datetimeStr: String,
    private val trnsid: String,
    private val balance: String,
    private val amountw: String
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Only a status of 1 leads to the call; any other status makes the click do nothing.
        if (status == 1) {
            try {
                fragment.requestPermission(
                    retailerID, datetimeStr,
                    fragment.AadharNoW, fragment.BankName,
                    trnsid, balance, amountw, "1"
                )
            } catch (fileNotFoundException: FileNotFoundException) {
                fileNotFoundException.printStackTrace()
            } catch (documentException: DocumentException) {
                documentException.printStackTrace()
            }
        }
    }
}
