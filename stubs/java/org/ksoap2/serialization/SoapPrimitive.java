package org.ksoap2.serialization;

/** Stand-in for ksoap2-android's SoapPrimitive: the text of a SOAP result element. */
public class SoapPrimitive {

    private final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
