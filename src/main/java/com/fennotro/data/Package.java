/*
 * Serializable holder for a package's id, name and customer type, all strings passed to the
 * constructor and changeable through setters.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * Without equals, hashCode or toString overrides, two packages with equal fields are distinct
 * objects and print as the default Object string.
 */
public class Package implements Serializable {

    /**
     * Nothing is validated, so any of the three may be null or empty.
     */
    private String package_id, package_name, customer_type;

    public Package(String package_id, String package_name, String customer_type) {
        this.package_id = package_id;
        this.package_name = package_name;
        this.customer_type = customer_type;
    }

    public String getCustomer_type() {
        return customer_type;
    }

    public String getPackage_id() {
        return package_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setCustomer_type(String customer_type) {
        this.customer_type = customer_type;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }
}
