package app.device;

/** The fingerprint device's details from the RD service INFO reply (its DeviceInfo element). */
public final class DeviceInfo {
    /**
     * Every field starts as empty text, and missing attributes also read as empty, so no field is
     * null.
     */
    public String dpId = "";
    public String rdsId = "";
    public String rdsVer = "";
    public String dc = "";
    public String mi = "";
    public String mc = "";
    public String srno = "";
    public String rdServiceStatus = "";
}
