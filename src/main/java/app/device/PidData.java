package app.device;

/** The fields of an RD service capture reply (PID_DATA) that the AEPS transaction request sends. */
public final class PidData {
    /**
     * Every field defaults to an empty string, so any field the capture reply did not fill reads
     * as "" rather than null.
     */
    public String pidDataType = "";
    public String pidData = "";
    public String ci = "";
    public String dc = "";
    public String dpId = "";
    public String errCode = "";
    public String errInfo = "";
    public String fCount = "";
    public String hmac = "";
    public String iCount = "";
    public String mc = "";
    public String mi = "";
    public String nmPoints = "";
    public String pCount = "";
    public String pType = "";
    public String qScore = "";
    public String rdsId = "";
    public String rdsVer = "";
    public String sessionKey = "";
    public String srno = "";
}
