/*
 * Robolectric tests that push GCM intents into GCMIntentService and wait for their effects: a
 * notification with the decrypted text, stored rows, downloaded photos, and reception or delivery
 * dates in the stub service. gcm builds each push with the text encrypted as the server does.
 * ftpLento puts a one-connection delaying proxy in front of the stub FTP server by rewriting
 * Datos.activar.FTP_PORT.
 */
package bridebex.amroute;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import bridebex.amroute.Modelo.Datos;
import bridebex.fuentes.MyFirebaseMessagingServiceTest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.IntentServiceController;

import stubs.DatosRuta;
import stubs.ServicioRuta;
import stubs.ServidorFtp;

public class GCMIntentServiceTest extends PruebaBase {

    @Test
    public void unMensajeGcmCifradoSeDescifraSeGuardaYSeAvisa() throws Exception {
        entrar("conductor1", "clave-conductor", "4321");
        DatosRuta.Mensaje m = new DatosRuta.Mensaje();
        m.De = "oficina";
        m.Para = "conductor1";
        m.Mensaje = "Carga lista en el muelle 2";
        // agregarMensaje registers the message in the stub service and returns the id the push
        // carries in "mi_id".
        String id = ServicioRuta.agregarMensaje(m);
        // The server encrypts the text; its '+' reach the app as spaces.
        String cifrado = ServicioRuta.cifrar(ServicioRuta.SEMILLA_APP, m.Mensaje).replace('+', ' ');
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
                .putExtra("from", "123456789012").putExtra("collapse_key", "do_not_collapse")
                .putExtra("mi_tipo", "Mensaje").putExtra("mi_texto", "oficina").putExtra("mi_mensaje", cifrado)
                .putExtra("mi_id", id).putExtra("mi_para", "conductor1");

        // create then startCommand delivers the intent as the system would; the work finishes
        // asynchronously, hence the polling.
        Robolectric.buildIntentService(GCMIntentService.class, gcm).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        esperar(() -> shadowOf(nm).getNotification(1) != null);
        assertEquals("Carga lista en el muelle 2", shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("1", Datos.activar.cnn.DarFila("Select count(*) n from bridebex_mensajes_recibidos where IdUsuario='conductor1' "
                + "and Usuario='oficina' and Mensaje='Carga lista en el muelle 2'").get("n"));
        // The app reports reception back, so the stub's FechaRecepcion fills in.
        esperar(() -> !ServicioRuta.datos.mensaje(id).FechaRecepcion.isEmpty());
    }

    @Test
    public void unaFotoQueTardaEnDescargarseSeGuardaDescargada() throws Exception {
        entrar("conductor1", "clave-conductor", "4321");
        Files.write(new File(ServidorFtp.carpeta, "lenta.jpg").toPath(), new byte[]{1, 2, 3});
        // The download reaches the server only after the proxy's 5 s delay.
        ftpLento();
        String url = "ftp://ftp.rutas.example:2121/lenta.jpg";

        Robolectric.buildIntentService(GCMIntentService.class, gcm("Foto", "oficina", url, "M1")).create().startCommand(0, 1);

        // Descargado reaches 1 only after the slow transfer completes.
        esperar(() -> "1".equals(Datos.activar.cnn.DarFila("Select Descargado from bridebex_fotos_recibidas where Usuario='oficina'").get("Descargado")));
    }

    @Test
    public void dosOrdenesSeguidasSeDanAmbasPorEntregadas() throws Exception {
        entrar("conductor1", "clave-conductor", "4321");
        int primera = MyFirebaseMessagingServiceTest.orden("DOC-6001", "oficina", 0);
        int segunda = MyFirebaseMessagingServiceTest.orden("DOC-6002", "oficina", 0);

        IntentServiceController<GCMIntentService> servicio = Robolectric.buildIntentService(GCMIntentService.class,
                gcm("OrdenDeTrabajo", "oficina", "-", String.valueOf(primera))).create();
        servicio.startCommand(0, 1);
        // The second order is handed to the same service instance while the first may still be
        // running; both must get a delivery date.
        servicio.get().onStartCommand(gcm("OrdenDeTrabajo", "oficina", "-", String.valueOf(segunda)), 0, 2);

        esperar(() -> !ServicioRuta.datos.orden(primera).FechaEntrega.isEmpty());
        esperar(() -> !ServicioRuta.datos.orden(segunda).FechaEntrega.isEmpty());
    }

    @Test
    public void elAvisoDeMensajeLlevaAlUltimoRemitenteAunqueLlegueUnaOrden() throws Exception {
        entrar("conductor1", "clave-conductor", "4321");
        int orden = MyFirebaseMessagingServiceTest.orden("DOC-7001", "oficina", 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        IntentServiceController<GCMIntentService> servicio = Robolectric.buildIntentService(GCMIntentService.class,
                gcm("Mensaje", "oficina", "Hola", "M1")).create();
        servicio.startCommand(0, 1);
        // Two messages from different senders, then an order; notification 2 appearing shows the
        // later pushes were handled.
        servicio.get().onStartCommand(gcm("Mensaje", "comercial1", "Voy", "M1"), 0, 2);
        servicio.get().onStartCommand(gcm("OrdenDeTrabajo", "oficina", "-", String.valueOf(orden)), 0, 3);
        esperar(() -> shadowOf(nm).getNotification(2) != null);

        // Notification 1's tap intent names comercial1, the latest message sender, even though an
        // order arrived afterwards.
        Intent alTocar = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals("comercial1", alTocar.getStringExtra("Usuario"));
        assertEquals("Mensaje", alTocar.getStringExtra("TipoAccion"));
    }

    /** A GCM push as the server sends it: the text encrypted, its '+' reaching the app as spaces. */
    private Intent gcm(String tipo, String de, String mensaje, String id) throws Exception {
        // Carries only the mi_ extras, without the from and collapse_key of the first test's
        // intent.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
                .putExtra("mi_tipo", tipo).putExtra("mi_texto", de).putExtra("mi_id", id).putExtra("mi_para", "conductor1")
                .putExtra("mi_mensaje", ServicioRuta.cifrar(ServicioRuta.SEMILLA_APP, mensaje).replace('+', ' '));
    }

    /** Points the app's FTP at a way to the FTP server that passes nothing on for its first 5 s. */
    public static void ftpLento() throws IOException {
        // Port 0 picks a free port and the backlog of 1 fits the single connection accepted, bound
        // on the FTP host's address.
        ServerSocket escucha = new ServerSocket(0, 1, InetAddress.getByName(Datos.activar.FTP_URL));
        // The real server's address is captured before the port is rewritten to point at the
        // proxy.
        InetSocketAddress servidor = new InetSocketAddress(Datos.activar.FTP_URL, Datos.activar.FTP_PUERTO);
        Datos.activar.FTP_PUERTO = escucha.getLocalPort();
        new Thread(() -> {
            // Try-with-resources closes all three sockets once the app-to-server copy ends, which
            // also ends the reverse copy.
            try (ServerSocket s = escucha; Socket app = s.accept(); Socket ftp = new Socket()) {
                Thread.sleep(5000);
                ftp.connect(servidor);
                // One thread copies each direction, since each transfer blocks until its stream
                // ends.
                new Thread(() -> pasar(ftp, app)).start();
                pasar(app, ftp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private static void pasar(Socket de, Socket a) {
        try (InputStream entrada = de.getInputStream(); OutputStream salida = a.getOutputStream()) {
            // Copies until end of stream; closing the streams closes their sockets.
            entrada.transferTo(salida);
        } catch (IOException e) {
            // the other side closed
        }
    }
}
