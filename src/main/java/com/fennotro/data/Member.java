/*
 * Holds a member's id, first and last name, balance and display id, all as strings. The fields are
 * set in the constructor and changed through setters without any checks. The class is Serializable
 * with no transient fields.
 */
package com.fennotro.data;

import java.io.Serializable;

public class Member implements Serializable {
    private String ID;
    private String FirstName;
    private String LastName;
    /**
     * The balance is stored as text and never parsed here, so any arithmetic must convert it first
     * and handle values that are not numbers.
     */
    private String Balance;
    private String DisplayID;

    /**
     * Unlike the other parameters, ID and displayID are separate values; nothing ties one to the
     * other.
     */
    public Member(String ID, String firstName, String lastName, String balance, String displayID) {
        this.ID = ID;
        this.FirstName = firstName;
        this.LastName = lastName;
        this.Balance = balance;
        this.DisplayID = displayID;
    }

    public String getBalance() {
        return Balance;
    }

    public String getDisplayID() {
        return DisplayID;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getID() {
        return ID;
    }

    public String getLastName() {
        return LastName;
    }

    public void setBalance(String balance) {
        Balance = balance;
    }

    public void setDisplayID(String displayID) {
        DisplayID = displayID;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }
}
