/*
 * Checks ConexionServicio's SOAP calls and FTP upload. The first test runs its own HttpServer to
 * capture the request body. The others use ServicioRuta and ServidorFtp from the stubs package.
 */
package bridebex.amedidadatos;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bridebex.amroute.PruebaBase;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.DatosRuta;
import stubs.ServicioRuta;
import stubs.ServidorFtp;

public class ConexionServicioTest extends PruebaBase {

    @Test
    public void laLlamadaAsincronaEnviaEnterosUnaHoraYUnValorVacio() throws Exception {
        List<String> peticiones = new ArrayList<>();
        // Port 0 lets the system choose a free port, read back later through getAddress.
        HttpServer servicio = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servicio.createContext("/", ex -> {
            peticiones.add(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            // A minimal SOAP reply whose HoraResult of 1 is what ConexionServicio1 must return.
            byte[] b = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<HoraResponse><HoraResult>1</HoraResult></HoraResponse></soap:Body></soap:Envelope>").getBytes(UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        servicio.start();
        try {
            String url = "http://127.0.0.1:" + servicio.getAddress().getPort() + "/";
            // Each argument is a "name:value" string. The assertion below requires "arg1:10:30:00"
            // to keep the whole time as the value and "arg2:" to send an empty element.
            assertEquals("1", ConexionServicio.ConexionServicio1(url, url, url, "Hora", argumentos("arg1:10:30:00", "arg2:"), "Si"));
            assertTrue(peticiones.get(0).contains("<arg1>10:30:00</arg1><arg2></arg2>"));
        } finally {
            servicio.stop(0);
        }
    }

    @Test
    public void unaLlamadaQueFallaNoDevuelveLaRespuestaDeLaAnterior() {
        String ns = ServicioRuta.NS, url = ServicioRuta.URL;
        assertEquals("1", ConexionServicio.ConexionServicio1(ns, url, ns, "ActualizaUltimaConexion",
                argumentos("arg1:cuenta@cliente.example", "arg2:conductor1"), "No"));

        // The second call, with null arguments, must return "error" rather than repeat the "1"
        // from the first call.
        assertEquals("error", ConexionServicio.ConexionServicio1(ns, url, ns, "ActualizaUltimaConexion", null, "No"));
    }

    @Test
    public void unaSubidaSinLaCarpetaDelFtpNoSeDaPorHecha() throws Exception {
        DatosRuta.Ftp ftp = ServicioRuta.datos.ftp;
        File foto = File.createTempFile("foto", ".jpg");
        // With the server's folder deleted the upload cannot land, and ConexionServicioFTP must
        // report "error".
        assertTrue(ServidorFtp.carpeta.delete());

        assertEquals("error", ConexionServicio.ConexionServicioFTP(ftp.Url, ftp.Usuario, ftp.Pwd, ftp.Carpeta,
                ftp.Puerto, "GF Route", foto.getPath(), foto.getParent() + "/"));
    }

    private static ArrayList<DatosItems> argumentos(String... valores) {
        ArrayList<DatosItems> lista = new ArrayList<>();
        for (String v : valores) {
            DatosItems d = new DatosItems();
            d.Valor = v;
            lista.add(d);
        }
        return lista;
    }
}
