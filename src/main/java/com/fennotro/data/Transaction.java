/*
 * Holds one transaction record as Strings: operator, number, status, amount, transaction ID and
 * time, operator reference, circle, service type, error text, operator image and consumer name.
 * Two constructors fill every field and differ only in whether a consumer name is supplied.
 * Getters and setters read or replace single fields without parsing or checking. Because nothing
 * converts or validates, amounts, timestamps and status codes keep the exact text format of their
 * source.
 */
package com.fennotro.data;

import java.io.Serializable;

public class Transaction implements Serializable {
    /**
     * Apart from ConsumerName, these fields get no default, so any passed as null stay null and
     * their getters return null.
     */
    private String OperatorID;
    private String Operator;
    private String Number;
    private String Status;
    private String Amount;
    private String TransactionID;
    private String TransactionDateTime;
    private String OperatorReference;
    private String CircleID;
    private String Circle;
    private String ServiceType;
    private String Error;
    private String OperatorImage;
    private String ConsumerName;

    /**
     * Sets ConsumerName to the empty string rather than null, so getConsumerName never returns
     * null for objects built here unless setConsumerName later passes null.
     */
    public Transaction(String operatorID, String operator, String number, String status, String amount, String transactionID, String transactionDateTime, String operatorReference, String circleID, String circle, String serviceType, String error, String operatorImage) {
        OperatorID = operatorID;
        Operator = operator;
        Number = number;
        Status = status;
        Amount = amount;
        TransactionID = transactionID;
        TransactionDateTime = transactionDateTime;
        OperatorReference = operatorReference;
        CircleID = circleID;
        Circle = circle;
        ServiceType = serviceType;
        Error = error;
        OperatorImage = operatorImage;
        this.ConsumerName = "";
    }

    /**
     * Makes the same assignments as the thirteen-argument form plus ConsumerName, and passing null
     * here stores null. All fourteen parameters are Strings in a fixed order, so swapped arguments
     * such as number and amount compile and end up in the wrong fields.
     */
    public Transaction(String operatorID, String operator, String number, String status, String amount, String transactionID, String transactionDateTime, String operatorReference, String circleID, String circle, String serviceType, String error, String operatorImage, String consumerName) {
        OperatorID = operatorID;
        Operator = operator;
        Number = number;
        Status = status;
        Amount = amount;
        TransactionID = transactionID;
        TransactionDateTime = transactionDateTime;
        OperatorReference = operatorReference;
        CircleID = circleID;
        Circle = circle;
        ServiceType = serviceType;
        Error = error;
        OperatorImage = operatorImage;
        ConsumerName = consumerName;
    }

    /**
     * Returned as stored text, so callers must parse it before arithmetic and handle null or
     * malformed values.
     */
    public String getAmount() {
        return Amount;
    }

    public String getCircle() {
        return Circle;
    }

    public String getCircleID() {
        return CircleID;
    }

    /**
     * Objects from the shorter constructor return "" here, but those from the longer one may
     * return null, so callers should check for both.
     */
    public String getConsumerName() {
        return ConsumerName;
    }

    public String getError() {
        return Error;
    }

    public String getNumber() {
        return Number;
    }

    public String getOperator() {
        return Operator;
    }

    public String getOperatorID() {
        return OperatorID;
    }

    public String getOperatorImage() {
        return OperatorImage;
    }

    public String getOperatorReference() {
        return OperatorReference;
    }

    public String getServiceType() {
        return ServiceType;
    }

    public String getStatus() {
        return Status;
    }

    /**
     * Returned verbatim, so any date parsing depends on the format the source used.
     */
    public String getTransactionDateTime() {
        return TransactionDateTime;
    }

    public String getTransactionID() {
        return TransactionID;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public void setCircle(String circle) {
        Circle = circle;
    }

    public void setCircleID(String circleID) {
        CircleID = circleID;
    }

    public void setConsumerName(String consumerName) {
        ConsumerName = consumerName;
    }

    public void setError(String error) {
        Error = error;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public void setOperator(String operator) {
        Operator = operator;
    }

    public void setOperatorID(String operatorID) {
        OperatorID = operatorID;
    }

    public void setOperatorImage(String operatorImage) {
        OperatorImage = operatorImage;
    }

    public void setOperatorReference(String operatorReference) {
        OperatorReference = operatorReference;
    }

    public void setServiceType(String serviceType) {
        ServiceType = serviceType;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setTransactionDateTime(String transactionDateTime) {
        TransactionDateTime = transactionDateTime;
    }

    public void setTransactionID(String transactionID) {
        TransactionID = transactionID;
    }
}
