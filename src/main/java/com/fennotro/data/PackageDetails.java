/*
 * Holds one row of package details as fourteen String fields. The constructor fills them all at
 * once, and plain getters and setters read or replace them one at a time. No field is parsed,
 * checked or derived from another, so numeric-looking values such as self_commission and
 * commission_surcharge, and flag-like values such as status and is_flat_percent, reach callers
 * exactly as received. It implements Serializable and holds only Strings, so the whole object can
 * pass through Java serialization.
 */
package com.fennotro.data;

import java.io.Serializable;

public class PackageDetails implements Serializable {
    /**
     * None of these fields has a default, so any field the constructor is given as null stays null
     * until a setter replaces it, and its getter returns null.
     */
    private String details_id;
    private String operator_id;
    private String package_id;
    private String operator_name;
    private String status;
    private String self_commission;
    private String self_type;
    private String self_flat_percent;
    private String commission_surcharge;
    private String service_id;
    private String service;
    private String type;
    private String is_flat_percent;
    private String operator_image;

    /**
     * The arguments are assigned in the order given, and all are Strings, so the compiler cannot
     * catch two swapped positions. For example, passing self_flat_percent where
     * commission_surcharge belongs stores each in the other's field. Note that
     * commission_surcharge sits between self_flat_percent and service_id.
     */
    public PackageDetails(String details_id, String operator_id, String package_id, String operator_name, String status, String self_commission, String self_type, String self_flat_percent,String commission_surcharge, String service_id, String service, String type, String is_flat_percent, String operator_image) {
        this.details_id = details_id;
        this.operator_id = operator_id;
        this.package_id = package_id;
        this.operator_name = operator_name;
        this.status = status;
        this.self_commission = self_commission;
        this.self_type = self_type;
        this.self_flat_percent = self_flat_percent;
        this.commission_surcharge = commission_surcharge;
        this.service_id = service_id;
        this.service = service;
        this.type = type;
        this.is_flat_percent = is_flat_percent;
        this.operator_image = operator_image;
    }

    public String getDetails_id() {
        return details_id;
    }

    public void setDetails_id(String details_id) {
        this.details_id = details_id;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public void setOperator_id(String operator_id) {
        this.operator_id = operator_id;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the text as stored, so a caller doing arithmetic must parse it and handle null or
     * non-numeric values itself.
     */
    public String getSelf_commission() {
        return self_commission;
    }

    public void setSelf_commission(String self_commission) {
        this.self_commission = self_commission;
    }

    public String getSelf_type() {
        return self_type;
    }

    public void setSelf_type(String self_type) {
        this.self_type = self_type;
    }

    public String getSelf_flat_percent() {
        return self_flat_percent;
    }

    public void setSelf_flat_percent(String self_flat_percent) {
        this.self_flat_percent = self_flat_percent;
    }

    public String getCommission_surcharge() {
        return commission_surcharge;
    }

    public void setCommission_surcharge(String commission_surcharge) {
        this.commission_surcharge = commission_surcharge;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returned unchanged, and nothing here ties it to self_flat_percent or self_type, so these
     * values are kept independently.
     */
    public String getIs_flat_percent() {
        return is_flat_percent;
    }

    public void setIs_flat_percent(String is_flat_percent) {
        this.is_flat_percent = is_flat_percent;
    }

    public String getOperator_image() {
        return operator_image;
    }

    public void setOperator_image(String operator_image) {
        this.operator_image = operator_image;
    }


}
