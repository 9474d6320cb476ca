/*
 * Holds a single plan's description, recharge amount and validity, all as strings. The class is
 * Serializable and is used as the list element in both the flat and the per-heading lists.
 */
package com.fennotro.data;

import java.io.Serializable;

public class MobilePlanDetails implements Serializable {
    private String description;
    /**
     * Amount and validity are kept as text exactly as supplied, with no unit or format enforced.
     */
    private String rechargeAmount;
    private String validity;

    public MobilePlanDetails(String description, String rechargeAmount, String validity) {
        this.description = description;
        this.rechargeAmount = rechargeAmount;
        this.validity = validity;
    }

    public String getDescription() {
        return description;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public String getValidity() {
        return validity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }
}
