/*
 * Wraps a brand's id, name and logo address in a Serializable object that keeps whatever strings
 * it was given.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A product brand: id, name and logo address.
 */
public class Brand implements Serializable {
    private String brandID;
    private String brandName;
    private String brandImage;

    /**
     * Arguments go in id, name, image order; all are strings, so a swap is not caught.
     */
    public Brand(String brandID, String brandName, String brandImage) {
        this.brandID = brandID;
        this.brandName = brandName;
        this.brandImage = brandImage;
    }

    public String getBrandID() {
        return brandID;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandImage() {
        return brandImage;
    }
}
