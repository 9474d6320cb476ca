// Stand-in for the SOAP client library's request object (a ksoap2-style SoapObject): a named call with properties.
package soap;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    public final String namespace;
    public final String name;
    public final List<String[]> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // Stores every value as text and null as empty; ksoap2 keeps the value object itself.
        properties.add(new String[]{name, value == null ? "" : String.valueOf(value)});
        return this;
    }
}
