package com.prisavan.fragment;

/** One bank of the AEPS bank master: name, code and the "True"/"False" flags per service. */
public class BankDetail {
    /**
     * Defaults are "", so filter's toLowerCase meets null only if a field is set to null.
     */
    public String bankName = "";
    public String bankCode = "";
    public String balance = "";
    public String mini = "";
    public String cash = "";
}
