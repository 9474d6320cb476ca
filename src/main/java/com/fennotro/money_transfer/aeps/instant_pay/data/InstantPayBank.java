/*
 * Holds a bank's name and IIN. toString returns the name, so a list adapter or text view that
 * renders this object shows the bank name. Being Serializable, it can travel in an Intent extra.
 */
package com.fennotro.money_transfer.aeps.instant_pay.data;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class InstantPayBank implements Serializable {
    private String bank_name, bank_iin;

    public InstantPayBank(String bank_name, String bank_iin) {
        this.bank_name = bank_name;
        this.bank_iin = bank_iin;
    }

    public String getBank_iin() {
        return bank_iin;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_iin(String bank_iin) {
        this.bank_iin = bank_iin;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    @NonNull
    @Override
    public String toString() {
        return bank_name;
    }
}
