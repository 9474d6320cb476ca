/*
 * Holds one wallet entry: a date string, credit, debit and balance amounts as BigDecimal, a
 * remark, a transaction type and an optional recharge number. Two constructors differ only in
 * whether the recharge number is supplied, and getters and setters read or replace single fields
 * without checks.
 */
package com.fennotro.data;

import java.io.Serializable;
import java.math.BigDecimal;

public class Wallet implements Serializable {
    private String TransactionDate;
    /**
     * BigDecimal keeps exact decimal values, so sums such as credit minus debit carry no binary
     * rounding error. Nothing here checks that Balance agrees with the amounts or that any amount
     * is non-negative.
     */
    private BigDecimal CreditAmount;
    private BigDecimal DebitAmount;
    private BigDecimal Balance;
    private String CustomerRemark;
    private String TransactionType;
    private String RechargeNumber;

    /**
     * Sets RechargeNumber to null, so getRechargeNumber returns null for entries built this way
     * and callers must check before use.
     */
    public Wallet(String transactionDate, BigDecimal creditAmount, BigDecimal debitAmount, BigDecimal balance, String customerRemark, String transactionType) {
        TransactionDate = transactionDate;
        CreditAmount = creditAmount;
        DebitAmount = debitAmount;
        Balance = balance;
        CustomerRemark = customerRemark;
        TransactionType = transactionType;
        RechargeNumber = null;
    }

    /**
     * Same as the six-argument form, but stores the given rechargeNumber, which may itself be
     * null.
     */
    public Wallet(String transactionDate, BigDecimal creditAmount, BigDecimal debitAmount, BigDecimal balance, String customerRemark, String transactionType, String rechargeNumber) {
        TransactionDate = transactionDate;
        CreditAmount = creditAmount;
        DebitAmount = debitAmount;
        Balance = balance;
        CustomerRemark = customerRemark;
        TransactionType = transactionType;
        RechargeNumber = rechargeNumber;
    }

    public BigDecimal getBalance() {
        return Balance;
    }

    public BigDecimal getCreditAmount() {
        return CreditAmount;
    }

    public String getCustomerRemark() {
        return CustomerRemark;
    }

    public BigDecimal getDebitAmount() {
        return DebitAmount;
    }

    public String getRechargeNumber() {
        return RechargeNumber;
    }

    public String getTransactionDate() {
        return TransactionDate;
    }

    public String getTransactionType() {
        return TransactionType;
    }

    public void setBalance(BigDecimal balance) {
        Balance = balance;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        CreditAmount = creditAmount;
    }

    public void setCustomerRemark(String customerRemark) {
        CustomerRemark = customerRemark;
    }

    public void setDebitAmount(BigDecimal debitAmount) {
        DebitAmount = debitAmount;
    }

    public void setRechargeNumber(String rechargeNumber) {
        RechargeNumber = rechargeNumber;
    }

    public void setTransactionDate(String transactionDate) {
        TransactionDate = transactionDate;
    }

    public void setTransactionType(String transactionType) {
        TransactionType = transactionType;
    }
}
