/*
 * Each sub-category also carries its parent category's id and name, so a screen holding only this
 * object can still open the whole category, as SubCategoryClickListener does for the "all" row.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A sub-category with the category it belongs to; id "-1" is the "all" entry the category screen adds.
 */
public class SubCategory implements Serializable {
    private String subCategoryID;
    private String subCategoryName;
    private String subCategoryImage;
    private String categoryID;
    private String categoryName;

    /**
     * Five strings in fixed order: sub-category id, name, image, then category id and name; a swap
     * compiles unnoticed.
     */
    public SubCategory(String subCategoryID, String subCategoryName, String subCategoryImage, String categoryID, String categoryName) {
        this.subCategoryID = subCategoryID;
        this.subCategoryName = subCategoryName;
        this.subCategoryImage = subCategoryImage;
        this.categoryID = categoryID;
        this.categoryName = categoryName;
    }

    public String getSubCategoryID() {
        return subCategoryID;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public String getSubCategoryImage() {
        return subCategoryImage;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
