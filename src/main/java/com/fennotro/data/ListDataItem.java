/*
 * Holds one selectable list row with a numeric ID, a recharge amount and a description. The amount
 * is kept as text, and the class is Serializable.
 */
package com.fennotro.data;

import java.io.Serializable;

public class ListDataItem implements Serializable {
    private Integer ID;
    private String Description;
    private String RechargeAmount;

    /**
     * The parameter order (ID, RechargeAmount, Description) differs from the field order. Passing
     * the description second would store it as the amount without any error.
     */
    public ListDataItem(Integer ID, String RechargeAmount, String Description) {
        this.ID = ID;
        this.Description = Description;
        this.RechargeAmount = RechargeAmount;
    }

    public String getDescription() {
        return Description;
    }

    public Integer getID() {
        return ID;
    }

    public String getRechargeAmount() {
        return RechargeAmount;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.RechargeAmount = rechargeAmount;
    }

}
