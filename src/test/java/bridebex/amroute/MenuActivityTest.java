/*
 * Exercises MenuActivity under Robolectric: the first sync after activation, tabs and pages moving
 * together, reopening in a fresh process, the job-list sync, filters and search, lock and logout,
 * and the back button. The tests read the activity's static views and the static state in Datos
 * directly. Replies from ServicioRuta are held on its retener latch until the test counts it down.
 * The static helpers are reused: menuTrasActivar returns a menu only after the first sync, pedidos
 * reads order numbers from a job list, conTexto finds a view by its text, and responderSi accepts
 * the latest dialog.
 */
package bridebex.amroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import bridebex.amroute.Modelo.Datos;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.DatosRuta;
import stubs.ServicioRuta;

public class MenuActivityTest extends PruebaBase {

    /**
     * Activates a user, logs in and opens the menu, whose first start syncs from the service; the
     * service answers once the menu's pages are up. Returns the menu when the sync is over.
     */
    static MenuActivity menuTrasActivar(PruebaBase prueba, String usuario, String clave) {
        // The latch is created after login, so only the menu's sync is held back, not the login.
        Intent intent = prueba.entrar(usuario, clave, "4321");
        ServicioRuta.retener = new CountDownLatch(1);
        try {
            MenuActivity menu = abrir(intent);
            // Idling while the service is held lets the menu build its pages before any sync reply
            // arrives.
            shadowOf(Looper.getMainLooper()).idle();
            ServicioRuta.retener.countDown();
            // EsNuevaActivacion turns false when the first sync ends; the following idle delivers
            // the UI updates that the sync posted.
            esperar(() -> !Datos.DatosParametros.EsNuevaActivacion);
            shadowOf(Looper.getMainLooper()).idle();
            return menu;
        } finally {
            // countDown on a latch already at zero does nothing, so this only matters when an
            // assertion or timeout threw and the service is still held for later tests.
            ServicioRuta.retener.countDown();
        }
    }

    /** The order numbers the job list shows, top to bottom. */
    static List<String> pedidos(ListView lista) {
        List<String> pedidos = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Each row is built fresh through getView with no recycled view, so rows that are off
            // screen are read too.
            View fila = lista.getAdapter().getView(i, null, lista);
            pedidos.add(((TextView) fila.findViewById(R.id.txtPedido)).getText().toString());
        }
        return pedidos;
    }

    /** The view in the tree whose text is texto. */
    static View conTexto(View v, String texto) {
        // Depth-first search through children in order; the first match wins, and null is returned
        // if nothing matches.
        if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hallada = conTexto(((ViewGroup) v).getChildAt(i), texto);
                if (hallada != null) return hallada;
            }
        }
        return null;
    }

    static void responderSi() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void elPrimerInicioTrasActivarSincronizaConElPanelDeProgreso() {
        Intent intent = entrar("conductor1", "clave-conductor", "4321");
        // Holding the service keeps the progress panel on its first step until the watcher below
        // is attached.
        ServicioRuta.retener = new CountDownLatch(1);
        List<String> avisos = new ArrayList<>();
        try {
            MenuActivity menu = abrir(intent);
            // The watcher is attached only after the contacts step appears, so the list records
            // just the steps that follow it.
            esperar(() -> MenuActivity.labelInformacion.getText().toString().equals("Sincronizando contactos ..."));
            MenuActivity.labelInformacion.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
                public void onTextChanged(CharSequence s, int a, int b, int c) {}
                public void afterTextChanged(Editable s) {
                    // Text set while the panel is hidden is ignored, so only the steps the user
                    // could actually see are recorded.
                    if (MenuActivity.rlInformacion.getVisibility() == View.VISIBLE) avisos.add(s.toString());
                }
            });
            ServicioRuta.retener.countDown();
            esperar(() -> !Datos.DatosParametros.EsNuevaActivacion);
            shadowOf(Looper.getMainLooper()).idle();

            // After contacts, exactly these two steps appear, in this order, and the panel is
            // hidden at the end.
            assertEquals(List.of("Sincronizando mensajes ...", "Sincronizando instrucciones ..."), avisos);
            assertEquals(View.GONE, MenuActivity.rlInformacion.getVisibility());
            // conductor1 gets three pages; comercial1 in the next test gets four.
            assertEquals(3, MenuActivity.adapter.getCount());
            assertEquals(List.of("P-2301", "P-2302"), pedidos(menu.findViewById(R.id.lvTrabajos)));
            // The sync stored three contacts and exactly one unread received message.
            assertEquals("3", Datos.activar.cnn.DarFila("Select count(*) n from bridebex_contactos").get("n"));
            assertEquals("1", Datos.activar.cnn.DarFila("Select count(*) n from bridebex_mensajes_recibidos where Leido=0").get("n"));
        } finally {
            ServicioRuta.retener.countDown();
        }
    }

    @Test
    public void lasPestañasYLasPaginasSeMuevenJuntasYElAvisoDeNoLeidosSeApaga() {
        // Added to the service before activation, so the first sync brings it in as unread for
        // comercial1.
        DatosRuta.Mensaje m = new DatosRuta.Mensaje();
        m.De = "oficina";
        m.Para = "comercial1";
        m.CodigoCliente = "cuenta@cliente.example";
        m.Mensaje = "Revisa la orden DOC-1003";
        ServicioRuta.agregarMensaje(m);
        menuTrasActivar(this, "comercial1", "clave-comercial").finish();

        // The next start: the unread message on the badge, and the orders page with its tab.
        MenuActivity menu = abrir(siguiente(abrir(new Intent(app, LoginActivity.class))));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MenuActivity.numberBadgeItem.isHidden());
        // The badge text "1" must be an actually shown view, not only a label set on a hidden
        // badge.
        assertTrue(conTexto(MenuActivity.bottomNavigationBar, "1").isShown());
        assertEquals(4, MenuActivity.adapter.getCount());

        View pestaña = conTexto(MenuActivity.bottomNavigationBar, "Ordenes");
        while (!pestaña.hasOnClickListeners()) pestaña = (View) pestaña.getParent();
        pestaña.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Ordenes tab maps to page index 3, and the change is also recorded in Datos.Ventana.
        assertEquals(3, MenuActivity.view6.getCurrentItem());
        assertEquals("Ordenes", Datos.Ventana);

        // Moving the pager directly must move the tab selection too, and reaching the Messages
        // page hides the unread badge.
        MenuActivity.view6.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MenuActivity.bottomNavigationBar.getCurrentSelectedPosition());
        assertEquals("Mensajes", Datos.Ventana);
        assertTrue(MenuActivity.numberBadgeItem.isHidden());
    }

    @Test
    public void abiertoEnUnProcesoNuevoCargaElUsuarioActivoYSusPaginas() {
        // One login leaves a stored active user for the fresh process to find.
        menu("conductor1", "clave-conductor").finish();
        // A new process that starts on the menu, as a notification's tap starts it.
        Datos.activar = null;
        // Opened with no login screen first; the menu must restore Datos.activar and its pages by
        // itself.
        abrir(new Intent(app, MenuActivity.class));

        assertEquals("conductor1", Datos.activar.Usuario);
        assertEquals(3, MenuActivity.view6.getAdapter().getCount());
    }

    @Test
    public void sincronizarLaVentanaDeTrabajosTraeLasOrdenesNuevas() {
        MenuActivity menu = menuTrasActivar(this, "conductor1", "clave-conductor");
        // Reassigned on the service only, after the first sync, so the order can reach the list
        // only through the sync panel.
        ServicioRuta.datos.orden(1003).Para = "conductor1";

        menu.findViewById(R.id.pnlSincronizar).performClick();

        ListView lista = menu.findViewById(R.id.lvTrabajos);
        // The sync runs off the main thread, so the test polls for the third row and then checks
        // that the new order is appended last.
        esperar(() -> lista.getAdapter().getCount() == 3);
        assertEquals(List.of("P-2301", "P-2302", "P-2303"), pedidos(lista));
    }

    /** Leaves the menu by an action answered "Si": the user's Estado, and the next start asks for the PIN. */
    MenuActivity salirYVolverConPin(MenuActivity menu, Runnable accion, String estado) {
        // Each exit action asks for confirmation, and the stored Estado shows whether it locked
        // the app or logged out.
        accion.run();
        responderSi();
        assertEquals(estado, Datos.activar.EstadoUsuario());
        assertTrue(menu.isFinishing());
        LoginActivity login = abrir(new Intent(app, LoginActivity.class));
        // The login screen must not move on by itself; nothing starts until the PIN is entered.
        assertNull(shadowOf(login).getNextStartedActivity());
        ((TextView) login.findViewById(R.id.password)).setText("4321");
        login.findViewById(R.id.btnIniciar).performClick();
        // Returns the reopened menu so that the next exit can run on it.
        return abrir(siguiente(login));
    }

    @Test
    public void bloquearYCerrarSesionCierranElMenuYElSiguienteInicioPideElPin() {
        MenuActivity menu = menuTrasActivar(this, "conductor1", "clave-conductor");
        // The side-menu items and the toolbar items are both checked, each on the menu returned by
        // the previous exit.
        menu = salirYVolverConPin(menu, () -> MenuActivity.lItmBloquear.performClick(), "Bloqueado");
        menu = salirYVolverConPin(menu, () -> MenuActivity.lItmCerrarSesion.performClick(), "Inactivo");
        menu = salirYVolverConPin(menu,
                () -> MenuActivity.tlbConver.getMenu().performIdentifierAction(R.id.bloquear, 0), "Bloqueado");
        salirYVolverConPin(menu,
                () -> MenuActivity.tlbConver.getMenu().performIdentifierAction(R.id.cerrar_sesion, 0), "Inactivo");
    }

    @Test
    public void losFiltrosYLaBusquedaRecarganLaListaDeTrabajos() {
        // Changing order 1001's delivery date makes the default and ascending orders differ for
        // the office user.
        ServicioRuta.datos.orden(1001).FechaEntrega = "20/12/2026 10:00:00";
        MenuActivity menu = menuTrasActivar(this, "oficina", "clave-oficina");
        ListView lista = menu.findViewById(R.id.lvTrabajos);
        // The search action is visible in the toolbar for this user.
        assertTrue(MenuActivity.tlbConver.getMenu().findItem(R.id.menu3_buscar).isVisible());
        assertEquals(List.of("P-2302", "P-2301"), pedidos(lista));

        // Radio-button clicks reload the list at once, so no idle is needed; the spinner and the
        // search query below post their reload and do need it.
        MenuActivity.rbAscendente.performClick();
        assertEquals(List.of("P-2301", "P-2302"), pedidos(lista));
        MenuActivity.rbFechaRecibida.performClick();
        assertEquals(List.of("P-2302", "P-2301"), pedidos(lista));

        // Pendientes: only the order already received.
        MenuActivity.spEstado.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("P-2301"), pedidos(lista));

        // With Pendientes selected, a query that matches the received order keeps it, and one that
        // no order matches empties the list.
        MenuActivity.searchView.setQuery("Madrid", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("P-2301"), pedidos(lista));
        MenuActivity.searchView.setQuery("Oviedo", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), pedidos(lista));
    }

    @Test
    public void mostrarOcultaLaBarraInferiorYAtrasDosVecesSale() {
        MenuActivity menu = menuTrasActivar(this, "conductor1", "clave-conductor");

        // Mostrar toggles: the first call hides the bottom bar and retitles the item, and the
        // second call shows the bar again.
        MenuActivity.tlbConver.getMenu().performIdentifierAction(R.id.Mostrar, 0);
        assertEquals(View.GONE, MenuActivity.bottomNavigationBar.getVisibility());
        assertEquals("No Mostrar", MenuActivity.tlbConver.getMenu().findItem(R.id.Mostrar).getTitle().toString());
        MenuActivity.tlbConver.getMenu().performIdentifierAction(R.id.Mostrar, 0);
        assertEquals(View.VISIBLE, MenuActivity.bottomNavigationBar.getVisibility());

        // The first back press only shows a toast; the second press finishes the menu.
        menu.onBackPressed();
        assertEquals("Pulse el botón atrás otra vez para salir", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }
}
