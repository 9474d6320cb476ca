/*
 * Describes one payment option as an id, a title, an icon number, a message, api_id and a minimum
 * and maximum amount, set by the constructor and exposed through getters and setters.
 */
package com.fennotro.data;

import java.io.Serializable;

public class PaymentOption implements Serializable {
    /**
     * id and icon are boxed Integers, so either can be null, and unboxing a null one into an int
     * throws NullPointerException.
     */
    private Integer id;
    private String title;
    private Integer icon;
    private String message;
    private String api_id;
    /**
     * min_amt and max_amt are stored as given, without parsing or ordering, so a caller testing an
     * amount against them must parse both first.
     */
    private String min_amt;
    private String max_amt;

    public PaymentOption(Integer id, String title, Integer icon, String message, String api_id, String min_amt, String max_amt) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.message = message;
        this.api_id = api_id;
        this.min_amt = min_amt;
        this.max_amt = max_amt;
    }

    public String getApi_id() {
        return api_id;
    }

    public Integer getIcon() {
        return icon;
    }

    public Integer getId() {
        return id;
    }

    public String getMax_amt() {
        return max_amt;
    }

    public String getMessage() {
        return message;
    }

    public String getMin_amt() {
        return min_amt;
    }

    public String getTitle() {
        return title;
    }

    public void setApi_id(String api_id) {
        this.api_id = api_id;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMax_amt(String max_amt) {
        this.max_amt = max_amt;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMin_amt(String min_amt) {
        this.min_amt = min_amt;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
