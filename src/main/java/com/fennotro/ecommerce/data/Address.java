/*
 * Carries one saved address between screens as eight strings set once in the constructor; nothing
 * in the class changes or checks them.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * One delivery address of the customer, as the address list sends it.
 */
public class Address implements Serializable {
    private String addressId;
    private String name;
    private String mobile;
    private String address;
    private String city;
    private String district;
    private String state;
    /**
     * A string, so a pincode with leading zeros stays intact.
     */
    private String pincode;

    /**
     * Eight string parameters in a fixed order, so swapping city and district, or mobile and
     * address, compiles silently.
     */
    public Address(String addressId, String name, String mobile, String address, String city, String district, String state, String pincode) {
        this.addressId = addressId;
        this.name = name;
        this.mobile = mobile;
        this.address = address;
        this.city = city;
        this.district = district;
        this.state = state;
        this.pincode = pincode;
    }

    public String getAddressId() {
        return addressId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the mobile field; the getter is named getMobileNumber, not getMobile.
     */
    public String getMobileNumber() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getState() {
        return state;
    }

    public String getPincode() {
        return pincode;
    }
}
