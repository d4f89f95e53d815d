/*
 * Opens FormActivity on its own and fills its 17 rows: typed text, a checkbox, a date and a time
 * from platform dialogs, a choice from a searchable option dialog, and a spinner. Each entry must
 * land in FormActivity.Mostrar at its row's position and still show after the list rebuilds its
 * rows. Aceptar then shows one toast for each text row. Rows are read as laid-out children of
 * lvFormulario, which is why the screen is made tall.
 */
package bridebex.amroute.formulario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import bridebex.amroute.PruebaBase;
import bridebex.amroute.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

// A screen tall enough for every row of the form to be laid out at once.
@Config(qualifiers = "h3000dp")
public class FormActivityTest extends PruebaBase {

    /**
     * Set at the start of the test, before fila and texto read it.
     */
    private ListView lista;

    @Test
    public void muestraCadaFilaGuardaLoEscritoYLoElegidoYAceptarMuestraLosTextos() {
        FormActivity form = Robolectric.buildActivity(FormActivity.class).setup().get();
        lista = form.findViewById(R.id.lvFormulario);
        // getChildCount counts only laid-out rows, so it equals 17 only because the h3000dp screen
        // fits them all.
        assertEquals(17, lista.getChildCount());
        assertEquals("Observaciones", texto(0, R.id.tvEtiqueta));
        assertEquals("Confirmar", ((Button) fila(10)).getText().toString());
        assertEquals("Campo", texto(16, R.id.tvEtiqueta));

        ((Spinner) fila(8).findViewById(R.id.spSelector)).setSelection(1);
        // Runs the spinner's queued selection callback before the rows are read again.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) fila(0).findViewById(R.id.txtTexto)).setText("Entrada por muelle 3");
        ((TextView) fila(1).findViewById(R.id.txtTexto)).setText("4521");
        fila(4).findViewById(R.id.chkBox).performClick();

        fila(3).findViewById(R.id.txtTexto).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from 0, so DECEMBER with day 5 and year 2030 is shown as
        // "05/12/2030" below, and 9 h 7 min as "09:07".
        fecha.updateDate(2030, Calendar.DECEMBER, 5);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        fila(3).findViewById(R.id.txtTexto2).performClick();
        TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        hora.updateTime(9, 7);
        hora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        fila(6).findViewById(R.id.txtTexto).performClick();
        Dialog opciones = ShadowDialog.getLatestDialog();
        ((SearchView) opciones.findViewById(R.id.svBuscador)).setQuery("MO", false);
        ListView encontradas = opciones.findViewById(R.id.lvOpciones);
        assertEquals(1, encontradas.getAdapter().getCount());
        encontradas.performItemClick(null, 0, 0);
        assertFalse(opciones.isShowing());

        assertEquals("Entrada por muelle 3", FormActivity.Mostrar.get(0).Valor);
        assertEquals("4521", FormActivity.Mostrar.get(1).Valor);
        // An untouched text row keeps "", and the unticked checkbox row keeps "False".
        assertEquals("", FormActivity.Mostrar.get(2).Valor);
        assertEquals("05/12/2030 09:07", FormActivity.Mostrar.get(3).Valor);
        assertEquals("True", FormActivity.Mostrar.get(4).Valor);
        assertEquals("False", FormActivity.Mostrar.get(5).Valor);
        assertEquals("Molina de Segura", FormActivity.Mostrar.get(6).Valor);
        // Spinner index 1 is stored as the text of its item, "Murcia".
        assertEquals("Murcia", FormActivity.Mostrar.get(8).Valor);
        // The rebuilt rows show what was kept.
        assertEquals("Entrada por muelle 3", texto(0, R.id.txtTexto));
        assertEquals("05/12/2030", texto(3, R.id.txtTexto));
        assertEquals("09:07", texto(3, R.id.txtTexto2));
        assertEquals(true, ((CheckBox) fila(4).findViewById(R.id.chkBox)).isChecked());
        assertEquals("Molina de Segura", texto(6, R.id.txtTexto));
        assertEquals("Murcia", ((Spinner) fila(8).findViewById(R.id.spSelector)).getSelectedItem());

        form.findViewById(R.id.btnAceptar).performClick();
        // Eight toasts, one for each text row, with empty values included.
        assertEquals(8, ShadowToast.shownToastCount()); // one a text row
        assertTrue(ShadowToast.showedToast("Entrada por muelle 3"));
        assertTrue(ShadowToast.showedToast("4521"));
    }

    /** The row the list shows at a position, once the list has laid out its latest data. */
    private View fila(int posicion) {
        // Idling first lets the list lay out its latest data; the first visible position is
        // subtracted because getChildAt counts laid-out children, not adapter positions.
        shadowOf(Looper.getMainLooper()).idle();
        return lista.getChildAt(posicion - lista.getFirstVisiblePosition());
    }

    private String texto(int posicion, int id) {
        return ((TextView) fila(posicion).findViewById(id)).getText().toString();
    }
}
