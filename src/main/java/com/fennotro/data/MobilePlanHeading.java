/*
 * Ties a heading label to the plan details listed under it. The same details type is used in the
 * flat list, so one details object can be placed in both.
 */
package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

public class MobilePlanHeading implements Serializable {
    private String heading;
    /**
     * The list is stored by reference through the constructor and setter, so edits to the caller's
     * list appear under this heading.
     */
    private ArrayList<MobilePlanDetails> detailsList;

    public MobilePlanHeading(String heading, ArrayList<MobilePlanDetails> detailsList) {
        this.heading = heading;
        this.detailsList = detailsList;
    }

    public ArrayList<MobilePlanDetails> getDetailsList() {
        return detailsList;
    }

    public String getHeading() {
        return heading;
    }

    public void setDetailsList(ArrayList<MobilePlanDetails> detailsList) {
        this.detailsList = detailsList;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }
}
