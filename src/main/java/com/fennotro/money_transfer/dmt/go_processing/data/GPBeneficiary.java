/*
 * Holds one beneficiary record as fourteen String fields. The constructor sets all of them at
 * once, and plain getters and setters read or replace them one at a time. Because the class is
 * Serializable, a whole record can be passed as an Intent extra or Bundle value.
 */
package com.fennotro.money_transfer.dmt.go_processing.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape. Adding,
 * removing or retyping a field changes that id, and bytes written before the change will no longer
 * deserialize into this class.
 */
public class GPBeneficiary implements Serializable {
    /**
     * Every value is kept as text, including the flag-like ones such as is_active or
     * delete_available and the date-like verified_on. Callers therefore compare strings rather
     * than booleans or dates, and nothing here parses, trims or defaults them, so a null passed in
     * stays null.
     */
    private String beneficiary_id,beneficiary_name,beneficiary_type,beneficiary_account_no,
            beneficiary_bank_name,beneficiary_bank_code,beneficiary_ifsc_code,
            is_active,is_verified,verified_on,verification_available,delete_available,
            disabled_available,enable_available;

    /**
     * Arguments are assigned in the same order the fields are declared. All fourteen are String,
     * so two swapped arguments still compile and silently land in the wrong fields. Callers must
     * keep this exact order.
     */
    public GPBeneficiary(String beneficiary_id, String beneficiary_name, String beneficiary_type, String beneficiary_account_no, String beneficiary_bank_name, String beneficiary_bank_code, String beneficiary_ifsc_code, String is_active, String is_verified, String verified_on, String verification_available, String delete_available, String disabled_available, String enable_available) {
        this.beneficiary_id = beneficiary_id;
        this.beneficiary_name = beneficiary_name;
        this.beneficiary_type = beneficiary_type;
        this.beneficiary_account_no = beneficiary_account_no;
        this.beneficiary_bank_name = beneficiary_bank_name;
        this.beneficiary_bank_code = beneficiary_bank_code;
        this.beneficiary_ifsc_code = beneficiary_ifsc_code;
        this.is_active = is_active;
        this.is_verified = is_verified;
        this.verified_on = verified_on;
        this.verification_available = verification_available;
        this.delete_available = delete_available;
        this.disabled_available = disabled_available;
        this.enable_available = enable_available;
    }

    /**
     * Each getter returns the stored reference as it is, with no fallback for null or empty
     * values.
     */
    public String getBeneficiary_account_no() {
        return beneficiary_account_no;
    }

    public String getBeneficiary_bank_code() {
        return beneficiary_bank_code;
    }

    public String getBeneficiary_bank_name() {
        return beneficiary_bank_name;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getBeneficiary_ifsc_code() {
        return beneficiary_ifsc_code;
    }

    public String getBeneficiary_name() {
        return beneficiary_name;
    }

    public String getBeneficiary_type() {
        return beneficiary_type;
    }

    public String getDelete_available() {
        return delete_available;
    }

    public String getDisabled_available() {
        return disabled_available;
    }

    public String getEnable_available() {
        return enable_available;
    }

    public String getIs_active() {
        return is_active;
    }

    public String getIs_verified() {
        return is_verified;
    }

    public String getVerification_available() {
        return verification_available;
    }

    public String getVerified_on() {
        return verified_on;
    }

    /**
     * Each setter overwrites one field with no check. A record can therefore end up with, for
     * example, a cleared account number while its id and flags remain unchanged.
     */
    public void setBeneficiary_account_no(String beneficiary_account_no) {
        this.beneficiary_account_no = beneficiary_account_no;
    }

    public void setBeneficiary_bank_code(String beneficiary_bank_code) {
        this.beneficiary_bank_code = beneficiary_bank_code;
    }

    public void setBeneficiary_bank_name(String beneficiary_bank_name) {
        this.beneficiary_bank_name = beneficiary_bank_name;
    }

    public void setBeneficiary_id(String beneficiary_id) {
        this.beneficiary_id = beneficiary_id;
    }

    public void setBeneficiary_ifsc_code(String beneficiary_ifsc_code) {
        this.beneficiary_ifsc_code = beneficiary_ifsc_code;
    }

    public void setBeneficiary_name(String beneficiary_name) {
        this.beneficiary_name = beneficiary_name;
    }

    public void setBeneficiary_type(String beneficiary_type) {
        this.beneficiary_type = beneficiary_type;
    }

    public void setDelete_available(String delete_available) {
        this.delete_available = delete_available;
    }

    public void setDisabled_available(String disabled_available) {
        this.disabled_available = disabled_available;
    }

    public void setEnable_available(String enable_available) {
        this.enable_available = enable_available;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }

    public void setIs_verified(String is_verified) {
        this.is_verified = is_verified;
    }

    public void setVerification_available(String verification_available) {
        this.verification_available = verification_available;
    }

    public void setVerified_on(String verified_on) {
        this.verified_on = verified_on;
    }
}
