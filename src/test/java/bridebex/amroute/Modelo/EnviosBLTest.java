/*
 * Checks the offline send queue: actions taken with no network or with the service down are stored
 * as entries of a kind, and a connectivity broadcast replays them, keeping any that fail. A push
 * for a delivered job makes queued photo uploads, their registrations and task confirmations go
 * out. A position from a cell the service cannot place stays queued until it can. Tests drive the
 * UI, the GPS alarm and FCM pushes through PruebaEnvios helpers and read the queue, oldest first,
 * with cola.
 */
package bridebex.amroute.Modelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import bridebex.amroute.ConfirmarInstruccionActivity;
import bridebex.amroute.MensajeriaActivity;
import bridebex.amroute.MenuActivity;
import bridebex.amroute.R;
import bridebex.fuentes.MyFirebaseMessagingService;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.DatosRuta;
import stubs.ServicioRuta;
import stubs.ServidorFtp;

public class EnviosBLTest extends PruebaEnvios {

    @Test
    public void alVolverLaRedSeEnviaLaColaYLoQueFallaSeQueda() {
        // The network is off and the service is down, so each action below is queued instead of
        // sent.
        MenuActivity menu = menu("comercial1", "clave-comercial");
        red(false);
        ServicioRuta.caido = true;
        // A message to the office.
        MenuActivity.view6.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView contactos = menu.findViewById(R.id.lvContactos);
        contactos.performItemClick(contactos.getAdapter().getView(0, null, contactos), 0, 0);
        MensajeriaActivity conversacion = abrir(siguiente(menu));
        ((TextView) conversacion.findViewById(R.id.etMensaje)).setText("Llego tarde");
        conversacion.findViewById(R.id.fab).performClick();
        // Sending while offline queues one Mensaje entry.
        esperar(() -> cola().equals(Collections.singletonList("Mensaje")));
        // The form of an order's task.
        MenuActivity.view6.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        ListView ordenes = menu.findViewById(R.id.lvOrdenes);
        // The first order's task link opens the task form as a dialog; confirming it queues a
        // Trabajo entry.
        ordenes.getAdapter().getView(0, null, ordenes).findViewById(R.id.txtEnlace).performClick();
        Dialog tarea = ShadowDialog.getLatestDialog();
        tarea.findViewById(R.id.btnConfirmarTarea).performClick();
        esperar(() -> cola().size() == 2);
        // A GPS position.
        sonarAlarma();
        fijarPosicion(37.3891, -5.9845);
        sonarAlarma();
        esperar(() -> cola().size() == 3);
        // A new order announced by a push.
        DatosRuta.Orden nueva = new DatosRuta.Orden();
        nueva.CodigoCliente = "cuenta@cliente.example";
        nueva.De = "comercial1";
        nueva.Para = "conductor2";
        nueva.NumeroDocumento = "DOC-2001";
        nueva.Formulario = "P-1,A-1,1,AMB,R-1,1-A";
        // agregarOrden returns the service's id for the order; the push carrying that id makes the
        // app fetch it, which is queued as TrabajoRecoger while the service is down.
        int id = ServicioRuta.agregarOrden(nueva);
        recibir("OrdenDeTrabajo", "", String.valueOf(id));
        esperar(() -> cola().size() == 4);
        assertEquals(Arrays.asList("Mensaje", "Trabajo", "PosicionGPS", "TrabajoRecoger"), cola());

        ServicioRuta.caido = false;
        // EnviaMensaje is made to fail, and restoring the network replays the queue.
        ServicioRuta.fallan.add("EnviaMensaje");
        red(true);

        // Every entry except the failing message leaves the queue; the message stays for a later
        // retry.
        esperar(() -> cola().equals(Collections.singletonList("Mensaje")));
        // The task's form ("Carga,O": nothing to fill in) came back empty.
        assertEquals("", ServicioRuta.datos.tarea(5006).Formulario);
        // The position is sent as latitude@longitude.
        assertEquals("37.3891@-5.9845", ServicioRuta.datos.posiciones.get(0).Posicion);
        // The replayed fetch stored the new order locally under the service's id.
        assertEquals("DOC-2001", Datos.activar.cnn.DarFila("Select NumeroDocumento from bridebex_orden_de_trabajo where Id=" + id).get("NumeroDocumento"));
        // The service never received the message whose send failed.
        assertTrue(ServicioRuta.datos.mensajes.stream().noneMatch(m -> m.Mensaje.equals("Llego tarde")));
    }

    @Test
    public void trasUnPushSeSubenYSeRegistranLasFotosEnColaYSeEnviaLaConfirmacion() throws Exception {
        MenuActivity menu = menu("conductor1", "clave-conductor");
        // With FTP down, the first photo's upload fails and is queued as ArchivoTarea.
        ServidorFtp.caido(true);
        String subida = confirmar(menu, "5001", true);
        ServidorFtp.caido(false);
        // FTP works but the registration call fails, so the file reaches the server while its
        // RegistroArchivoTarea is queued.
        ServicioRuta.fallan.add("ArchivoTareaRecoger");
        String registro = confirmar(menu, "5002", true);
        ServicioRuta.fallan.clear();
        // With the service down and no photo, the confirmation itself is queued as Tarea.
        ServicioRuta.caido = true;
        confirmar(menu, "5003", false);
        ServicioRuta.caido = false;
        assertEquals(Arrays.asList("ArchivoTarea", "RegistroArchivoTarea", "Tarea"), cola());
        // Nothing is registered on the service yet, although the second photo is already on the
        // FTP server.
        assertTrue(ServicioRuta.datos.archivos.isEmpty());
        assertTrue(new File(ServidorFtp.carpeta, registro).exists());

        // A TrabajoEntregado push for order 1001, after which the queue must empty.
        recibir("TrabajoEntregado", "17/12/2026 10:30:00", "1001");

        esperar(() -> cola().isEmpty());
        assertTrue(new File(ServidorFtp.carpeta, subida).exists());
        // The service's registry holds one entry, the second photo, filed against DOC-1001, and
        // task 5003 is confirmed by conductor1.
        assertEquals(1, ServicioRuta.datos.archivos.size());
        assertEquals(registro, ServicioRuta.datos.archivos.get(0).Archivo);
        assertEquals("DOC-1001", ServicioRuta.datos.archivos.get(0).NumeroDocumento);
        assertEquals("conductor1", ServicioRuta.datos.tarea(5003).ConfirmadaPor);
    }

    @Test
    public void unaCeldaQueNoSeLocalizaSeQuedaEnColaHastaQueSeLocaliza() {
        menu("conductor1", "clave-conductor");
        red(false);
        // With GPS and network location off and the network down, the alarm pass can only record
        // the cell.
        sinUbicacionEnLaCelda(10102);
        sonarAlarma();

        // The cell service does not know this cell yet.
        red(true);
        // The replay threads finish, yet the Geolocalizacion entry stays because the service
        // cannot place the cell.
        esperarHilos();
        assertEquals(Collections.singletonList("Geolocalizacion"), cola());
        assertTrue(ServicioRuta.datos.posiciones.isEmpty());

        DatosRuta.Celda conocida = new DatosRuta.Celda();
        // These values match the ones set by sinUbicacionEnLaCelda: operator 21407 split into mcc
        // 214 and mnc 7, lac 2801, and the same cell id.
        conocida.mcc = "214"; conocida.mnc = "7"; conocida.lac = "2801"; conocida.cellid = "10102";
        conocida.lat = "40.45300"; conocida.lon = "-3.68830";
        ServicioRuta.datos.celdas.add(conocida);
        // Only a new connectivity change replays the queue, so the network is dropped and then
        // restored.
        red(false);
        red(true);
        esperar(() -> cola().isEmpty());
        // The coordinates are passed on as the stored strings, trailing zeros included.
        assertEquals("40.45300@-3.68830", ServicioRuta.datos.posiciones.get(0).Posicion);
    }

    /**
     * Confirms the first pending task of the job list, that task, with a document photographed first
     * if asked, and waits for the list to show it confirmed or queued: the name of the photo.
     */
    private static String confirmar(MenuActivity menu, String idTarea, boolean conFoto) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ListView trabajos = menu.findViewById(R.id.lvTrabajos);
        // The confirm button of row 0 opens the confirmation screen, and the caller checks that it
        // is for the expected task.
        trabajos.getAdapter().getView(0, null, trabajos).findViewById(R.id.btnConfirmar).performClick();
        Intent pantalla = siguiente(menu);
        assertEquals(idTarea, pantalla.getStringExtra("IdTarea"));
        ConfirmarInstruccionActivity confirmacion = abrir(pantalla);
        String foto = null;
        if (conFoto) {
            confirmacion.findViewById(R.id.btnCapturar).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult camara = shadowOf(confirmacion).getNextStartedActivityForResult();
            // The file named in the camera intent's EXTRA_OUTPUT is filled with a small JPEG
            // before the result comes back as RESULT_OK.
            File archivo = new File(((Uri) camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            try (FileOutputStream salida = new FileOutputStream(archivo)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, salida);
            }
            shadowOf(confirmacion).receiveResult(camara.intent, Activity.RESULT_OK, null);
            confirmacion.findViewById(R.id.btnAceptar).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            foto = archivo.getName();
        }
        confirmacion.findViewById(R.id.btnConfirmar).performClick();
        // Polls until the task is either confirmed or queued; either state means the screen
        // finished its work.
        esperar(() -> {
            for (TrabajoItem tarea : ((TrabajoItem) trabajos.getAdapter().getItem(0)).Tareas)
                if (tarea.IdTarea.equals(idTarea)) return tarea.TareaConfirmada == 1 || tarea.TareaCola == 1;
            return false;
        });
        return foto;
    }

    /** Hands a push on as FCM does, on a worker thread. */
    private static void recibir(String tipo, String mensaje, String id) {
        Bundle datos = new Bundle();
        datos.putString("mi_tipo", tipo);
        datos.putString("mi_texto", "oficina");
        datos.putString("mi_mensaje", mensaje);
        datos.putString("mi_id", id);
        // mi_para is set to the active user, so the push is addressed to whoever is logged in.
        datos.putString("mi_para", Datos.activar.Usuario);
        MyFirebaseMessagingService servicio = Robolectric.setupService(MyFirebaseMessagingService.class);
        // FCM calls onMessageReceived off the main thread, so it runs on its own thread, and the
        // wait ends when that thread does.
        Thread hilo = new Thread(() -> servicio.onMessageReceived(new RemoteMessage(datos)));
        hilo.start();
        esperar(() -> !hilo.isAlive());
    }
}
