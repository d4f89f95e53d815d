package bridebex.amroute;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;
import java.util.List;

import stubs.DatosRuta;
import stubs.ServicioRuta;


/** Helpers of the conversation, contact and message tests: the menu as a user reaches it. */
public abstract class PruebaMensajeria extends PruebaBase {

    /** Taps the bottom bar's tab with that label. */
    protected static void pestaña(String etiqueta) {
        ArrayList<View> vistas = new ArrayList<>();
        MenuActivity.bottomNavigationBar.findViewsWithText(vistas, etiqueta, View.FIND_VIEWS_WITH_TEXT);
        View tab = vistas.get(0);
        while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types in the toolbar's search box. */
    protected static void buscar(String texto) {
        SearchView buscador = (SearchView) MenuItemCompat.getActionView(
                MenuActivity.tlbConver.getMenu().findItem(R.id.menu3_buscar));
        buscador.setQuery(texto, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row a list shows at a position. */
    protected static View fila(ListView lista, int posicion) {
        return lista.getAdapter().getView(posicion, null, lista);
    }

    /** What a list shows in one of its rows' text views, row by row. */
    protected static List<String> textos(ListView lista, int idTexto) {
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            textos.add(((TextView) fila(lista, i).findViewById(idTexto)).getText().toString());
        }
        return textos;
    }

    /** Taps a row of a list. */
    protected static void tocar(ListView lista, int posicion) {
        lista.performItemClick(fila(lista, posicion), posicion, posicion);
    }

    /** A message the route service holds, as its data file gives one. */
    protected static void mensaje(String de, String para, String texto, String enviado, String recibido, boolean leido) {
        DatosRuta.Mensaje m = new DatosRuta.Mensaje();
        m.De = de;
        m.Para = para;
        m.CodigoCliente = "cuenta@cliente.example";
        m.Mensaje = texto;
        m.FechaEnvio = enviado;
        m.FechaRecepcion = recibido;
        m.Leido = leido;
        ServicioRuta.agregarMensaje(m);
    }
}
