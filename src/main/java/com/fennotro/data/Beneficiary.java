/*
 * Holds the details of one payee's bank account as six strings, filled by the constructor and read
 * or replaced through getters and setters. No field is checked, so null or empty values are stored
 * as given. It is Serializable and has no transient fields, so Java serialization writes out every
 * field.
 */
package com.fennotro.data;

import java.io.Serializable;

public class Beneficiary implements Serializable {
    private String BeneficiaryCode;
    private String BeneficiaryName;
    private String AccountNumber;
    private String AccountType;
    private String IFSC;
    private String Bankname;

    /**
     * Arguments are copied in this order: code, name, account number, account type, IFSC, bank
     * name. Because all six are String, swapping two at a call site still compiles and silently
     * fills the wrong fields.
     */
    public Beneficiary(String beneficiaryCode, String beneficiaryName, String accountNumber, String accountType, String IFSC, String bankname) {
        BeneficiaryCode = beneficiaryCode;
        BeneficiaryName = beneficiaryName;
        AccountNumber = accountNumber;
        AccountType = accountType;
        // The parameter shares the field's name, so "this." is required here and in setIFSC.
        // Without it the parameter would be assigned to itself and the field would stay null.
        this.IFSC = IFSC;
        Bankname = bankname;
    }

    public String getAccountNumber() {
        return AccountNumber;
    }

    public String getAccountType() {
        return AccountType;
    }

    public String getBankname() {
        return Bankname;
    }

    public String getBeneficiaryCode() {
        return BeneficiaryCode;
    }

    public String getBeneficiaryName() {
        return BeneficiaryName;
    }

    public String getIFSC() {
        return IFSC;
    }

    public void setAccountNumber(String accountNumber) {
        AccountNumber = accountNumber;
    }

    public void setAccountType(String accountType) {
        AccountType = accountType;
    }

    public void setBankname(String bankname) {
        Bankname = bankname;
    }

    public void setBeneficiaryCode(String beneficiaryCode) {
        BeneficiaryCode = beneficiaryCode;
    }

    public void setBeneficiaryName(String beneficiaryName) {
        BeneficiaryName = beneficiaryName;
    }

    public void setIFSC(String IFSC) {
        this.IFSC = IFSC;
    }
}
