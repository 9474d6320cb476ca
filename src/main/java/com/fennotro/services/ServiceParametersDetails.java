/*
 * Holds twelve string fields describing one service parameter, from paramName and backendName
 * through bill_fetch, bill_pay and capital, plus a value slot. An instance is filled once through
 * the constructor and then read through getters, while any setter can overwrite a field later.
 * Being Serializable, a whole instance can be stored or passed between components in one piece.
 */
package com.fennotro.services;

import java.io.Serializable;

public class ServiceParametersDetails implements Serializable {

    private String paramName;
    private String backendName;
    private String field;
    /**
     * required, maxlength and is_number are kept as strings, so any reader must parse or compare
     * them itself; nothing here checks their format.
     */
    private String required;
    private String maxlength;
    private String is_number;
    private String extra_parameter;
    /**
     * value is not a constructor argument: it starts null and gets content only through setValue,
     * so readers must treat null as unset.
     */
    private String value;
    private String operator_check;

    private String bill_fetch;
    private String bill_pay;
    private String capital;

    /**
     * All eleven parameters are Strings, so swapping two in a call still compiles; the order is
     * paramName, backendName, field, required, maxlength, is_number, extra_parameter,
     * operator_check, then bill_fetch, bill_pay, capital, with value left out.
     */
    public ServiceParametersDetails(String paramName, String backendName,
                                    String field, String required,
                                    String maxlength, String is_number,
                                    String extra_parameter, String operator_check, String bill_fetch, String bill_pay, String capital) {
        this.paramName = paramName;
        this.backendName = backendName;
        this.field = field;
        this.required = required;
        this.maxlength = maxlength;
        this.is_number = is_number;
        this.extra_parameter = extra_parameter;
        this.value = null;
        this.operator_check = operator_check;
        this.bill_fetch = bill_fetch;
        this.bill_pay = bill_pay;
        this.capital = capital;
    }

    public String getBackendName() {
        return backendName;
    }

    public String getBill_fetch() {
        return bill_fetch;
    }

    public String getBill_pay() {
        return bill_pay;
    }

    public String getCapital() {
        return capital;
    }

    public String getExtra_parameter() {
        return extra_parameter;
    }

    public String getField() {
        return field;
    }

    public String getIs_number() {
        return is_number;
    }

    public String getMaxlength() {
        return maxlength;
    }

    public String getOperator_check() {
        return operator_check;
    }

    public String getParamName() {
        return paramName;
    }

    public String getRequired() {
        return required;
    }

    public String getValue() {
        return value;
    }

    public void setBackendName(String backendName) {
        this.backendName = backendName;
    }

    public void setBill_fetch(String bill_fetch) {
        this.bill_fetch = bill_fetch;
    }

    public void setBill_pay(String bill_pay) {
        this.bill_pay = bill_pay;
    }

    public void setCapital(String capital) {
        this.capital = capital;
    }

    public void setExtra_parameter(String extra_parameter) {
        this.extra_parameter = extra_parameter;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setIs_number(String is_number) {
        this.is_number = is_number;
    }

    public void setMaxlength(String maxlength) {
        this.maxlength = maxlength;
    }

    public void setOperator_check(String operator_check) {
        this.operator_check = operator_check;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    /**
     * This is the only way to give value content after construction, and it stores whatever
     * reference it is given, including null.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
