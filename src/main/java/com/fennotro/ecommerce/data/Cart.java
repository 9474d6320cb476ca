/*
 * Holds one cart line as plain strings: product and variant identifiers, quantity, display data,
 * unit price, discount and three tax rates. Every value is kept exactly as the constructor or a
 * setter received it, so any price, discount or rate arithmetic must first parse the text and
 * handle values that are not numbers. It implements Serializable, and every field is a String, so
 * a whole instance can go through Java serialization.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

public class Cart implements Serializable {
    /**
     * Same name as the identifier in ProductDetails; size, measurement_unit, unit_name, unit_price
     * and discount below repeat that class's fields, while product_id, product_name and image
     * repeat fields of Product.
     */
    private String product_details_id;
    private String quantity;
    private String product_id;
    private String product_name;
    private String image;
    private String size;
    private String measurement_unit;
    private String unit_name;
    private String unit_price;
    private String discount;
    /**
     * The three rates are stored independently; nothing here checks that they are numeric or
     * consistent with one another.
     */
    private String igst_rate;
    private String cgst_rate;
    private String sgst_rate;

    /**
     * All thirteen parameters are Strings, so swapping two arguments still compiles and silently
     * stores values in the wrong fields; callers must follow exactly this order.
     */
    public Cart(String product_details_id, String quantity, String product_id, String product_name, String image, String size, String measurement_unit, String unit_name, String unit_price, String discount, String igst_rate, String cgst_rate, String sgst_rate) {
        this.product_details_id = product_details_id;
        this.quantity = quantity;
        this.product_id = product_id;
        this.product_name = product_name;
        this.image = image;
        this.size = size;
        this.measurement_unit = measurement_unit;
        this.unit_name = unit_name;
        this.unit_price = unit_price;
        this.discount = discount;
        this.igst_rate = igst_rate;
        this.cgst_rate = cgst_rate;
        this.sgst_rate = sgst_rate;
    }

    /**
     * The getters and setters below do no checks; null or empty text passes through unchanged.
     */
    public String getCgst_rate() {
        return cgst_rate;
    }

    public String getDiscount() {
        return discount;
    }

    public String getIgst_rate() {
        return igst_rate;
    }

    public String getImage() {
        return image;
    }

    public String getMeasurement_unit() {
        return measurement_unit;
    }

    public String getProduct_details_id() {
        return product_details_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getSgst_rate() {
        return sgst_rate;
    }

    public String getSize() {
        return size;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public void setCgst_rate(String cgst_rate) {
        this.cgst_rate = cgst_rate;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setIgst_rate(String igst_rate) {
        this.igst_rate = igst_rate;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMeasurement_unit(String measurement_unit) {
        this.measurement_unit = measurement_unit;
    }

    public void setProduct_details_id(String product_details_id) {
        this.product_details_id = product_details_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setSgst_rate(String sgst_rate) {
        this.sgst_rate = sgst_rate;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }
}
