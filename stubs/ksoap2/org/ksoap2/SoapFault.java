// Stand-in for ksoap2-android: only the members this app calls.
package org.ksoap2;

import java.io.IOException;

/** A SOAP 1.1 Fault from the server; thrown by HttpTransportSE.call and SoapSerializationEnvelope.getResponse. */
public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
    }
}
