// Stand-in for ksoap2-android: only the members this app calls.
package org.ksoap2.serialization;

/** A named property of a SoapObject. */
public class PropertyInfo {

    public String name;
    private Object type;
    private Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public Object getType() {
        return type;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + " : " + value;
    }
}
