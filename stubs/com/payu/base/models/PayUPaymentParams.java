// Stand-in for PayU's PayUPaymentParams (the PayU SDK is not served by Maven Central): what a checkout pays.
package com.payu.base.models;

import java.util.HashMap;

/** The payment a PayU checkout is opened for: amount, transaction id, key, customer, and the success / failure URLs. */
public class PayUPaymentParams {
    public String amount = "", transactionId = "", key = "", productInfo = "", phone = "", firstName = "", email = "",
            surl = "", furl = "";
    public boolean isProduction;
    public HashMap<String, Object> additionalParams = new HashMap<>();

    public static class Builder {
        private final PayUPaymentParams p = new PayUPaymentParams();

        public Builder setAmount(String v) { p.amount = v; return this; }
        public Builder setIsProduction(boolean v) { p.isProduction = v; return this; }
        public Builder setProductInfo(String v) { p.productInfo = v; return this; }
        public Builder setKey(String v) { p.key = v; return this; }
        public Builder setPhone(String v) { p.phone = v; return this; }
        public Builder setTransactionId(String v) { p.transactionId = v; return this; }
        public Builder setFirstName(String v) { p.firstName = v; return this; }
        public Builder setEmail(String v) { p.email = v; return this; }
        public Builder setSurl(String v) { p.surl = v; return this; }
        public Builder setFurl(String v) { p.furl = v; return this; }
        public Builder setAdditionalParams(HashMap<String, Object> v) { p.additionalParams = v; return this; }

        public PayUPaymentParams build() {
            return p;
        }
    }
}
