package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/** Stand-in for ksoap2-android's HttpTransportSE: POSTs the envelope to the service URL and reads the reply. */
public class HttpTransportSE {

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] body = envelope.toXml();
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(15000);
            con.setReadTimeout(60000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            con.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = con.getOutputStream()) {
                out.write(body);
            }
            int code = con.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                try (InputStream in = con.getInputStream()) {
                    envelope.parse(in);
                }
                return;
            }
            // A fault comes back with an error status; its faultstring is the message thrown.
            InputStream err = con.getErrorStream();
            if (err != null) {
                try (InputStream in = err) {
                    envelope.parse(in);
                } catch (SoapFault fault) {
                    throw fault;
                } catch (IOException notSoap) {
                    // not a SOAP reply: the HTTP status is reported below
                }
            }
            throw new IOException("HTTP " + code);
        } finally {
            con.disconnect();
        }
    }
}
