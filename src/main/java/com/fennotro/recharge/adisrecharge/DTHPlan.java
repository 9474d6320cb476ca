/*
 * Groups DTHPlanDetails entries under one package type; AdisDTHPlansActivity uses package_type as
 * the grouping key and tab title and passes detailsList to each page's fragment.
 */
package com.fennotro.recharge.adisrecharge;

import java.io.Serializable;
import java.util.ArrayList;

public class DTHPlan implements Serializable {

    private String package_type;
    private ArrayList<DTHPlanDetails> detailsList;

    public DTHPlan(String package_type, ArrayList<DTHPlanDetails> detailsList) {
        this.package_type = package_type;
        this.detailsList = detailsList;
    }

    /**
     * Returns the stored list itself, so callers that add to it change this plan's contents.
     */
    public ArrayList<DTHPlanDetails> getDetailsList() {
        return detailsList;
    }

    public String getPackage_type() {
        return package_type;
    }

    public void setDetailsList(ArrayList<DTHPlanDetails> detailsList) {
        this.detailsList = detailsList;
    }

    public void setPackage_type(String package_type) {
        this.package_type = package_type;
    }
}
