/*
 * Holds one channel category and its channel entries. It is serializable so that an ArrayList of
 * these can travel in an Intent extra, and each category's list can be passed in a fragment's
 * arguments.
 */
package com.fennotro.recharge.adisrecharge;

import java.io.Serializable;
import java.util.ArrayList;

public class DTHChannel implements Serializable {

    private String category;
    private ArrayList<DTHChannelDetails> detailsList;

    public DTHChannel(String category, ArrayList<DTHChannelDetails> detailsList) {
        this.category = category;
        this.detailsList = detailsList;
    }

    public String getCategory() {
        return category;
    }

    public ArrayList<DTHChannelDetails> getDetailsList() {
        return detailsList;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDetailsList(ArrayList<DTHChannelDetails> detailsList) {
        this.detailsList = detailsList;
    }
}
