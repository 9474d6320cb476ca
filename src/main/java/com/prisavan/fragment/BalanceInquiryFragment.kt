package com.prisavan.fragment

import org.json.JSONObject

/**
 * The Balance Inquiry tab of AEPSPayment: the cash withdrawal form without the amount, checked
 * against the bank's "balance" service; a success shows the account's balance.
 */
open class BalanceInquiryFragment(
    MerchantID: String = "",
    retailerIDD: String = "",
    token: String = ""
) : CashWithdrawalFragment(MerchantID, retailerIDD, token) {

    override val serviceName: String = "balance"
    override val productId: String = "159"
    override val asksAmount: Boolean = false
    override val title: String = "Balance Inquiry"

    override fun successText(detail: JSONObject): String {
        return "Available Balance : ₹" + detail.getString("Balance")
    }
}
