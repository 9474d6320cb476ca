/*
 * Holds one operator's service settings as plain strings, plus its ordered list of input
 * parameters, with a getter and setter for each. Because it is Serializable, it can travel as the
 * "service_parameters" intent extra into ServiceConfirm, which reads the parameter list, has_promo
 * and amount_editable. The list's elements must also be Serializable for the object to serialize.
 */
package com.fennotro.services;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceParameters implements Serializable {
    /**
     * Yes/no flags such as has_promo are strings, and ServiceConfirm treats only "1" as on.
     */
    private String operator_id, operator_name, operator_code, service_id,icon, has_plan, has_roffer, has_promo, has_bill, status;
    /**
     * ServiceConfirm shows rows and builds request keys in the order of this list.
     */
    private ArrayList<ServiceParametersDetails> paramsList;
    private String services, amount_editable, plan_sheet, operator_remark, amount_remark;

    /**
     * Stores every argument as given, with no checks; a null flag only surfaces when a caller
     * compares it, as in getHas_promo().equals("1").
     */
    public ServiceParameters(String operator_id, String operator_name, String operator_code, String service_id, String icon, String has_plan, String has_roffer, String has_promo, String has_bill, String status, ArrayList<ServiceParametersDetails> paramsList, String services, String amount_editable, String plan_sheet, String operator_remark, String amount_remark) {
        this.operator_id = operator_id;
        this.operator_name = operator_name;
        this.operator_code = operator_code;
        this.service_id = service_id;
        this.icon = icon;
        this.has_plan = has_plan;
        this.has_roffer = has_roffer;
        this.has_promo = has_promo;
        this.has_bill = has_bill;
        this.status = status;
        this.paramsList = paramsList;
        this.services = services;
        this.amount_editable = amount_editable;
        this.plan_sheet = plan_sheet;
        this.operator_remark = operator_remark;
        this.amount_remark = amount_remark;
    }

    /**
     * "1" enables the amount box on the confirm screen, and any other value locks it.
     */
    public String getAmount_editable() {
        return amount_editable;
    }

    public String getAmount_remark() {
        return amount_remark;
    }

    public String getHas_bill() {
        return has_bill;
    }

    public String getHas_plan() {
        return has_plan;
    }

    /**
     * "1" shows the apply-promo link on the confirm screen.
     */
    public String getHas_promo() {
        return has_promo;
    }

    public String getHas_roffer() {
        return has_roffer;
    }

    public String getIcon() {
        return icon;
    }

    public String getOperator_code() {
        return operator_code;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public String getOperator_remark() {
        return operator_remark;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it reach this object.
     */
    public ArrayList<ServiceParametersDetails> getParamsList() {
        return paramsList;
    }

    public String getPlan_sheet() {
        return plan_sheet;
    }

    public String getService_id() {
        return service_id;
    }

    public String getServices() {
        return services;
    }

    public String getStatus() {
        return status;
    }

    public void setAmount_editable(String amount_editable) {
        this.amount_editable = amount_editable;
    }

    public void setAmount_remark(String amount_remark) {
        this.amount_remark = amount_remark;
    }

    public void setHas_bill(String has_bill) {
        this.has_bill = has_bill;
    }

    public void setHas_plan(String has_plan) {
        this.has_plan = has_plan;
    }

    public void setHas_promo(String has_promo) {
        this.has_promo = has_promo;
    }

    public void setHas_roffer(String has_roffer) {
        this.has_roffer = has_roffer;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setOperator_code(String operator_code) {
        this.operator_code = operator_code;
    }

    public void setOperator_id(String operator_id) {
        this.operator_id = operator_id;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    public void setOperator_remark(String operator_remark) {
        this.operator_remark = operator_remark;
    }

    /**
     * Replaces the list reference. The new list's elements must be Serializable for this object to
     * pass through an intent.
     */
    public void setParamsList(ArrayList<ServiceParametersDetails> paramsList) {
        this.paramsList = paramsList;
    }

    public void setPlan_sheet(String plan_sheet) {
        this.plan_sheet = plan_sheet;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public void setServices(String services) {
        this.services = services;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
