package com.fennotro.money_transfer.aeps.instant_pay.data;

import java.io.Serializable;

/**
 * One row of a mini statement: its type ("CR" or "DR"), amount and narration.
 */
public class MiniStatementDetails implements Serializable {
    private String txnType;
    /**
     * The amount stays text as received. Nothing here parses it or gives it a sign by txnType.
     */
    private String amount;
    private String narration;

    public MiniStatementDetails(String txnType, String amount, String narration) {
        this.txnType = txnType;
        this.amount = amount;
        this.narration = narration;
    }

    public String getTxnType() {
        return txnType;
    }

    public String getAmount() {
        return amount;
    }

    public String getNarration() {
        return narration;
    }
}
