/*
 * Pairs a circle's id with its display name, both kept as strings; the class is Serializable.
 */
package com.fennotro.data;

import java.io.Serializable;

public class Circle implements Serializable {
    private String circle_id;
    private String circle_name;

    public Circle(String circle_id, String circle_name) {
        this.circle_id = circle_id;
        this.circle_name = circle_name;
    }

    public String getCircle_id() {
        return circle_id;
    }

    public String getCircle_name() {
        return circle_name;
    }

    public void setCircle_id(String circle_id) {
        this.circle_id = circle_id;
    }

    public void setCircle_name(String circle_name) {
        this.circle_name = circle_name;
    }

    /**
     * Only the name is returned, so two circles with different ids but the same name print
     * identically.
     */
    @Override
    public String toString() {
        return circle_name;
    }
}
