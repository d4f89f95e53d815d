/*
 * Robolectric tests of confirming a task: log conductor1 in, tap the first job's confirm button,
 * attach camera photos with comments, delete one, then confirm. The happy path waits on the local
 * bridebex_tarea row and then checks what the stub route service and stub FTP folder received. The
 * second test sets ServicioRuta.caido and checks that the confirmation is queued in
 * bridebex_envios instead. capturar imitates the camera app by writing a JPEG to the path the
 * activity asked for.
 */
package bridebex.amroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import bridebex.amroute.Modelo.Datos;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.DatosRuta;
import stubs.ServicioRuta;
import stubs.ServidorFtp;

public class ConfirmarInstruccionActivityTest extends PruebaBase {

    @Test
    public void confirmaLaTareaConSusDocumentosYLaPosicion() throws IOException {
        ConfirmarInstruccionActivity act = confirmarPrimeraTarea();
        ListView docs = act.findViewById(R.id.lvDocumentos);
        // Row 0 is the document already tied to the task, before any photo is added.
        assertEquals("Frutas del Sur", texto(docs, 0, R.id.tvEmpresa));
        assertEquals("Recogida", texto(docs, 0, R.id.tvOrigenDestino));

        capturar(act, "Primera foto");
        String primero = ConversacionFragment.GenerarCodigo();
        esperar(() -> !ConversacionFragment.GenerarCodigo().equals(primero)); // the photos are named by the second
        String guardado = capturar(act, "Albarán firmado");
        docs = act.findViewById(R.id.lvDocumentos);
        // Three rows: the existing document plus the two captured photos, the newest last.
        assertEquals(3, docs.getAdapter().getCount());
        assertEquals("Albarán firmado", texto(docs, 2, R.id.tvComentario));

        // Row 1 is the first photo; its delete button asks for confirmation, and idling the main
        // looper lets the removal post back to the list.
        docs.getAdapter().getView(1, null, docs).findViewById(R.id.btnBorrar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        docs = act.findViewById(R.id.lvDocumentos);
        assertEquals(2, docs.getAdapter().getCount());
        // After the delete, row 1 holds the second photo, matched by the path capturar returned.
        assertEquals(guardado, texto(docs, 1, R.id.tvArchivo));

        // Confirming waits on a location, so a GPS fix is simulated right after the tap; its
        // coordinates reappear in the task as "37.3891@-5.9845".
        act.findViewById(R.id.btnConfirmar).performClick();
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(37.3891);
        gps.setLongitude(-5.9845);
        gps.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gps);

        // The confirmation finishes off the main thread, so the test polls the local row until
        // Confirmada becomes 1 before reading the stub service.
        esperar(() -> "1".equals(Datos.activar.cnn.DarFila("Select Confirmada from bridebex_tarea where Id=5001").get("Confirmada")));
        DatosRuta.Tarea tarea = ServicioRuta.datos.tarea(5001);
        assertEquals("conductor1", tarea.ConfirmadaPor);
        assertEquals("37.3891@-5.9845", tarea.Posicion);
        assertTrue(tarea.FechaFinalizacion, tarea.FechaFinalizacion.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d.*"));
        String nombre = new File(guardado).getName();
        // Only the surviving photo reaches the FTP folder; the deleted one is never uploaded.
        assertEquals(Arrays.asList(nombre), Arrays.asList(ServidorFtp.carpeta.list()));
        assertEquals(1, ServicioRuta.datos.archivos.size());
        DatosRuta.Archivo archivo = ServicioRuta.datos.archivos.get(0);
        // The uploaded file is registered under the user, the task's document number DOC-1001, its
        // file name and its comment.
        assertEquals(Arrays.asList("conductor1", "DOC-1001", nombre, "Albarán firmado"),
                Arrays.asList(archivo.Usuario, archivo.NumeroDocumento, archivo.Archivo, archivo.Comentario));
        assertTrue(act.isFinishing());
    }

    @Test
    public void conElServicioCaidoLaConfirmacionQuedaEnCola() {
        ConfirmarInstruccionActivity act = confirmarPrimeraTarea();
        // With the stub service down, the confirmation sets Cola to 1, keeps Confirmada at 0, and
        // leaves a Tarea row whose arguments start with the task id and user.
        ServicioRuta.caido = true;
        act.findViewById(R.id.btnConfirmar).performClick();

        esperar(() -> "1".equals(Datos.activar.cnn.DarFila("Select Cola from bridebex_tarea where Id=5001").get("Cola")));
        assertEquals("0", Datos.activar.cnn.DarFila("Select Confirmada from bridebex_tarea where Id=5001").get("Confirmada"));
        String argumentos = (String) Datos.activar.cnn.DarFila("Select Argumentos from bridebex_envios where Tipo='Tarea'").get("Argumentos");
        assertTrue(argumentos, argumentos.startsWith("{arg1:5001}{arg2:conductor1}"));
        // The stub service's task stays unconfirmed, with an empty ConfirmadaPor.
        assertEquals("", ServicioRuta.datos.tarea(5001).ConfirmadaPor);
    }

    /** Logs conductor1 in and taps "confirm" on the first task of its job list. */
    private ConfirmarInstruccionActivity confirmarPrimeraTarea() {
        MenuActivity menu = menu("conductor1", "clave-conductor");
        // Idling lets the job list fill before row 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView trabajos = menu.findViewById(R.id.lvTrabajos);
        // The confirm button sits inside the row view, so it is found on a freshly built row
        // rather than by an item click.
        trabajos.getAdapter().getView(0, null, trabajos).findViewById(R.id.btnConfirmar).performClick();
        return abrir(siguiente(menu));
    }

    /** Takes a photo as the camera app does (a JPEG at EXTRA_OUTPUT, RESULT_OK, no data) and accepts it. */
    private static String capturar(ConfirmarInstruccionActivity act, String comentario) throws IOException {
        act.findViewById(R.id.btnCapturar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity starts the camera for a result; its intent carries the output Uri that the
        // test writes to.
        ShadowActivity.IntentForResult camara = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
        Uri salida = camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(salida.getPath()));
        shadowOf(act).receiveResult(camara.intent, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) act.findViewById(R.id.imgFoto)).getDrawable());
        ((TextView) act.findViewById(R.id.txtComentario)).setText(comentario);
        act.findViewById(R.id.btnAceptar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The returned path is later matched against the list's file column and the FTP upload.
        return salida.getPath();
    }

    private static String texto(ListView lista, int fila, int id) {
        // Builds the row view fresh from the adapter, so it reflects the adapter's current data.
        return ((TextView) lista.getAdapter().getView(fila, null, lista).findViewById(id)).getText().toString();
    }
}
