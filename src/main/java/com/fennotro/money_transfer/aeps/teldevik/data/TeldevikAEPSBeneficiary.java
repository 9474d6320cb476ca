/*
 * Carries one beneficiary record as nine plain strings (bene_id, bank name, account, ifsc, name,
 * account type, verified, status and merchantcode), each with its own getter and setter. No field
 * is checked or converted, so values such as verified and status keep whatever text they were
 * given. Being Serializable, a record can be passed as a single object.
 */
package com.fennotro.money_transfer.aeps.teldevik.data;

import java.io.Serializable;

public class TeldevikAEPSBeneficiary implements Serializable {
    private String bene_id;
    private String bankname;
    private String account;
    private String ifsc;
    private String name;
    private String account_type;
    private String verified;
    private String status;
    private String merchantcode;

    /**
     * All nine parameters are Strings taken by position, so passing them in a different order
     * still compiles and stores values in the wrong fields without any error.
     */
    public TeldevikAEPSBeneficiary(String bene_id, String bankname, String account, String ifsc, String name, String account_type, String verified, String status, String merchantcode) {
        this.bene_id = bene_id;
        this.bankname = bankname;
        this.account = account;
        this.ifsc = ifsc;
        this.name = name;
        this.account_type = account_type;
        this.verified = verified;
        this.status = status;
        this.merchantcode = merchantcode;
    }

    public String getAccount() { return account; }
    public String getAccount_type() { return account_type; }
    public String getBankname() { return bankname; }
    public String getBene_id() { return bene_id; }
    public String getIfsc() { return ifsc; }
    public String getMerchantcode() { return merchantcode; }
    public String getName() { return name; }
    public String getStatus() { return status; }
    public String getVerified() { return verified; }

    public void setAccount(String account) { this.account = account; }
    public void setAccount_type(String account_type) { this.account_type = account_type; }
    public void setBankname(String bankname) { this.bankname = bankname; }
    public void setBene_id(String bene_id) { this.bene_id = bene_id; }
    public void setIfsc(String ifsc) { this.ifsc = ifsc; }
    public void setMerchantcode(String merchantcode) { this.merchantcode = merchantcode; }
    public void setName(String name) { this.name = name; }
    public void setStatus(String status) { this.status = status; }
    public void setVerified(String verified) { this.verified = verified; }
}
