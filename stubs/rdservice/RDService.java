// Stand-in for a UIDAI RD service app (the fingerprint scanner is a device): the replies it gives to the INFO and CAPTURE intents.
package rdservice;

import android.content.Intent;

/**
 * A registered-device service answers "in.gov.uidai.rdservice.fp.INFO" with RD_SERVICE_INFO and
 * DEVICE_INFO, and "in.gov.uidai.rdservice.fp.CAPTURE" with PID_DATA (XML). Here the scanner is this
 * class: a test hands the reply it builds back to the screen that sent the intent.
 */
public final class RDService {
    public static final String INFO = "in.gov.uidai.rdservice.fp.INFO";
    public static final String CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE";

    private RDService() {
    }

    private static String device(String serial) {
        return "<DeviceInfo dpId=\"MANTRA.MSIPL\" rdsId=\"MANTRA.WIN.001\" rdsVer=\"1.0.8\" dc=\"dc-" + serial
                + "\" mi=\"MFS100\" mc=\"MC" + serial + "\"><additional_info><Param name=\"srno\" value=\""
                + serial + "\"/></additional_info></DeviceInfo>";
    }

    /** The INFO reply of a connected scanner ("READY"), or of one that is not plugged in ("NOTREADY"). */
    public static Intent info(String serial, boolean ready) {
        return new Intent()
                .putExtra("RD_SERVICE_INFO", "<RDService status=\"" + (ready ? "READY" : "NOTREADY") + "\" info=\"RD service\"/>")
                .putExtra("DEVICE_INFO", device(serial));
    }

    /** The CAPTURE reply for a finger placed on the scanner: errCode 0 and the encrypted PID block. */
    public static Intent capture(String serial, String pidBlock) {
        return new Intent().putExtra("PID_DATA", "<PidData><Resp errCode=\"0\" errInfo=\"Success\" fCount=\"1\" fType=\"0\""
                + " iCount=\"0\" pCount=\"0\" pType=\"0\" nmPoints=\"30\" qScore=\"70\"/>" + device(serial)
                + "<Skey ci=\"20250929\">c2Vzc2lvbmtleQ==</Skey><Hmac>aG1hYw==</Hmac><Data type=\"X\">" + pidBlock
                + "</Data></PidData>");
    }

    /** The CAPTURE reply when no finger was read in time (a non-zero errCode). */
    public static Intent captureTimedOut() {
        return new Intent().putExtra("PID_DATA", "<PidData><Resp errCode=\"700\" errInfo=\"Capture timed out\"/></PidData>");
    }
}
