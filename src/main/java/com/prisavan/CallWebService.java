/*
 * Sends SOAP requests to the AEPS service and returns each response as text. Every public method
 * builds a SoapObject in the namespace from Util.Companion, adds its arguments as named
 * properties, wraps it in a SoapSerializationEnvelope with dotNet set, and posts it through a new
 * HttpTransport to getSOAP_URL_AEPS. The calls share only the TIMEOUT field; each creates its own
 * request, envelope and transport. Any exception during the call is printed, and the method
 * returns the empty string it started with instead of throwing.
 */
package com.prisavan;

import soap.SoapObject;
import soap.SoapSerializationEnvelope;

import transport.HttpTransport;

public final class CallWebService {
  /**
   * Passed unchanged to every HttpTransport this class creates.
   */
  private int TIMEOUT = 30000;

    public final String AepsBankMaster(String methodName, String tokens) {
        Util.Companion companion = Util.Companion;
        // The SOAP action is the namespace with the method name appended, so for method "GetBanks"
        // it is the namespace followed directly by "GetBanks".
        String URL = companion.getSOAP_AEPS_NAMESPACE() + methodName;
        SoapObject rpc = new SoapObject(companion.getSOAP_AEPS_NAMESPACE(), methodName);
        // Property names are sent exactly as written and must match the server's parameter names;
        // this one is "_Token" while callGetTransactionReport uses "Token".
        rpc.addProperty("_Token", tokens);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope();
        envelope.bodyOut = rpc;
        envelope.dotNet = true;
        HttpTransport transportSE = new HttpTransport(companion.getSOAP_URL_AEPS(), this.TIMEOUT);
        String string = "";
        try {
            transportSE.call(URL, envelope);
            // An exception from the call or from reading the response leaves string unchanged, so
            // the caller gets an empty string.
            string = envelope.getResponse().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
  }


    /**
     * Adds all fifteen arguments after the method name as properties, in argument order, each
     * under its own parameter name.
     */
    public final String DoAepsTxn(String methodName, String _Token, String _Retilerid, String _Productid, String _merchantid, String _requestid, String _mobileno, String _Aadharno, String _amount, String _piddata, String _bankname, String _bankid, String _long, String _lat, String _imei, String _ip) {
        Util.Companion companion = Util.Companion;
        String URL = companion.getSOAP_AEPS_NAMESPACE() + methodName;
        SoapObject rpc = new SoapObject(companion.getSOAP_AEPS_NAMESPACE(), methodName);
        rpc.addProperty("_Token", _Token);
        rpc.addProperty("_Retilerid", _Retilerid);
        rpc.addProperty("_Productid", _Productid);
        rpc.addProperty("_merchantid", _merchantid);
        rpc.addProperty("_requestid", _requestid);
        rpc.addProperty("_mobileno", _mobileno);
        rpc.addProperty("_Aadharno", _Aadharno);
        rpc.addProperty("_amount", _amount);
        rpc.addProperty("_piddata", _piddata);
        rpc.addProperty("_bankname", _bankname);
        rpc.addProperty("_bankid", _bankid);
        rpc.addProperty("_long", _long);
        rpc.addProperty("_lat", _lat);
        rpc.addProperty("_imei", _imei);
        rpc.addProperty("_ip", _ip);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope();
        envelope.bodyOut = rpc;
        envelope.dotNet = true;
        HttpTransport transportSE = new HttpTransport(companion.getSOAP_URL_AEPS(), TIMEOUT);
        String string = "";
        try {
            transportSE.call(URL, envelope);
            string = envelope.getResponse().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }


    /**
     * Unlike the other methods, these property names have no leading underscore.
     */
    public final String callGenerateSdkSessionID(String methodName, String authCode, String mpin, String retailerId, String merchantId) {
        Util.Companion companion = Util.Companion;
        String URL = companion.getSOAP_AEPS_NAMESPACE() + methodName;
        SoapObject rpc = new SoapObject(companion.getSOAP_AEPS_NAMESPACE(), methodName);
        rpc.addProperty("AuthCode", authCode);
        rpc.addProperty("Mpin", mpin);
        rpc.addProperty("Retailerid", retailerId);
        rpc.addProperty("Merchantid", merchantId);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope();
        envelope.bodyOut = rpc;
        envelope.dotNet = true;
        HttpTransport transportSE = new HttpTransport(companion.getSOAP_URL_AEPS(), TIMEOUT);
        String string = "";
        try {
            transportSE.call(URL, envelope);
            string = envelope.getResponse().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }


    /**
     * The token goes under "Token" and the date under "_Date"; the date string is sent as given,
     * in whatever format the caller supplies.
     */
    public final String callGetTransactionReport(String methodName, String token, String date) {
        Util.Companion companion = Util.Companion;
        String URL = companion.getSOAP_AEPS_NAMESPACE() + methodName;
        SoapObject rpc = new SoapObject(companion.getSOAP_AEPS_NAMESPACE(), methodName);
        rpc.addProperty("Token", token);
        rpc.addProperty("_Date", date);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope();
        envelope.bodyOut = rpc;
        envelope.dotNet = true;
        HttpTransport transportSE = new HttpTransport(companion.getSOAP_URL_AEPS(), TIMEOUT);
        String string = "";
        try {
            transportSE.call(URL, envelope);
            string = envelope.getResponse().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }
}
