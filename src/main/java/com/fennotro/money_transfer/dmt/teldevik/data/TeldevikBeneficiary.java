/*
 * Holds one beneficiary's ID, bank ID and bank name, holder's name, account number, IFSC and
 * verification flag as read-only strings. TeldevikVerifyBeneficiary receives it through the
 * "Beneficiary" extra. It sends bene_id, bankid, accno, ifsc and name to the server and only
 * displays bankname.
 */
package com.fennotro.money_transfer.dmt.teldevik.data;

import java.io.Serializable;

/**
 * A Teldevik DMT beneficiary as listed for a sender; Serializable so it can travel as an Intent extra.
 */
public class TeldevikBeneficiary implements Serializable {
    private String bene_id;
    private String bankid;
    private String bankname;
    private String name;
    private String accno;
    private String ifsc;
    private String verified;

    /**
     * Arguments follow the field order. Each value is stored exactly as given, with no null check.
     */
    public TeldevikBeneficiary(String bene_id, String bankid, String bankname, String name, String accno, String ifsc, String verified) {
        this.bene_id = bene_id;
        this.bankid = bankid;
        this.bankname = bankname;
        this.name = name;
        this.accno = accno;
        this.ifsc = ifsc;
        this.verified = verified;
    }

    public String getBene_id() {
        return bene_id;
    }

    public String getBankid() {
        return bankid;
    }

    public String getBankname() {
        return bankname;
    }

    public String getName() {
        return name;
    }

    public String getAccno() {
        return accno;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getVerified() {
        return verified;
    }
}
