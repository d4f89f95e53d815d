/*
 * Drives the orders page of the menu, which is pager index 3 of MenuActivity.view6. The tests list
 * orders with their tasks, fold an order's row and keep that in the Visible column of
 * bridebex_orden_de_trabajo, and fill a task's form in a dialog and sign it in
 * SignaturePadActivity. They then confirm the task so its form text reaches both the route service
 * and the local bridebex_tarea table. Other tests cover a failing service, where the task goes
 * into bridebex_envios, and an order whose tasks are only partly confirmed. Local rows are read
 * through Datos.activar.cnn.DarFila.
 */
package bridebex.amroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import bridebex.amroute.Modelo.Datos;
import bridebex.amroute.firma.SignaturePadActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.DatosRuta;
import stubs.ServicioRuta;

public class OrdenesFragmentTest extends PruebaBase {

    @Test
    public void confirmaUnaTareaConSuFormularioYSuFirma() {
        // The order is added to the route service before login, so the first sync brings it in and
        // it is listed first of two.
        DatosRuta.Orden orden = new DatosRuta.Orden();
        orden.NumeroDocumento = "DOC-2001";
        orden.CodigoCliente = "cuenta@cliente.example";
        orden.De = "comercial1";
        orden.Para = "conductor2";
        orden.FechaEnvio = "18/12/2026 09:00:00";
        orden.Formulario = "P-2401,A-7791,4,AMB,R-1111-EEE,1111-JKL";
        DatosRuta.Tarea tarea = new DatosRuta.Tarea();
        tarea.Descripcion = "Inspección";
        // A task form is a ';'-separated list of fields, each "type,label" with an optional value:
        // here a text field and a checkbox with value False.
        tarea.Formulario = "T,Matrícula;C,Carga completa,False";
        orden.Tareas.add(tarea);
        ServicioRuta.agregarOrden(orden);

        MenuActivity menu = paginaOrdenes("comercial1", "clave-comercial");
        ListView ordenes = menu.findViewById(R.id.lvOrdenes);
        assertEquals(2, ordenes.getAdapter().getCount());
        View fila = ordenes.getAdapter().getView(0, null, ordenes);
        assertEquals("DOC-2001", ((TextView) fila.findViewById(R.id.txtNumeroDocumento)).getText().toString());
        ViewGroup panel = fila.findViewById(R.id.panelTareas);
        assertEquals(1, panel.getChildCount());
        assertEquals("Inspección", ((TextView) panel.findViewById(R.id.txtDescripcion)).getText().toString());

        // Tapping the header folds the task panel and stores "0" as Visible; a second tap unfolds
        // it and stores "1".
        fila.findViewById(R.id.imgCabecera).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("0", visible("DOC-2001"));
        fila.findViewById(R.id.imgCabecera).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("1", visible("DOC-2001"));

        panel.findViewById(R.id.txtEnlace).performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertEquals("TAREA Nº " + tarea.Id, ((TextView) dialogo.findViewById(R.id.tvClasificador)).getText().toString());
        ListView campos = dialogo.findViewById(R.id.lvClasificador);
        // The dialog's list has one row for each ';'-separated field of the task's form, so two
        // here.
        assertEquals(2, campos.getAdapter().getCount());
        View matricula = campos.getAdapter().getView(0, null, campos);
        assertEquals("Matrícula", ((TextView) matricula.findViewById(R.id.tvEtiqueta)).getText().toString());
        ((TextView) matricula.findViewById(R.id.txtTexto)).setText("1234-XYZ");
        View completa = campos.getAdapter().getView(1, null, campos);
        assertEquals("Carga completa", ((TextView) completa.findViewById(R.id.tvEtiqueta)).getText().toString());
        ((CheckBox) completa.findViewById(R.id.chkBox)).setChecked(true);

        // PNG files in the photo folder are counted before signing, so the check below proves that
        // accepting the signature writes exactly one new file.
        int firmas = firmasGuardadas();
        dialogo.findViewById(R.id.btnFirma).performClick();
        SignaturePadActivity firma = abrir(siguiente(menu));
        View lienzo = ((ViewGroup) firma.findViewById(R.id.contenedorFirma)).getChildAt(0);
        // A down, two moves and an up, 0 to 60 ms apart, draw one stroke on the pad's drawing
        // view, the first child of contenedorFirma.
        lienzo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lienzo.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 40, 30, 0));
        lienzo.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 80, 60, 0));
        lienzo.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 90, 70, 0));
        firma.findViewById(R.id.btnAceptar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(firma).getResultCode());
        assertEquals(firmas + 1, firmasGuardadas());

        dialogo.findViewById(R.id.btnConfirmarTarea).performClick();
        assertFalse(dialogo.isShowing());
        // Worked example: "T,Matrícula" gains the typed value "1234-XYZ", "C,Carga completa,False"
        // becomes True once ticked, and each field ends with ';'.
        String enviado = "T,Matrícula,1234-XYZ;C,Carga completa,True;";
        esperar(() -> enviado.equals(ServicioRuta.datos.tarea(tarea.Id).Formulario));
        // The same form text must also be stored in the local task row.
        assertEquals(enviado, Datos.activar.cnn.DarFila("Select Formulario from bridebex_tarea where Id=" + tarea.Id).get("Formulario"));
    }

    @Test
    public void conElServicioCaidoLaTareaQuedaEnCola() {
        MenuActivity menu = paginaOrdenes("comercial1", "clave-comercial");
        ListView ordenes = menu.findViewById(R.id.lvOrdenes);
        // The service fails only from here, after the login sync has already succeeded, so only
        // the confirmation is hit.
        ServicioRuta.caido = true;
        ordenes.getAdapter().getView(0, null, ordenes).findViewById(R.id.txtEnlace).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmarTarea).performClick();

        // After the failed send the task's Cola column becomes "1" and a 'Trabajo' entry with the
        // task Id, user and account is stored, while the service keeps the old form "Carga,O".
        esperar(() -> "1".equals(Datos.activar.cnn.DarFila("Select Cola from bridebex_tarea where Id=5006").get("Cola")));
        assertEquals("{arg1:}{arg2:5006}{arg3:comercial1}{arg4:cuenta@cliente.example}",
                Datos.activar.cnn.DarFila("Select Argumentos from bridebex_envios where Tipo='Trabajo'").get("Argumentos"));
        assertEquals("Carga,O", ServicioRuta.datos.tarea(5006).Formulario);
    }

    @Test
    public void unaOrdenConTareasPorConfirmarSigueEnCurso() {
        // The last task is confirmed on the service, the first is not.
        ServicioRuta.datos.tarea(5007).FechaFinalizacion = "23/12/2030 19:30:00";

        // The sync must store task 5007 as Confirmada "1" and leave order 1003 at
        // EstadoInstruccion "2", because its other task is not confirmed.
        paginaOrdenes("comercial1", "clave-comercial");

        assertEquals("1", Datos.activar.cnn.DarFila("Select Confirmada from bridebex_tarea where Id=5007").get("Confirmada"));
        assertEquals("2", Datos.activar.cnn.DarFila("Select EstadoInstruccion from bridebex_orden_de_trabajo where Id=1003").get("EstadoInstruccion"));
    }

    @Test
    public void unaOrdenPlegadaSigueAsiAlVolverAVerse() {
        MenuActivity menu = paginaOrdenes("comercial1", "clave-comercial");
        ListView ordenes = menu.findViewById(R.id.lvOrdenes);
        // Folds the first order's row.
        ordenes.getAdapter().getView(0, null, ordenes).findViewById(R.id.imgCabecera).performClick();

        // Scrolled off and back into view: the row is drawn again from the adapter's item.
        View fila = ordenes.getAdapter().getView(0, null, ordenes);
        // A view built fresh by the adapter must still be folded, so the fold is kept with the
        // item and not with the old view.
        assertEquals(View.GONE, fila.findViewById(R.id.panelTareas).getVisibility());
    }

    /** Logs in, waits for the first sync and swipes to the orders page. */
    private MenuActivity paginaOrdenes(String usuario, String clave) {
        MenuActivity menu = menu(usuario, clave);
        // Index 3 of the pager is the orders page; idling lets the page attach and fill its list.
        MenuActivity.view6.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /**
     * The document number is put inside quotes in the SQL; the column comes back as text, "0" or
     * "1" in these tests.
     */
    private static String visible(String numeroDocumento) {
        return (String) Datos.activar.cnn.DarFila("Select Visible from bridebex_orden_de_trabajo where NumeroDocumento='"
                + numeroDocumento + "'").get("Visible");
    }

    private static int firmasGuardadas() {
        String[] png = new File(TrabajoConfirmarFragment.ruta_fotos).list((d, n) -> n.endsWith(".png"));
        // File.list gives null when the folder does not exist yet, and that counts as zero
        // signatures.
        return png == null ? 0 : png.length;
    }
}
