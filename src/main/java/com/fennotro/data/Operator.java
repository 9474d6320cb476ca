/*
 * Serializable description of one operator: an id, a display name, an image name and an optional
 * decoded bitmap.
 */
package com.fennotro.data;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Operator implements Serializable {
    public String operator_id;
    public String operator_name;
    public String image_name;
    /**
     * Bitmap is not Serializable, so this field is transient; a deserialized copy has a null
     * bitmap and only image_name to go on.
     */
    public transient Bitmap operator_image;

    public Operator(String operator_id, String operator_name, String image_name, Bitmap operator_image) {
        this.operator_id = operator_id;
        this.operator_name = operator_name;
        this.image_name = image_name;
        this.operator_image = operator_image;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public Bitmap getOperator_image() {
        return operator_image;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public void setOperator_id(String operator_id) {
        this.operator_id = operator_id;
    }

    public void setOperator_image(Bitmap operator_image) {
        this.operator_image = operator_image;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    /**
     * Returns the operator name, so converting an Operator to a string, as a list adapter does,
     * shows its name; null if unset.
     */
    @Override
    public String toString() {
        return operator_name;
    }
}
