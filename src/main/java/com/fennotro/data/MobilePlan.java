/*
 * Groups mobile recharge plans of one type. It holds a flat list of plan details, a heading list
 * in which each heading carries its own details, and a boxed flag read through getJio. Both lists
 * are kept by reference. The class is Serializable, and all its fields serialize only when the
 * contained types and list items are Serializable.
 */
package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

public class MobilePlan implements Serializable {
    private String type;
    private ArrayList<MobilePlanDetails> detailsList;
    /**
     * This is a boxed Boolean and may be null. Unboxing the result of getJio in a condition then
     * throws NullPointerException.
     */
    private Boolean isJio;
    private ArrayList<MobilePlanHeading> headingList;

    /**
     * The lists passed here are stored as is, not copied, so a caller that later changes them also
     * changes this plan.
     */
    public MobilePlan(String type, ArrayList<MobilePlanDetails> detailsList, Boolean isJio, ArrayList<MobilePlanHeading> headingList) {
        this.type = type;
        this.detailsList = detailsList;
        this.isJio = isJio;
        this.headingList = headingList;
    }

    public ArrayList<MobilePlanDetails> getDetailsList() {
        return detailsList;
    }

    public ArrayList<MobilePlanHeading> getHeadingList() {
        return headingList;
    }

    public Boolean getJio() {
        return isJio;
    }

    public String getType() {
        return type;
    }

    public void setDetailsList(ArrayList<MobilePlanDetails> detailsList) {
        this.detailsList = detailsList;
    }

    public void setHeadingList(ArrayList<MobilePlanHeading> headingList) {
        this.headingList = headingList;
    }

    public void setJio(Boolean jio) {
        this.isJio = jio;
    }

    public void setType(String type) {
        this.type = type;
    }
}
