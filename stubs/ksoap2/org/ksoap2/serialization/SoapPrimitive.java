// Stand-in for ksoap2-android: only the members this app calls.
package org.ksoap2.serialization;

/** A simple SOAP value read from an element's text; toString() is that text. */
public class SoapPrimitive {

    protected String namespace;
    protected String name;
    protected String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
