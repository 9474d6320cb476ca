/*
 * Holds one recipient's ID, bank, mobile number, name, IFSC and account number as strings. They
 * are set once by the constructor and read back only through getters, so the object keeps the
 * values it was built with.
 */
package com.fennotro.money_transfer.dmt.eko.data;

import java.io.Serializable;

/**
 * An Eko recipient as listed for a customer; Serializable so it can travel as an Intent extra.
 */
public class EkoRecipient implements Serializable {
    private String recipient_id;
    private String bank;
    private String recipient_mobile;
    private String recipient_name;
    private String ifsc;
    private String account;

    /**
     * No argument is checked or trimmed: a null is stored and later returned as null.
     */
    public EkoRecipient(String recipient_id, String bank, String recipient_mobile, String recipient_name, String ifsc, String account) {
        this.recipient_id = recipient_id;
        this.bank = bank;
        this.recipient_mobile = recipient_mobile;
        this.recipient_name = recipient_name;
        this.ifsc = ifsc;
        this.account = account;
    }

    public String getRecipient_id() {
        return recipient_id;
    }

    public String getBank() {
        return bank;
    }

    public String getRecipient_mobile() {
        return recipient_mobile;
    }

    public String getRecipient_name() {
        return recipient_name;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getAccount() {
        return account;
    }
}
