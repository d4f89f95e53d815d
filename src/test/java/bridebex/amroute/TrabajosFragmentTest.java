/*
 * Tests the job list of the menu (lvTrabajos). For a driver, only the first pending task shows its
 * button bar: its skip, back and confirm buttons move that bar, set the Saltada column of
 * bridebex_tarea and open ConfirmarInstruccionActivity. Other users see an order's tasks in a
 * dialog instead. A recycled row must show the delivery note of its new order, and a failing
 * service must leave the stored orders listed. The helpers are shared with other tests through
 * package access.
 */
package bridebex.amroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import bridebex.amroute.Modelo.Datos;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.ServicioRuta;

public class TrabajosFragmentTest extends PruebaBase {

    /** The tasks of the job list that show their button bar, as rows of the list. */
    static List<View> tareasConBotones(ListView lista) {
        // Every row is built fresh (null convertView) and each task in its panelTareas is kept
        // only when its BotoneraTarea exists and is VISIBLE; tasks come out in row order.
        List<View> tareas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            ViewGroup panel = lista.getAdapter().getView(i, null, lista).findViewById(R.id.panelTareas);
            for (int j = 0; j < panel.getChildCount(); j++) {
                View botonera = panel.getChildAt(j).findViewById(R.id.BotoneraTarea);
                if (botonera != null && botonera.getVisibility() == View.VISIBLE) tareas.add(panel.getChildAt(j));
            }
        }
        return tareas;
    }

    static String nombre(View tarea) {
        return ((TextView) tarea.findViewById(R.id.tvEmpresa)).getText().toString();
    }

    static Object saltada(String idTarea) {
        // The Id is joined into the SQL as is; the raw column value is returned and compared as
        // "0" or "1".
        return Datos.activar.cnn.DarFila("Select Saltada from bridebex_tarea where Id=" + idTarea).get("Saltada");
    }

    @Test
    public void elConductorSaltaRecuperaYConfirmaLaPrimeraTareaPendiente() {
        MenuActivity menu = MenuActivityTest.menuTrasActivar(this, "conductor1", "clave-conductor");
        ListView lista = menu.findViewById(R.id.lvTrabajos);
        List<View> tareas = tareasConBotones(lista);
        assertEquals(1, tareas.size());
        assertEquals("Frutas del Sur", nombre(tareas.get(0)));
        // Before any skip, the back button of the first pending task is hidden.
        assertEquals(View.GONE, tareas.get(0).findViewById(R.id.btnAnterior).getVisibility());

        // Skipping sets 5001's Saltada to "1" and moves the button bar to the next task; back
        // below sets it to "0" and moves the bar back.
        tareas.get(0).findViewById(R.id.btnSiguiente).performClick();
        assertEquals("1", saltada("5001"));
        tareas = tareasConBotones(lista);
        assertEquals("Mercado Central", nombre(tareas.get(0)));

        tareas.get(0).findViewById(R.id.btnAnterior).performClick();
        assertEquals("0", saltada("5001"));
        tareas = tareasConBotones(lista);
        assertEquals("Frutas del Sur", nombre(tareas.get(0)));

        // Confirm starts ConfirmarInstruccionActivity with the task Id as the string extra
        // "IdTarea".
        tareas.get(0).findViewById(R.id.btnConfirmar).performClick();
        Intent confirmar = siguiente(menu);
        assertEquals(ConfirmarInstruccionActivity.class.getName(), confirmar.getComponent().getClassName());
        assertEquals("5001", confirmar.getStringExtra("IdTarea"));
    }

    @Test
    public void otrosOperariosVenLasTareasDeUnaOrdenEnUnDialogo() {
        // Marks the first task of order 1003 finished on the service before login, so in the
        // dialog it shows a load date while the second shows "No Confirmada".
        ServicioRuta.datos.orden(1003).Tareas.get(0).FechaFinalizacion = "23/12/2030 08:10:00";
        MenuActivity menu = MenuActivityTest.menuTrasActivar(this, "comercial1", "clave-comercial");
        ListView lista = menu.findViewById(R.id.lvTrabajos);
        assertEquals(List.of("P-2303"), MenuActivityTest.pedidos(lista));

        lista.getAdapter().getView(0, null, lista).performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ViewGroup tareas = dialogo.findViewById(R.id.CuadroTareaDialogo);
        assertEquals(2, tareas.getChildCount());
        assertEquals("Conservas Levante", nombre(tareas.getChildAt(0)));
        assertEquals("Fecha Carga:", ((TextView) tareas.getChildAt(0).findViewById(R.id.tvFechaEntrega)).getText().toString());
        // Worked example: the stored "23/12/2030 08:10:00" is shown without seconds and with an
        // 'h' added, "23/12/2030 08:10h".
        assertEquals("23/12/2030 08:10h", ((TextView) tareas.getChildAt(0).findViewById(R.id.txtFecha)).getText().toString());
        assertEquals("Distribuciones Este", nombre(tareas.getChildAt(1)));
        assertEquals("No Confirmada", ((TextView) tareas.getChildAt(1).findViewById(R.id.tvFecha)).getText().toString());

        // A tap on the task container closes the dialog.
        tareas.performClick();
        assertFalse(dialogo.isShowing());
    }

    @Test
    public void unaFilaReutilizadaMuestraElAlbaranDeSuNuevaOrden() {
        // The second comma-separated field of order 1002's form is left empty, so its row P-2302
        // must hide txtAlbaran.
        ServicioRuta.datos.orden(1002).Formulario = "P-2302,,8,2ºC,R-5678-CCC,5678-DEF";
        MenuActivity menu = MenuActivityTest.menuTrasActivar(this, "oficina", "clave-oficina");
        ListView lista = menu.findViewById(R.id.lvTrabajos);
        assertEquals(List.of("P-2302", "P-2301"), MenuActivityTest.pedidos(lista));

        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals(View.GONE, fila.findViewById(R.id.txtAlbaran).getVisibility());
        // Position 1 reuses the first row's view as convertView; the delivery-note label and value
        // must become visible again for P-2301.
        fila = lista.getAdapter().getView(1, fila, lista);
        assertEquals(View.VISIBLE, fila.findViewById(R.id.tvAlbaran).getVisibility());
        assertEquals(View.VISIBLE, fila.findViewById(R.id.txtAlbaran).getVisibility());
    }

    @Test
    public void sinRespuestaDelServicioLasOrdenesGuardadasSeConservan() {
        MenuActivity menu = MenuActivityTest.menuTrasActivar(this, "conductor1", "clave-conductor");
        // Only HistorialTrabajoDarComercial fails, and only after login has already filled the
        // list.
        ServicioRuta.fallan.add("HistorialTrabajoDarComercial");

        MenuActivity._ftTrabajos.ActualizarTrabajos();
        // Waits for the refresh's "Thread-" threads to end, then idles so their posted UI work
        // runs before the list is read.
        esperarHilos();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("P-2301", "P-2302"), MenuActivityTest.pedidos(menu.findViewById(R.id.lvTrabajos)));
    }
}
