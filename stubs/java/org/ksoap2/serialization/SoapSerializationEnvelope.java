package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for ksoap2-android's SoapSerializationEnvelope: writes the request as a SOAP 1.1
 * envelope in the form a .NET service reads (operation in its namespace, one child element per
 * argument) and reads the result text or fault out of the reply.
 */
public class SoapSerializationEnvelope {

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The service is .NET; the envelope is always written in the form .NET expects. */
    public boolean dotNet;

    private SoapObject request;
    private SoapPrimitive response;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        this.request = request;
    }

    public Object getResponse() {
        return response;
    }

    /** The request body sent by HttpTransportSE. */
    public byte[] toXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS).append("\"><soap:Body><")
                .append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
        for (String[] p : request.properties) {
            sb.append('<').append(p[0]).append('>').append(escape(p[1])).append("</").append(p[0]).append('>');
        }
        sb.append("</").append(request.name).append("></soap:Body></soap:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Reads the reply: keeps the result text, or throws a SoapFault carrying the faultstring. */
    public void parse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            body = (Element) factory.newDocumentBuilder().parse(in)
                    .getElementsByTagNameNS(SOAP_NS, "Body").item(0);
        } catch (Exception e) {
            throw new IOException("Invalid SOAP reply", e);
        }
        Element first = body == null ? null : firstElement(body);
        if (first == null) {
            throw new IOException("Empty SOAP reply");
        }
        if (SOAP_NS.equals(first.getNamespaceURI()) && "Fault".equals(first.getLocalName())) {
            Node fault = first.getElementsByTagName("faultstring").item(0);
            throw new SoapFault(fault == null ? "SOAP fault" : fault.getTextContent());
        }
        Element result = firstElement(first);
        response = result == null ? null : new SoapPrimitive(result.getTextContent());
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
