/*
 * Holds one AEPS payout beneficiary as seven strings set at construction; the class has no
 * setters, so a changed account needs a new object.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A beneficiary bank account of the AEPS wallet; Serializable so it can travel as an Intent extra.
 */
public class AEPSBeneficiary implements Serializable {
    private String beneficiary_id;
    private String beneficiary_name;
    /**
     * Held as a string, so leading zeros in the account number survive.
     */
    private String account_number;
    private String ifsc_code;
    private String bank_name;
    private String bank_id;
    /**
     * Kept as the server's text; nothing here maps it to a meaning.
     */
    private String status;

    /**
     * All seven parameters are strings, so a swapped argument still compiles; callers must keep
     * this order, ending with bank id and status.
     */
    public AEPSBeneficiary(String beneficiary_id, String beneficiary_name, String account_number, String ifsc_code, String bank_name, String bank_id, String status) {
        this.beneficiary_id = beneficiary_id;
        this.beneficiary_name = beneficiary_name;
        this.account_number = account_number;
        this.ifsc_code = ifsc_code;
        this.bank_name = bank_name;
        this.bank_id = bank_id;
        this.status = status;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getBeneficiary_name() {
        return beneficiary_name;
    }

    public String getAccount_number() {
        return account_number;
    }

    public String getIfsc_code() {
        return ifsc_code;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBank_id() {
        return bank_id;
    }

    public String getStatus() {
        return status;
    }
}
