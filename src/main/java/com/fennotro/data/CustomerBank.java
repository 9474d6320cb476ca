/*
 * Holds one customer's bank account record as nine strings, set through the constructor and
 * changeable one by one through setters. The class does no parsing or validation, so numbers such
 * as the account and mobile number stay as the text supplied. It is Serializable with no transient
 * fields, so every value survives serialization.
 */
package com.fennotro.data;

import java.io.Serializable;

public class CustomerBank implements Serializable {
    private String id;
    private String ac_holder_name;
    /**
     * The bank is kept both as bank_id and as bank_name, and nothing here keeps the two
     * consistent; setting one leaves the other unchanged.
     */
    private String bank_id;
    private String bank_name;
    private String ac_type;
    private String ac_number;
    private String ifsc;
    private String branch;
    private String mobile_number;

    /**
     * Nine String parameters are assigned in the order shown, so an argument in the wrong position
     * compiles but lands in the wrong field.
     */
    public CustomerBank(String id, String ac_holder_name, String bank_id, String bank_name, String ac_type, String ac_number, String ifsc, String branch, String mobile_number) {
        this.id = id;
        this.ac_holder_name = ac_holder_name;
        this.bank_id = bank_id;
        this.bank_name = bank_name;
        this.ac_type = ac_type;
        this.ac_number = ac_number;
        this.ifsc = ifsc;
        this.branch = branch;
        this.mobile_number = mobile_number;
    }

    public String getAc_holder_name() {
        return ac_holder_name;
    }

    public String getAc_number() {
        return ac_number;
    }

    public String getAc_type() {
        return ac_type;
    }

    public String getBank_id() {
        return bank_id;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBranch() {
        return branch;
    }

    public String getId() {
        return id;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setAc_holder_name(String ac_holder_name) {
        this.ac_holder_name = ac_holder_name;
    }

    public void setAc_number(String ac_number) {
        this.ac_number = ac_number;
    }

    public void setAc_type(String ac_type) {
        this.ac_type = ac_type;
    }

    public void setBank_id(String bank_id) {
        this.bank_id = bank_id;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }
}
