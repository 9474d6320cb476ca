/*
 * Pairs a date string with a list of MiniStatementDetails entries. The getter returns the stored
 * list itself, so a caller that changes it changes this object's list. Being Serializable, it can
 * travel in an Intent extra.
 */
package com.fennotro.money_transfer.aeps.instant_pay.data;

import java.io.Serializable;
import java.util.ArrayList;

public class MiniStatement implements Serializable {
    private String date;
    private ArrayList<MiniStatementDetails> detailsList;

    public MiniStatement(String date, ArrayList<MiniStatementDetails> detailsList) {
        this.date = date;
        this.detailsList = detailsList;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<MiniStatementDetails> getDetailsList() {
        return detailsList;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDetailsList(ArrayList<MiniStatementDetails> detailsList) {
        this.detailsList = detailsList;
    }
}
