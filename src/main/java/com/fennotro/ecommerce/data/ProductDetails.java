/*
 * Describes one purchasable variant of a product: its size, measurement unit, unit name, price,
 * discount and cart quantity, all stored as strings. Product keeps a list of these, and Cart
 * repeats the five pricing fields alongside product data. With only String fields, it serializes
 * along with its owning Product.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

public class ProductDetails implements Serializable {
    private String product_details_id;
    private String size;
    private String measurement_unit;
    private String unit_name;
    private String unit_price;
    private String discount;
    /**
     * The cart quantity is text with no range check here; callers must parse it before comparing
     * or adding to it.
     */
    private String cart_quantity;

    /**
     * Seven String parameters, so arguments passed in the wrong order still compile; they must
     * follow this order.
     */
    public ProductDetails(String product_details_id, String size, String measurement_unit, String unit_name, String unit_price, String discount, String cart_quantity) {
        this.product_details_id = product_details_id;
        this.size = size;
        this.measurement_unit = measurement_unit;
        this.unit_name = unit_name;
        this.unit_price = unit_price;
        this.discount = discount;
        this.cart_quantity = cart_quantity;
    }

    public String getCart_quantity() {
        return cart_quantity;
    }

    public String getDiscount() {
        return discount;
    }

    public String getMeasurement_unit() {
        return measurement_unit;
    }

    public String getProduct_details_id() {
        return product_details_id;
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

    public void setCart_quantity(String cart_quantity) {
        this.cart_quantity = cart_quantity;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setMeasurement_unit(String measurement_unit) {
        this.measurement_unit = measurement_unit;
    }

    public void setProduct_details_id(String product_details_id) {
        this.product_details_id = product_details_id;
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
