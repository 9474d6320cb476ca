/*
 * Holds one bank entry as four strings (id, bank name, iinno and an active flag), all set by the
 * constructor and replaceable through setters. Because it is Serializable, the whole object can be
 * stored or passed as one value.
 */
package com.fennotro.money_transfer.aeps.teldevik.data;

import java.io.Serializable;

public class TeldevikAEPSBank implements Serializable {
    private String id;
    private String bankName;
    private String iinno;
    private String activeFlag;

    public TeldevikAEPSBank(String id, String bankName, String iinno, String activeFlag) {
        this.id = id;
        this.bankName = bankName;
        this.iinno = iinno;
        this.activeFlag = activeFlag;
    }

    public String getActiveFlag() { return activeFlag; }
    public String getBankName() { return bankName; }
    public String getId() { return id; }
    public String getIinno() { return iinno; }

    public void setActiveFlag(String activeFlag) { this.activeFlag = activeFlag; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public void setId(String id) { this.id = id; }
    public void setIinno(String iinno) { this.iinno = iinno; }

    /**
     * Returns only the bank name, so any list or adapter that shows items through toString
     * displays the name and none of the other fields.
     */
    @Override
    public String toString() { return bankName; }
}
