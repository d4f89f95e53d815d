/*
 * Robolectric tests of a conversation: ordering, sides and delivery marks of messages, sending
 * text, queuing it when ServicioRuta.caido is set, and sending a camera photo over FTP. Sent
 * messages are checked in the stub service through esperarMensaje, which polls under the
 * ServicioRuta.class lock, and in the local tables bridebex_mensajes_enviados, bridebex_envios and
 * bridebex_fotos_enviadas. Leaving with back returns to the menu's conversation list, which must
 * show the last message.
 */
package bridebex.amroute;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bridebex.amroute.Modelo.Datos;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubs.DatosRuta;
import stubs.ServicioRuta;
import stubs.ServidorFtp;

public class ConversacionFragmentTest extends PruebaMensajeria {

    @Test
    public void muestraLosMensajesEnOrdenConSusMarcasYElLogoLaCierra() {
        // Inserted out of date order; the list must sort them, so 07:50 comes before 08:10. The
        // last flag decides the mark: true gives the read mark, false only the received one.
        mensaje("conductor1", "oficina", "Ya estoy en el muelle", "2026/12/16 08:10:00", "2026/12/16 08:10:30", true);
        mensaje("conductor1", "oficina", "Llego en diez minutos", "2026/12/16 07:50:00", "2026/12/16 07:50:05", false);
        MenuActivity menu = menu("conductor1", "clave-conductor");
        pestaña("Mensajes");
        ListView conversaciones = menu.findViewById(R.id.lvConversaciones);
        // The Oficina row is located by its text rather than assumed to be first.
        tocar(conversaciones, textos(conversaciones, R.id.tvInfo1).indexOf("Oficina"));
        MensajeriaActivity conversacion = abrir(siguiente(menu));

        assertEquals("Oficina", MensajeriaActivity.tvUsuarioTitulo.getText().toString());
        ListView lista = conversacion.findViewById(R.id.lvMensajes);
        assertEquals(Arrays.asList("Buenos días, revisa la orden DOC-1001", "Recibido, salgo ahora",
                "Llego en diez minutos", "Ya estoy en el muelle"), textos(lista, R.id.tvMensaje));
        // Dates are shown as day/month hour:minute.
        assertEquals("16/12 07:36", ((TextView) fila(lista, 0).findViewById(R.id.tvFecha)).getText().toString());
        // Received on the start side without marks; sent on the end side: not received, received, read.
        assertEquals(Gravity.START, lado(lista, 0));
        assertEquals(View.GONE, marca(lista, 0).getVisibility());
        assertEquals(Gravity.END, lado(lista, 1));
        assertEquals(View.GONE, marca(lista, 1).getVisibility());
        // getCreatedFromResId identifies which drawable the mark was built from.
        assertEquals(R.drawable.check, shadowOf(marca(lista, 2).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.doble_check3, shadowOf(marca(lista, 3).getDrawable()).getCreatedFromResId());

        // Child 3 of the conversation toolbar is the logo, whose click finishes the activity.
        MensajeriaActivity.tlbConver.getChildAt(3).performClick();
        assertTrue(conversacion.isFinishing());
    }

    @Test
    public void enviaUnTextoYAtrasVuelveALaListaConEl() {
        MenuActivity menu = menu("conductor1", "clave-conductor");
        MensajeriaActivity conversacion = conversacionConElPrimerContacto(menu);
        TextView texto = conversacion.findViewById(R.id.etMensaje);
        texto.setText("Descargado en Córdoba");
        conversacion.findViewById(R.id.fab).performClick();

        DatosRuta.Mensaje enServicio = esperarMensaje("Descargado en Córdoba");
        assertEquals("conductor1", enServicio.De);
        assertEquals("oficina", enServicio.Para);
        assertEquals("Mensaje", enServicio.Tipo);
        // The local sent row carries the same IdMensaje the service received, tying the two copies
        // together.
        assertEquals(enServicio.IdMensaje, Datos.activar.cnn.DarFila(
                "Select IdMensaje from bridebex_mensajes_enviados where Usuario='oficina' and Mensaje='Descargado en Córdoba'").get("IdMensaje"));
        assertEquals("", texto.getText().toString());
        List<String> mensajes = textos(conversacion.findViewById(R.id.lvMensajes), R.id.tvMensaje);
        assertEquals("Descargado en Córdoba", mensajes.get(mensajes.size() - 1));

        conversacion.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(conversacion.isFinishing());
        // Back returns the menu's pager to page 1, the messages tab, where the Oficina
        // conversation now tops the list with the new text.
        assertEquals(1, MenuActivity.view6.getCurrentItem());
        ListView conversaciones = menu.findViewById(R.id.lvConversaciones);
        assertEquals("Oficina", textos(conversaciones, R.id.tvInfo1).get(0));
        assertEquals("Descargado en Córdoba", textos(conversaciones, R.id.tvMensaje).get(0));
    }

    @Test
    public void sinServicioElTextoQuedaEnLaColaDeEnvios() {
        MenuActivity menu = menu("conductor1", "clave-conductor");
        MensajeriaActivity conversacion = conversacionConElPrimerContacto(menu);
        ServicioRuta.caido = true;
        ((TextView) conversacion.findViewById(R.id.etMensaje)).setText("Sin cobertura");
        conversacion.findViewById(R.id.fab).performClick();

        esperar(() -> Datos.activar.cnn.DarFila("Select Argumentos from bridebex_envios where Tipo='Mensaje'").get("Argumentos") != null);
        Object id = Datos.activar.cnn.DarFila("Select IdMensaje from bridebex_mensajes_enviados where Mensaje='Sin cobertura'").get("IdMensaje");
        // Queued arguments are fixed-order {argN:value} pairs: client account, recipient, text,
        // sender, type and the local message id.
        assertEquals("{arg1:cuenta@cliente.example}{arg2:oficina}{arg3:Sin cobertura}{arg4:conductor1}{arg5:Mensaje}{arg6:" + id + "}",
                Datos.activar.cnn.DarFila("Select Argumentos from bridebex_envios where Tipo='Mensaje'").get("Argumentos"));
    }

    @Test
    public void dosTextosSeguidosDejanEnLaColaSoloElQueNoSeEnvio() {
        MenuActivity menu = menu("conductor1", "clave-conductor");
        MensajeriaActivity conversacion = conversacionConElPrimerContacto(menu);
        TextView texto = conversacion.findViewById(R.id.etMensaje);
        texto.setText("Primero");
        conversacion.findViewById(R.id.fab).performClick();
        esperarMensaje("Primero");
        ServicioRuta.caido = true;
        texto.setText("Segundo");
        // The first send succeeded before the outage, so only the second must stay queued.
        conversacion.findViewById(R.id.fab).performClick();

        esperarHilos();
        // Exactly one queue row remains, and it holds the second text.
        assertEquals("1", Datos.activar.cnn.DarFila("Select count(*) n from bridebex_envios").get("n"));
        assertTrue(Datos.activar.cnn.DarFila("Select Argumentos from bridebex_envios").get("Argumentos").toString()
                .contains("{arg3:Segundo}"));
    }

    @Test
    public void enviaLaFotoDeLaCamaraPorFtpYLaListaLaMuestra() throws Exception {
        // A driver with no messages yet, so the photo is the last of its conversation.
        ServicioRuta.datos.usuario("conductor2").Imeis.clear();
        MenuActivity menu = menu("conductor2", "clave-lleno");
        MensajeriaActivity conversacion = conversacionConElPrimerContacto(menu);

        conversacion.findViewById(R.id.imgCamara).performClick();
        Intent camara = siguiente(conversacion);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        // A cancelled capture records no photo.
        shadowOf(conversacion).receiveResult(camara, Activity.RESULT_CANCELED, null);
        assertEquals("0", Datos.activar.cnn.DarFila("Select count(*) n from bridebex_fotos_enviadas").get("n"));

        conversacion.findViewById(R.id.imgCamara).performClick();
        camara = siguiente(conversacion);
        File foto = new File(((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        byte[] imagen = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // The bytes written stand in as the camera's file and are compared byte for byte with the
        // FTP copy.
        Files.write(foto.toPath(), imagen);
        shadowOf(conversacion).receiveResult(camara, Activity.RESULT_OK, null);

        // The path names the photo on the FTP server, with no account in it.
        DatosRuta.Mensaje enServicio = esperarMensaje("ftp://ftp.rutas.example:2121/" + foto.getName());
        // The message goes to oficina with type Foto, while its text is the FTP path.
        assertEquals("Foto", enServicio.Tipo);
        assertEquals("oficina", enServicio.Para);
        assertArrayEquals(imagen, Files.readAllBytes(new File(ServidorFtp.carpeta, foto.getName()).toPath()));
        // Locally the photo is kept under its full device path, not the FTP path.
        assertEquals(foto.getPath(), Datos.activar.cnn.DarFila(
                "Select NombreArchivo from bridebex_fotos_enviadas where Usuario='oficina'").get("NombreArchivo"));
        shadowOf(Looper.getMainLooper()).idle();
        // The conversation lists only the file name as the message text.
        assertEquals(Arrays.asList(foto.getName()), textos(conversacion.findViewById(R.id.lvMensajes), R.id.tvMensaje));

        // Back in the list, the conversation shows the photo and opens again.
        conversacion.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ListView conversaciones = menu.findViewById(R.id.lvConversaciones);
        // The conversation preview shows "Imagen Enviada" for a photo instead of the path.
        assertEquals("Imagen Enviada", textos(conversaciones, R.id.tvMensaje).get(0));
        tocar(conversaciones, 0);
        // Tapping the row reopens the conversation with oficina passed in the "Usuario" extra.
        assertEquals("oficina", siguiente(menu).getStringExtra("Usuario"));
    }

    private static DatosRuta.Mensaje esperarMensaje(String texto) {
        // Polls until the stub service holds a message with this text, then looks it up once more
        // to return it.
        esperar(() -> enServicio(texto) != null);
        return enServicio(texto);
    }

    private static DatosRuta.Mensaje enServicio(String texto) {
        // Scans while holding the ServicioRuta.class lock so the read does not interleave with
        // code synchronized on that class; returns the first match or null.
        synchronized (ServicioRuta.class) {
            return ServicioRuta.datos.mensajes.stream().filter(m -> texto.equals(m.Mensaje)).findFirst().orElse(null);
        }
    }

    private static int lado(ListView lista, int posicion) {
        // Keeps only the horizontal bits, including the relative flag, so vertical gravity does
        // not spoil the comparison with START or END.
        return ((LinearLayout) fila(lista, posicion)).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    private static ImageView marca(ListView lista, int posicion) {
        return fila(lista, posicion).findViewById(R.id.imgCheck);
    }

    /** From the menu's contact list, opens the conversation with its first contact. */
    private static MensajeriaActivity conversacionConElPrimerContacto(MenuActivity menu) {
        // For a driver the first contact is the office, as the contacts tests show.
        pestaña("Contactos");
        tocar(menu.findViewById(R.id.lvContactos), 0);
        return abrir(siguiente(menu));
    }
}
