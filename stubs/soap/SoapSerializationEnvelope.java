// Stand-in for the SOAP client library's SOAP 1.1 envelope: writes bodyOut as XML, keeps the reply's result.
package soap;

public class SoapSerializationEnvelope {
    public Object bodyOut;
    public boolean dotNet;
    public Object bodyIn;

    public String toXml() {
        SoapObject call = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        sb.append('<').append(call.name).append(" xmlns=\"").append(escape(call.namespace)).append("\">");
        for (String[] p : call.properties) {
            sb.append('<').append(p[0]).append('>').append(escape(p[1])).append("</").append(p[0]).append('>');
        }
        sb.append("</").append(call.name).append("></soap:Body></soap:Envelope>");
        return sb.toString();
    }

    /** The text of the reply's result element (the first child of the response element). */
    public Object getResponse() throws Exception {
        // Returns bodyIn as is; ksoap2 throws stored faults and returns the first property.
        if (bodyIn == null) throw new Exception("no SOAP response");
        return bodyIn;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
