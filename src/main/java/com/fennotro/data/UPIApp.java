/*
 * Groups eight String fields, appID, appName, appLogo, appPackageName, upiId, bankId, bankName and
 * acHolderName. The constructor sets them together, and getters and setters read or replace them
 * one at a time with no checks.
 */
package com.fennotro.data;

import java.io.Serializable;

public class UPIApp implements Serializable {
    private String appID;
    private String appName;
    private String appLogo;
    private String appPackageName;
    private String upiId;
    private String bankId;
    private String bankName;
    private String acHolderName;

    /**
     * All eight parameters are Strings in a fixed order, so swapping two, say bankId and bankName,
     * compiles and silently stores each in the other's field. Null arguments are kept as null.
     */
    public UPIApp(String appID, String appName, String appLogo, String appPackageName, String upiId, String bankId, String bankName, String acHolderName) {
        this.appID = appID;
        this.appName = appName;
        this.appLogo = appLogo;
        this.appPackageName = appPackageName;
        this.upiId = upiId;
        this.bankId = bankId;
        this.bankName = bankName;
        this.acHolderName = acHolderName;
    }

    public String getAcHolderName() {
        return acHolderName;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Returned exactly as stored, and nothing here checks that it is non-empty or well formed
     * before a caller uses it.
     */
    public String getAppPackageName() {
        return appPackageName;
    }

    public String getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getUpiId() {
        return upiId;
    }

    public void setAcHolderName(String acHolderName) {
        this.acHolderName = acHolderName;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setUpiId(String upiId) {
        this.upiId = upiId;
    }
}
