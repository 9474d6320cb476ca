// Stand-in for the SOAP client library's HTTP transport: POSTs the envelope, reads the result element's text.
package transport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import soap.SoapSerializationEnvelope;

public class HttpTransport {
    public final String url;
    public final int timeout;

    public HttpTransport(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        conn.setRequestProperty("SOAPAction", soapAction);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(envelope.toXml().getBytes(StandardCharsets.UTF_8));
        }
        int code = conn.getResponseCode();
        try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            if (in == null) throw new Exception("HTTP " + code);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            Document doc = factory.newDocumentBuilder().parse(in);
            NodeList bodies = doc.getElementsByTagNameNS("*", "Body");
            Element response = bodies.getLength() > 0 ? firstElement(bodies.item(0)) : null;
            if (response == null || "Fault".equals(response.getLocalName())) {
                throw new Exception(response == null ? "empty SOAP body" : response.getTextContent());
            }
            Element result = firstElement(response);
            // Only the result element's text is kept, as a String in bodyIn, whereas the library's
            // transport parses the reply into SOAP objects; a Fault reply here throws from call
            // with only the fault's text.
            envelope.bodyIn = result != null ? result.getTextContent() : response.getTextContent();
        }
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) return (Element) n;
        }
        return null;
    }
}
