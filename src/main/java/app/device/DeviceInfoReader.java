/*
 * Turns the XML strings carried in an RD service reply Intent into DeviceInfo and PidData objects.
 * readInfo reads the DEVICE_INFO root's attributes and its srno Param, then drops the result if
 * RD_SERVICE_INFO reports NOTREADY. readPidData reads PID_DATA. For device fields the capture
 * lacks, it falls back to a DeviceInfo from an earlier readInfo. Three private helpers do the XML
 * work: root parses a string to its document element, first finds a tag, and param reads a named
 * Param value.
 */
package app.device;

import android.content.Context;
import android.content.Intent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the replies of a UIDAI RD service app: the INFO reply (extras RD_SERVICE_INFO and DEVICE_INFO)
 * and the CAPTURE reply (extra PID_DATA), both XML.
 */
public final class DeviceInfoReader {
    public final int mode;

    public DeviceInfoReader(int mode) {
        this.mode = mode;
    }

    /** Device details from an INFO reply; null when there is no reply or the device is not ready. */
    public DeviceInfo readInfo(Context context, Intent data) {
        if (data == null) return null;
        // A missing extra gives null, which root turns into null, so the method returns null.
        String deviceXml = data.getStringExtra("DEVICE_INFO");
        String serviceXml = data.getStringExtra("RD_SERVICE_INFO");
        Element device = root(deviceXml);
        if (device == null) return null;
        DeviceInfo info = new DeviceInfo();
        info.dpId = device.getAttribute("dpId");
        info.rdsId = device.getAttribute("rdsId");
        info.rdsVer = device.getAttribute("rdsVer");
        info.dc = device.getAttribute("dc");
        info.mi = device.getAttribute("mi");
        info.mc = device.getAttribute("mc");
        info.srno = param(device, "srno");
        Element service = root(serviceXml);
        // A missing or unparsable service reply does not reject the device; only an explicit
        // NOTREADY status does, compared ignoring case.
        if (service != null) {
            info.rdServiceStatus = service.getAttribute("status");
            if (info.rdServiceStatus.equalsIgnoreCase("NOTREADY")) return null;
        }
        return info;
    }

    /** Capture fields from a CAPTURE reply; null when there is none or its Resp errCode is not 0. */
    public PidData readPidData(Context context, Intent data, DeviceInfo deviceInfo) {
        if (data == null) return null;
        String xml = data.getStringExtra("PID_DATA");
        Element root = root(xml);
        if (root == null) return null;
        Element resp = first(root, "Resp");
        // errCode must be exactly "0". A missing attribute reads as "" and fails too, so
        // errCode="720" or no errCode both give null.
        if (resp == null || !"0".equals(resp.getAttribute("errCode"))) return null;
        PidData pid = new PidData();
        pid.errCode = resp.getAttribute("errCode");
        pid.errInfo = resp.getAttribute("errInfo");
        pid.fCount = resp.getAttribute("fCount");
        pid.iCount = resp.getAttribute("iCount");
        pid.pCount = resp.getAttribute("pCount");
        pid.pType = resp.getAttribute("pType");
        pid.nmPoints = resp.getAttribute("nmPoints");
        pid.qScore = resp.getAttribute("qScore");
        Element device = first(root, "DeviceInfo");
        // Each device field comes from the capture's own DeviceInfo element when there is one,
        // else from the given deviceInfo, else "".
        pid.dpId = device != null ? device.getAttribute("dpId") : deviceInfo != null ? deviceInfo.dpId : "";
        pid.rdsId = device != null ? device.getAttribute("rdsId") : deviceInfo != null ? deviceInfo.rdsId : "";
        pid.rdsVer = device != null ? device.getAttribute("rdsVer") : deviceInfo != null ? deviceInfo.rdsVer : "";
        pid.dc = device != null ? device.getAttribute("dc") : deviceInfo != null ? deviceInfo.dc : "";
        pid.mi = device != null ? device.getAttribute("mi") : deviceInfo != null ? deviceInfo.mi : "";
        pid.mc = device != null ? device.getAttribute("mc") : deviceInfo != null ? deviceInfo.mc : "";
        String srno = device != null ? param(device, "srno") : "";
        // The serial number falls back to deviceInfo.srno even when the capture has a DeviceInfo
        // element whose srno Param is missing or empty.
        pid.srno = !srno.isEmpty() ? srno : deviceInfo != null ? deviceInfo.srno : "";
        Element skey = first(root, "Skey");
        if (skey != null) {
            pid.ci = skey.getAttribute("ci");
            // Trimming drops the whitespace that XML layout puts around the element text.
            pid.sessionKey = skey.getTextContent().trim();
        }
        Element hmac = first(root, "Hmac");
        if (hmac != null) pid.hmac = hmac.getTextContent().trim();
        Element pidBlock = first(root, "Data");
        if (pidBlock != null) {
            pid.pidDataType = pidBlock.getAttribute("type");
            pid.pidData = pidBlock.getTextContent().trim();
        }
        return pid;
    }

    private static Element root(String xml) {
        // Null or blank input is treated as no reply, without attempting a parse.
        if (xml == null || xml.trim().isEmpty()) return null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references are kept as reference nodes rather than expanded into the element
            // text.
            factory.setExpandEntityReferences(false);
            Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            return doc.getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    private static Element first(Element parent, String tag) {
        // Checks the element itself first, because getElementsByTagName only searches descendants.
        // Asking for "DeviceInfo" on a DeviceInfo root therefore returns the root.
        if (parent.getTagName().equals(tag)) return parent;
        NodeList list = parent.getElementsByTagName(tag);
        // When the tag occurs more than once, only the first match in document order is used.
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    private static String param(Element device, String name) {
        NodeList params = device.getElementsByTagName("Param");
        for (int i = 0; i < params.getLength(); i++) {
            Element p = (Element) params.item(i);
            // Returns the value of the first Param whose name matches. The "" returned when none
            // matches is what lets readPidData fall back with isEmpty.
            if (name.equals(p.getAttribute("name"))) return p.getAttribute("value");
        }
        return "";
    }
}
