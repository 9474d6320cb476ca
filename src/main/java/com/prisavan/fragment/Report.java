/*
 * A plain holder for one report row: fourteen text fields, each with a getter and a setter, and no
 * parsing or checks between them. Values go in and come out exactly as given.
 */
package com.prisavan.fragment;

/** One row of the AEPS transaction report (GetTxnreport's "Report" array). */
public final class Report {
    /**
     * Each field starts as "" rather than null, so a getter on a row whose setter was never called
     * returns empty text; passing null to a setter does replace that default with null.
     */
    private String transDate = "";
    private String refundDate = "";
    private String name = "";
    private String userID = "";
    private String subscriber = "";
    private String operator = "";
    private String transID = "";
    private String rechType = "";
    private String opRefno = "";
    private String reqID = "";
    private String status = "";
    /**
     * Amount and net amount stay as text; nothing here turns them into numbers, so any sum or
     * comparison must parse them first.
     */
    private String amount = "";
    private String netAmount = "";
    private String refno = "";

    /**
     * Setters overwrite with no trimming or validation, so calling one twice keeps only the last
     * value.
     */
    public String getTransDate() { return transDate; }
    public void setTransDate(String transDate) { this.transDate = transDate; }
    public String getRefundDate() { return refundDate; }
    public void setRefundDate(String refundDate) { this.refundDate = refundDate; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public String getSubscriber() { return subscriber; }
    public void setSubscriber(String subscriber) { this.subscriber = subscriber; }
    public String getOperator() { return operator; }
    public void setOperator(String operator) { this.operator = operator; }
    public String getTransID() { return transID; }
    public void setTransID(String transID) { this.transID = transID; }
    public String getRechType() { return rechType; }
    public void setRechType(String rechType) { this.rechType = rechType; }
    public String getOpRefno() { return opRefno; }
    public void setOpRefno(String opRefno) { this.opRefno = opRefno; }
    public String getReqID() { return reqID; }
    public void setReqID(String reqID) { this.reqID = reqID; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getNetAmount() { return netAmount; }
    public void setNetAmount(String netAmount) { this.netAmount = netAmount; }
    public String getRefno() { return refno; }
    public void setRefno(String refno) { this.refno = refno; }
}
