/*
 * Robolectric tests of the contacts tab, using PruebaMensajeria's helpers to switch tabs, type a
 * search and tap rows. A driver sees only the office and can open its conversation, the office
 * sees every contact from the new-conversation button, a failed refresh keeps the stored contacts,
 * and a nameless stored contact raises an error toast.
 */
package bridebex.amroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;

import bridebex.amroute.Modelo.Datos;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.ServicioRuta;

public class ContactosFragmentTest extends PruebaMensajeria {

    @Test
    public void unConductorVeLaOficinaFiltraYAbreSuConversacion() {
        MenuActivity menu = menu("conductor1", "clave-conductor");
        pestaña("Contactos");

        ListView lista = menu.findViewById(R.id.lvContactos);
        // tvInfo1 shows the lowercase "oficina" here, while the conversation title shows
        // "Oficina".
        assertEquals(Arrays.asList("oficina"), textos(lista, R.id.tvInfo1));
        buscar("marta");
        // Searching "marta" empties the driver's list, and "ofi" brings the office back before row
        // 0 is tapped.
        assertEquals(Collections.emptyList(), textos(lista, R.id.tvInfo1));
        buscar("ofi");
        tocar(lista, 0);

        MensajeriaActivity conversacion = abrir(siguiente(menu));
        assertEquals("Oficina", MensajeriaActivity.tvUsuarioTitulo.getText().toString());
        assertEquals(Arrays.asList("Buenos días, revisa la orden DOC-1001", "Recibido, salgo ahora"),
                textos(conversacion.findViewById(R.id.lvMensajes), R.id.tvMensaje));
    }

    @Test
    public void sinServicioActualizarLosContactosLosConserva() {
        menu("conductor1", "clave-conductor");
        pestaña("Contactos");
        ServicioRuta.caido = true;
        // The refresh runs with the stub service down.
        MenuActivity._ftContactos.ActualizarContactos_old();

        esperarHilos();
        // The table still holds three contact rows after the failed refresh.
        assertEquals("3", Datos.activar.cnn.DarFila("Select count(*) n from bridebex_contactos").get("n"));
    }

    @Test
    public void laOficinaVeTodosLosContactosDesdeLaNuevaConversacion() {
        MenuActivity menu = menu("oficina", "clave-oficina");
        pestaña("Mensajes");
        View nueva = menu.findViewById(R.id.btnNuevaConversacion);
        assertEquals(View.VISIBLE, nueva.getVisibility());
        nueva.performClick();

        // The new-conversation button moves the pager to page 2, the contacts tab.
        assertEquals(2, MenuActivity.view6.getCurrentItem());
        ListView lista = menu.findViewById(R.id.lvContactos);
        // The office's list is shown sorted by name, and "ma" leaves only Marta.
        assertEquals(Arrays.asList("Juan", "Marta", "Pedro"), textos(lista, R.id.tvInfo1));
        buscar("ma");
        assertEquals(Arrays.asList("Marta"), textos(lista, R.id.tvInfo1));
    }

    @Test
    public void unContactoGuardadoSinNombreSeAvisaSinCerrarLaApp() {
        menu("oficina", "clave-oficina");
        ContentValues contacto = new ContentValues();
        contacto.put("IdUsuario", "oficina");
        contacto.put("CodigoCliente", "cuenta@cliente.example");
        contacto.put("Usuario", "almacen");
        contacto.put("TipoDeOperario", "M");
        // The row is inserted with no name before the tab is opened, so building the list meets
        // it; the toast starting with "Error" shows it was reported rather than crashing.
        Datos.activar.cnn.Insertar("bridebex_contactos", contacto);
        pestaña("Contactos");

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
    }
}
