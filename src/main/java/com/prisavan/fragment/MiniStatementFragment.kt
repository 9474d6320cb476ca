package com.prisavan.fragment

import org.json.JSONObject

/**
 * The Mini Statement tab of AEPSPayment: a balance inquiry against the bank's "mini" service that
 * also lists the account's last transactions (ExtraDetails' "MiniStatement", newest first).
 */
class MiniStatementFragment(
    MerchantID: String = "",
    retailerIDD: String = "",
    token: String = ""
) : BalanceInquiryFragment(MerchantID, retailerIDD, token) {

    override val serviceName: String = "mini"
    override val productId: String = "161"
    override val title: String = "Mini Statement"

    override fun successText(detail: JSONObject): String {
        val text = StringBuilder(super.successText(detail))
        val rows = detail.getJSONArray("MiniStatement")
        for (i in 0 until rows.length()) {
            val row = rows.getJSONObject(i)
            text.append("\n").append(row.getString("Date")).append("  ").append(row.getString("Narration"))
                .append("  ").append(row.getString("Type")).append(" ₹").append(row.getString("Amount"))
        }
        return text.toString()
    }
}
