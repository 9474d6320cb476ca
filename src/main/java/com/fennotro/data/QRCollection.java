/*
 * Records one QR collection entry: customer and business names, transaction date, transaction ID,
 * reference number, display ID and amount, all as Strings set by the constructor. Getters and
 * setters read and replace fields one at a time without parsing, so the date and the amount keep
 * whatever text format the caller supplied.
 */
package com.fennotro.data;

import java.io.Serializable;

public class QRCollection implements Serializable {
    private String customerName;
    private String transactionDate;
    private String transactionID;
    private String upiReferenceNumber;
    private String businessName;
    private String displayID;
    private String amount;

    /**
     * All seven parameters are Strings in a fixed order, so swapped arguments such as
     * transactionID and upiReferenceNumber compile silently and land in each other's fields.
     */
    public QRCollection(String customerName, String transactionDate, String transactionID, String upiReferenceNumber, String businessName, String displayID, String amount) {
        this.customerName = customerName;
        this.transactionDate = transactionDate;
        this.transactionID = transactionID;
        this.upiReferenceNumber = upiReferenceNumber;
        this.businessName = businessName;
        this.displayID = displayID;
        this.amount = amount;
    }

    /**
     * Returned as text, so sums or comparisons need the caller to parse it, including handling
     * null.
     */
    public String getAmount() {
        return amount;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getDisplayID() {
        return displayID;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getUpiReferenceNumber() {
        return upiReferenceNumber;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setDisplayID(String displayID) {
        this.displayID = displayID;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public void setUpiReferenceNumber(String upiReferenceNumber) {
        this.upiReferenceNumber = upiReferenceNumber;
    }
}
