/*
 * Serializable record of one DTH plan parsed from the plans response, holding every value as the
 * string received, with no conversion or checks. AdisDTHPlansActivity fills it from the
 * packagename, amount, amount_3, amount_6, amount_12, description, package_language and packageid
 * fields. The package type is left to the enclosing DTHPlan. Lists of these are put into fragment
 * arguments, which is why the class is serializable.
 */
package com.fennotro.recharge.adisrecharge;

import java.io.Serializable;

public class DTHPlanDetails implements Serializable {

    private String packagename;
    private String amount;
    private String amount_3;
    private String amount_6;
    private String amount_12;
    private String description;
    private String package_language;
    private String packageid;

    /**
     * All eight arguments are strings in the same order as the fields; because they are positional
     * and share one type, swapping two still compiles, so callers must keep this order.
     */
    public DTHPlanDetails(String packagename, String amount, String amount_3, String amount_6, String amount_12, String description, String package_language, String packageid) {
        this.packagename = packagename;
        this.amount = amount;
        this.amount_3 = amount_3;
        this.amount_6 = amount_6;
        this.amount_12 = amount_12;
        this.description = description;
        this.package_language = package_language;
        this.packageid = packageid;
    }

    /**
     * Amounts stay strings, so any arithmetic or sorting needs parsing by the caller, and a
     * non-numeric value from the server is kept as it arrived.
     */
    public String getAmount() {
        return amount;
    }

    public String getAmount_12() {
        return amount_12;
    }

    public String getAmount_3() {
        return amount_3;
    }

    public String getAmount_6() {
        return amount_6;
    }

    public String getDescription() {
        return description;
    }

    public String getPackage_language() {
        return package_language;
    }

    public String getPackageid() {
        return packageid;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAmount_12(String amount_12) {
        this.amount_12 = amount_12;
    }

    public void setAmount_3(String amount_3) {
        this.amount_3 = amount_3;
    }

    public void setAmount_6(String amount_6) {
        this.amount_6 = amount_6;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPackage_language(String package_language) {
        this.package_language = package_language;
    }

    public void setPackageid(String packageid) {
        this.packageid = packageid;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }
}
