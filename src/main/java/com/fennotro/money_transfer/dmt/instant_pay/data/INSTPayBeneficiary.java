/*
 * Holds one beneficiary record as seven strings, set together by the constructor and then read or
 * replaced one at a time through plain getters and setters.
 */
package com.fennotro.money_transfer.dmt.instant_pay.data;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance be put into an Intent or Bundle as an extra.
 */
public class INSTPayBeneficiary implements Serializable {
    /**
     * No field is parsed or checked, so an id or status keeps exactly the text the caller
     * supplied, null included.
     */
    private String beneficiary_id, bene_name, bene_mobile, account, bank, bene_status, ifsc;

    /**
     * Parameters come in the same order as the field declaration, so a swapped argument is stored
     * silently under the wrong field.
     */
    public INSTPayBeneficiary(String beneficiary_id, String bene_name, String bene_mobile, String account, String bank, String bene_status, String ifsc) {
        this.beneficiary_id = beneficiary_id;
        this.bene_name = bene_name;
        this.bene_mobile = bene_mobile;
        this.account = account;
        this.bank = bank;
        this.bene_status = bene_status;
        this.ifsc = ifsc;
    }

    public String getAccount() {
        return account;
    }

    public String getBank() {
        return bank;
    }

    public String getBene_mobile() {
        return bene_mobile;
    }

    public String getBene_name() {
        return bene_name;
    }

    public String getBene_status() {
        return bene_status;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setBene_mobile(String bene_mobile) {
        this.bene_mobile = bene_mobile;
    }

    public void setBene_name(String bene_name) {
        this.bene_name = bene_name;
    }

    public void setBene_status(String bene_status) {
        this.bene_status = bene_status;
    }

    public void setBeneficiary_id(String beneficiary_id) {
        this.beneficiary_id = beneficiary_id;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }
}
