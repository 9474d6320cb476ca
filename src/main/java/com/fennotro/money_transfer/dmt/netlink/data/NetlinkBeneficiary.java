/*
 * A serializable value holder for one beneficiary record, with seven string fields that the
 * constructor sets together and that each have a getter and setter. Because it implements
 * Serializable, an instance can be written through Java serialization, for example as an Intent
 * extra, and restored with the same field values.
 */
package com.fennotro.money_transfer.dmt.netlink.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure, and
 * adding, removing or renaming a field changes it, which stops previously serialized copies from
 * reading back.
 */
public class NetlinkBeneficiary implements Serializable {
    private String name;
    private String mobile;
    private String bank_name;
    private String account_no;
    private String ifsc;
    private String beneficiary_id;
    private String sender_id;

    /**
     * All seven parameters are Strings in the order name, mobile, bank_name, account_no, ifsc,
     * beneficiary_id, sender_id, so swapped arguments still compile; values, including nulls, are
     * stored as given without checks.
     */
    public NetlinkBeneficiary(String name, String mobile, String bank_name, String account_no, String ifsc, String beneficiary_id, String sender_id) {
        this.name = name;
        this.mobile = mobile;
        this.bank_name = bank_name;
        this.account_no = account_no;
        this.ifsc = ifsc;
        this.beneficiary_id = beneficiary_id;
        this.sender_id = sender_id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getAccount_no() {
        return account_no;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getSender_id() {
        return sender_id;
    }
    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setAccount_no(String account_no) {
        this.account_no = account_no;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public void setBeneficiary_id(String beneficiary_id) {
        this.beneficiary_id = beneficiary_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }
}
