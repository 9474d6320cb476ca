package com.prisavan.aadharScan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Aadhaar QR code's text (PrintLetterBarcodeData XML): the uid attribute, "" when absent. */
public class ScanResult {
    public String uid = "";

    public ScanResult(String xml) {
        // \b keeps longer names ending in uid, such as "xuid=", from matching. A null text is
        // treated as "". Only the first match is used.
        Matcher m = Pattern.compile("\\buid=\"([^\"]*)\"").matcher(xml == null ? "" : xml);
        if (m.find()) uid = m.group(1);
    }
}
