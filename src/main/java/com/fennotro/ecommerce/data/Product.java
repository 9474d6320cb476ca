/*
 * Holds a product's catalogue data as strings, along with a nullable wishlist flag and a list of
 * its ProductDetails variants. The list is an ArrayList, and ProductDetails is Serializable, so a
 * product and its variants serialize together. The list reference is stored and returned as it is,
 * without copying, so a caller that changes the returned list changes this product.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements Serializable {
    private String product_id;
    private String product_name;
    private String description;
    private String brand_id;
    private String brand_name;
    private String image;
    private String average_rating;
    /**
     * A boxed Boolean, so it can be null; unboxing a null value into a primitive boolean throws
     * NullPointerException.
     */
    private Boolean isInWishlist;
    private ArrayList<ProductDetails> details_list;

    /**
     * The variants list is kept by reference, and it may be null if null is passed here.
     */
    public Product(String product_id, String product_name, String description, String brand_id, String brand_name, String image, String average_rating, Boolean isInWishlist, ArrayList<ProductDetails> details_list) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.description = description;
        this.brand_id = brand_id;
        this.brand_name = brand_name;
        this.image = image;
        this.average_rating = average_rating;
        this.isInWishlist = isInWishlist;
        this.details_list = details_list;
    }

    public String getAverage_rating() {
        return average_rating;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<ProductDetails> getDetails_list() {
        return details_list;
    }

    public String getImage() {
        return image;
    }

    /**
     * Accessor names drop the "is" prefix of the field: getInWishlist and setInWishlist.
     */
    public Boolean getInWishlist() {
        return isInWishlist;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setAverage_rating(String average_rating) {
        this.average_rating = average_rating;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetails_list(ArrayList<ProductDetails> details_list) {
        this.details_list = details_list;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInWishlist(Boolean inWishlist) {
        isInWishlist = inWishlist;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }
}
