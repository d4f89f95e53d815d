/*
 * Drives the menu's messages tab under Robolectric and checks the conversation list it builds. The
 * list has one row per contact, showing the newest text, photo or unsent message, a formatted time
 * and an unread count. Each test seeds the local database through mensaje and fotoRecibida, opens
 * the menu as conductor1, switches to the Messages tab and reads the rows back by view id. The
 * office row and its text come from the inherited PruebaMensajeria fixtures, not from these tests.
 * Data inserted before the tab is shown is listed at once; data added afterwards needs an explicit
 * reload or a sync.
 */
package bridebex.amroute;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bridebex.amroute.Modelo.Datos;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubs.DatosRuta;
import stubs.ServicioRuta;

public class MensajesFragmentTest extends PruebaMensajeria {

    @Test
    public void muestraLasConversacionesMasRecientesPrimeroFiltraYAbreLaTocada() {
        // Only this newer message from comercial1 is added, so newest-first ordering puts
        // comercial1's contact above the office fixture's older entry.
        mensaje("comercial1", "Te espero en el muelle 2", "2026/12/17 10:00:20");
        MenuActivity menu = menu("conductor1", "clave-conductor");
        pestaña("Mensajes");

        ListView lista = menu.findViewById(R.id.lvConversaciones);
        // The three lists share row positions: display name, last text, and the time, which is
        // stored as year/month/day with seconds and shown as day/month hour:minute.
        assertEquals(Arrays.asList("Marta", "Oficina"), textos(lista, R.id.tvInfo1));
        assertEquals(Arrays.asList("Te espero en el muelle 2", "Recibido, salgo ahora"), textos(lista, R.id.tvMensaje));
        assertEquals(Arrays.asList("17/12 10:00", "16/12 07:40"), textos(lista, R.id.tvFecha));
        // GONE rather than INVISIBLE, so the hidden button takes no layout space on this tab.
        assertEquals(View.GONE, menu.findViewById(R.id.btnNuevaConversacion).getVisibility());

        // Lower-case "ofi" still matches the office name, so the filter ignores case.
        buscar("ofi");
        // Only the matching row is left after filtering.
        assertEquals(Arrays.asList("Oficina"), textos(lista, R.id.tvInfo1));
        // A new query replaces the previous filter, leaving comercial1's row at position 0 for the
        // tap.
        buscar("mar");
        tocar(lista, 0);

        // The conversation screen gets the contact's user code in the Usuario extra, not its
        // display name.
        assertEquals("comercial1", siguiente(menu).getStringExtra("Usuario"));
        // Marking as read reaches the service asynchronously, so the test polls until message M3
        // is flagged there.
        esperar(() -> ServicioRuta.datos.mensaje("M3").Leido);
        // The local copy must hold no unread rows from comercial1, so opening the conversation
        // clears all of them, not only the newest.
        assertEquals("0", Datos.activar.cnn.DarFila(
                "Select count(*) n from bridebex_mensajes_recibidos where Usuario='comercial1' and Leido=0").get("n"));
    }

    @Test
    public void unaFotoEnviadaAUnContactoNoQuitaLoUltimoEnviadoALosDemas() {
        // A sent message with a send time but an empty receive time, older than the photo
        // registered below.
        mensaje("conductor1", "comercial1", "Voy para allá", "2026/12/17 09:05:00", "", false);
        mensaje("comercial1", "Te espero en el muelle 2", "2026/12/17 10:00:20");
        MenuActivity menu = menu("conductor1", "clave-conductor");
        pestaña("Mensajes");
        // RegistroFoto takes no arguments, so the recipient and file path are set in these static
        // fields before it runs.
        ConversacionFragment.Usuario = "comercial1";
        ConversacionFragment.Foto = "/fotos/rampa.jpg";
        ConversacionFragment.RegistroFoto();
        // An empty filter lists every conversation, and idling the main looper lets the posted
        // update reach the adapter before the rows are read.
        MensajesFragment.CargarListaConversaciones("");
        shadowOf(Looper.getMainLooper()).idle();

        ListView lista = menu.findViewById(R.id.lvConversaciones);
        // Rows are found by name, not position, because the photo's registration time decides the
        // order and this test does not pin it.
        int oficina = textos(lista, R.id.tvInfo1).indexOf("Oficina");
        assertEquals("Recibido, salgo ahora", textos(lista, R.id.tvMensaje).get(oficina));
        // The photo replaces comercial1's last text with a fixed label, while the office row above
        // keeps its own text.
        assertEquals("Imagen Enviada", textos(lista, R.id.tvMensaje).get(textos(lista, R.id.tvInfo1).indexOf("Marta")));
    }

    @Test
    public void lasFotosRecibidasSalenConTantasComoTextosOSinTextoDelContacto() {
        mensaje("comercial1", "Te espero en el muelle 2", "2026/12/17 10:00:20");
        MenuActivity menu = menu("conductor1", "clave-conductor");
        // Inserted after the menu opens but before the tab is shown, so the tab's first load picks
        // them up; conductor2 has no text at all.
        fotoRecibida("comercial1", "2026/12/17 10:30:00");
        fotoRecibida("conductor2", "2026/12/17 11:00:00");
        pestaña("Mensajes");

        ListView lista = menu.findViewById(R.id.lvConversaciones);
        // Newest first: conductor2's photo is the latest entry, then comercial1's photo, which
        // outranks its earlier text, then the office.
        assertEquals(Arrays.asList("Pedro", "Marta", "Oficina"), textos(lista, R.id.tvInfo1));
        assertEquals(Arrays.asList("Imagen Recibida", "Imagen Recibida", "Recibido, salgo ahora"), textos(lista, R.id.tvMensaje));
    }

    @Test
    public void unaFotoEnviadaAQuienNoSeEscribioSaleEnLaLista() {
        // There is no message to or from conductor2, so its row can only come from the sent photo.
        MenuActivity menu = menu("conductor1", "clave-conductor");
        ConversacionFragment.Usuario = "conductor2";
        ConversacionFragment.Foto = "/fotos/rampa.jpg";
        ConversacionFragment.RegistroFoto();
        pestaña("Mensajes");

        ListView lista = menu.findViewById(R.id.lvConversaciones);
        assertEquals("Imagen Enviada", textos(lista, R.id.tvMensaje).get(textos(lista, R.id.tvInfo1).indexOf("Pedro")));
    }

    @Test
    public void unMensajeAunSinRecibirSeFechaPorSuEnvio() {
        // The receive time is empty, so only the send time can place this row above the office's
        // older entry.
        mensaje("conductor1", "comercial1", "Voy para allá", "2026/12/17 09:05:00", "", false);
        MenuActivity menu = menu("conductor1", "clave-conductor");
        pestaña("Mensajes");

        ListView lista = menu.findViewById(R.id.lvConversaciones);
        assertEquals(Arrays.asList("Voy para allá", "Recibido, salgo ahora"), textos(lista, R.id.tvMensaje));
    }

    @Test
    public void quienNoEstaEnContactosSaleConSuCodigoSinPisarAOtro() {
        // Neither almacen nor taller is a known contact; one conversation is outgoing and the
        // other incoming.
        mensaje("conductor1", "almacen", "Paso a las 12", "2026/12/17 09:05:00", "", false);
        mensaje("taller", "conductor1", "Revisión lista", "2026/12/17 10:00:00", "", false);
        MenuActivity menu = menu("conductor1", "clave-conductor");
        pestaña("Mensajes");

        ListView lista = menu.findViewById(R.id.lvConversaciones);
        List<String> nombres = textos(lista, R.id.tvInfo1);
        assertEquals("Paso a las 12", textos(lista, R.id.tvMensaje).get(nombres.indexOf("almacen")));
        // fila returns the whole row view, so the unread badge can be read as well as the text.
        View taller = fila(lista, nombres.indexOf("taller"));
        assertEquals("Revisión lista", ((TextView) taller.findViewById(R.id.tvMensaje)).getText().toString());
        // Only the incoming message counts as unread, so taller's badge shows 1.
        assertEquals("1", ((TextView) taller.findViewById(R.id.tvNoLeido)).getText().toString());
    }

    @Test
    public void laSincronizacionDelMenuTraeContactosYMensajesYSinServicioConservaLosGuardados() {
        MenuActivity menu = menu("conductor1", "clave-conductor");
        // This contact exists only on the service, so it reaches the device only through the sync.
        DatosRuta.Contacto almacen = new DatosRuta.Contacto();
        almacen.CodigoCliente = "cuenta@cliente.example";
        almacen.Usuario = "almacen";
        almacen.Nombre = "Almacén Central";
        almacen.TipoDeOperario = "M";
        ServicioRuta.datos.contactos.add(almacen);
        mensaje("oficina", "Cambio: muelle 5", "2026/12/17 10:00:10");
        View sincronizar = menu.findViewById(R.id.pnlSincronizar);

        // On the Contacts tab the sync panel refreshes contacts; afterwards the list holds exactly
        // the two user codes returned.
        pestaña("Contactos");
        sincronizar.performClick();
        ListView contactos = menu.findViewById(R.id.lvContactos);
        esperar(() -> textos(contactos, R.id.tvInfo1).equals(Arrays.asList("almacen", "oficina")));

        pestaña("Mensajes");
        // The same panel on the Messages tab syncs messages, and the newer message from oficina
        // becomes row 0.
        sincronizar.performClick();
        ListView conversaciones = menu.findViewById(R.id.lvConversaciones);
        esperar(() -> textos(conversaciones, R.id.tvMensaje).indexOf("Cambio: muelle 5") == 0);

        // With the service down, a sync shows the information panel and hides it again without
        // changing the stored rows.
        ServicioRuta.caido = true;
        sincronizar.performClick();
        View aviso = menu.findViewById(R.id.rlInformacion);
        assertEquals(View.VISIBLE, aviso.getVisibility());
        esperar(() -> aviso.getVisibility() == View.GONE);
        // The failed sync leaves the rows of the earlier successful one as they were.
        assertEquals(Arrays.asList("Cambio: muelle 5", "Llámame al llegar"), textos(conversaciones, R.id.tvMensaje));
        // The sent-message table still holds exactly one row after the failed sync.
        assertEquals("1", Datos.activar.cnn.DarFila("Select count(*) n from bridebex_mensajes_enviados").get("n"));
    }

    /** A photo conductor1's phone has received, as the push service stores it. */
    private static void fotoRecibida(String de, String recibida) {
        // Leido 0 makes the photo count as unread, Descargado 1 marks its file as already
        // downloaded, and the file name is built from the sender's code.
        ContentValues foto = new ContentValues();
        foto.put("IdUsuario", "conductor1");
        foto.put("CodigoCliente", "cuenta@cliente.example");
        foto.put("Usuario", de);
        foto.put("FechaRecibido", recibida);
        foto.put("Leido", 0);
        foto.put("Descargado", 1);
        foto.put("NombreArchivo", "/fotos/" + de + ".jpg");
        Datos.activar.cnn.Insertar("bridebex_fotos_recibidas", foto);
    }

    /** A message to conductor1 that its phone has already received. */
    private static void mensaje(String de, String texto, String recibido) {
        // The empty fourth argument is the send time, left blank because this message carries only
        // its receive time.
        mensaje(de, "conductor1", texto, "", recibido, false);
    }
}
