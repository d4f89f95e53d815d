package org.ksoap2;

import java.io.IOException;

/** Stand-in for ksoap2-android's SoapFault: a soap:Fault reply, its message being the faultstring. */
public class SoapFault extends IOException {

    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
