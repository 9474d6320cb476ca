package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A shop category as the category list sends it: id, name and image address.
 */
public class Category implements Serializable {
    private String categoryID;
    private String categoryName;
    private String categoryImage;

    /**
     * The arguments go as id, name, image. Since all are strings, a swapped pair still compiles.
     */
    public Category(String categoryID, String categoryName, String categoryImage) {
        this.categoryID = categoryID;
        this.categoryName = categoryName;
        this.categoryImage = categoryImage;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }
}
