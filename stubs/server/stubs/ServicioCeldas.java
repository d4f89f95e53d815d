// Stand-in for OpenCelliD's cell lookup (http://opencellid.org/cell/get), on port 80 of the address
// the hosts file gives that name: answers from the data file's cell table, with the <cell .../>
// element on the third line.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ServicioCeldas {

    private static HttpServer servidor;

    static synchronized void iniciar() throws IOException {
        if (servidor != null) return;
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("opencellid.org"), 80), 0);
        servidor.createContext("/cell/get", ServicioCeldas::atender);
        servidor.start();
    }

    private static void atender(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String consulta = ex.getRequestURI().getRawQuery();
        for (String par : consulta == null ? new String[0] : consulta.split("&")) {
            String[] kv = par.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        DatosRuta.Celda celda = null;
        for (DatosRuta.Celda c : ServicioRuta.datos.celdas) {
            if (c.mcc.equals(q.get("mcc")) && c.mnc.equals(q.get("mnc")) && c.lac.equals(q.get("lac"))
                    && c.cellid.equals(q.get("cellid"))) celda = c;
        }
        if (celda == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rsp stat=\"ok\">\n<cell lat=\"" + celda.lat + "\" lon=\""
                + celda.lon + "\" mcc=\"" + celda.mcc + "\" mnc=\"" + celda.mnc + "\" lac=\"" + celda.lac + "\" cellid=\""
                + celda.cellid + "\"/>\n</rsp>\n").getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
