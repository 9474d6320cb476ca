/*
 * Pairs a title with a list of text lines. The list is stored and returned by reference, so
 * changes made through getDataList, or through the caller's original list, show here.
 */
package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

public class RechargeHelp implements Serializable {
    private String Title;
    private ArrayList<String> DataList;

    public RechargeHelp(String title, ArrayList<String> dataList) {
        Title = title;
        DataList = dataList;
    }

    public ArrayList<String> getDataList() {
        return DataList;
    }

    public String getTitle() {
        return Title;
    }

    public void setDataList(ArrayList<String> dataList) {
        DataList = dataList;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
