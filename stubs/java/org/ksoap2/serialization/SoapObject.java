package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ksoap2-android's SoapObject: an operation (namespace, name) and its arguments in order. */
public class SoapObject {

    final String namespace;
    final String name;
    final List<String[]> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.add(new String[]{name, String.valueOf(value)});
        return this;
    }
}
