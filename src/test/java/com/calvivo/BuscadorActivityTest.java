/*
 * Robolectric tests for BuscadorActivity, each started from an Intent that carries a DatosItems
 * under "Item", a mode under "Datos" ("Local" or "Servicio") and a row layout under "Vista". In
 * Local mode the activity lists the rows in args and narrows them as the SearchView text changes.
 * In Servicio mode it calls a SOAP operation on ServicioRuta and lists the requested columns.
 * Picking a row sets RESULT_OK with that row's value as the result Intent's data and finishes the
 * activity. The helpers below build rows, open the activity, find the SearchView, read a rendered
 * row and click it.
 */
package com.calvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import bridebex.amedidadatos.DatosItems;
import bridebex.amroute.PruebaBase;

import com.bridebex.R;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.ServicioRuta;

public class BuscadorActivityTest extends PruebaBase {

    @Test
    public void localFiltraLoQueSeEscribeYDevuelveElValorElegido() {
        DatosItems par = new DatosItems();
        par.args = new ArrayList<>();
        // Each row returns Valor, and the assertions below expect Descripcion in tvInfo1 and Info
        // in tvInfo2.
        par.args.add(fila("V-28", "Madrid", "Centro"));
        par.args.add(fila("V-41", "Sevilla", "Sur"));
        par.args.add(fila("V-46", "Valencia", "Levante"));
        BuscadorActivity buscador = abrirBuscador(par, "Local");
        ListView lista = buscador.findViewById(R.id.lvBuscador);
        assertEquals(3, lista.getAdapter().getCount());

        // The SearchView is looked for only after this click, anywhere under the window's decor
        // view, because it is not reached by id.
        buscador.findViewById(R.id.menu_buscador).performClick();
        SearchView busqueda = buscar(buscador.getWindow().getDecorView());
        // Passing false means no submit, so the filtering is expected to follow the text change
        // alone.
        busqueda.setQuery("SUR", false);

        // Only "Sevilla Sur" contains "sur", so this test also expects the match to ignore case.
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Sevilla", texto(lista, 0, R.id.tvInfo1));
        assertEquals("Sur", texto(lista, 0, R.id.tvInfo2));
        // Position 0 of the filtered list must map to V-41, not to V-28 at position 0 of the full
        // list.
        pulsar(lista, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(buscador).getResultCode());
        assertEquals("V-41", shadowOf(buscador).getResultIntent().getData().toString());
        assertTrue(buscador.isFinishing());
    }

    @Test
    public void servicioListaLaRespuestaDeLaFuncionConLasColumnasPedidas() {
        BuscadorActivity buscador = abrirBuscador(contactos(), "Servicio");
        ListView lista = buscador.findViewById(R.id.lvBuscador);

        // ServicioRuta's ContactosDar lists the client's contacts but leaves out the user passed
        // as arg2, which here is conductor1.
        assertEquals(3, lista.getAdapter().getCount());
        // The first requested column (IdUsuario) is the returned value, and the next two fill
        // tvInfo1 and tvInfo2.
        assertEquals("Marta Comercial", texto(lista, 0, R.id.tvInfo1));
        assertEquals("Marta", texto(lista, 0, R.id.tvInfo2));
        pulsar(lista, 1);
        assertEquals("oficina", shadowOf(buscador).getResultIntent().getData().toString());
    }

    @Test
    public void servicioCaidoDejaLaListaVacia() {
        // While this flag is set, ServicioRuta answers every call with HTTP 500 and a SOAP fault.
        // The activity must then show an empty list and stay open.
        ServicioRuta.caido = true;
        BuscadorActivity buscador = abrirBuscador(contactos(), "Servicio");

        assertEquals(0, ((ListView) buscador.findViewById(R.id.lvBuscador)).getAdapter().getCount());
        assertFalse(buscador.isFinishing());
    }

    @Test
    public void elControladorMuestraLaListaDeTextosDada() {
        DatosItems par = new DatosItems();
        par.args = new ArrayList<>();
        BuscadorActivity buscador = abrirBuscador(par, "Local");
        ArrayList<String> textos = new ArrayList<>();
        textos.add("Murcia");
        textos.add("Ceutí");
        // The list is replaced directly with plain texts, and each text is expected in tvInfo1.
        buscador.controlador.CargarLista(textos);

        ListView lista = buscador.findViewById(R.id.lvBuscador);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Ceutí", texto(lista, 1, R.id.tvInfo1));
    }

    /** The client's other contacts (ContactosDar), returning IdUsuario and showing Nombre and NombreCorto. */
    private static DatosItems contactos() {
        ArrayList<DatosItems> args = new ArrayList<>();
        // Valor is written as name:value, and arg1 and arg2 match the argN elements that
        // ServicioRuta reads as the client code and the user.
        args.add(fila("arg1:cuenta@cliente.example", null, null));
        args.add(fila("arg2:conductor1", null, null));
        DatosItems par = new DatosItems().DatosServicio(ServicioRuta.NS, ServicioRuta.URL, "ContactosDar", args,
                new String[]{"IdUsuario", "Nombre", "NombreCorto"});
        // The SOAP action is set to the namespace, the same value ServicioRuta hands out as
        // SOAP_ACTION in ActivarUsuario1.
        par.Soap_Action = ServicioRuta.NS;
        return par;
    }

    private BuscadorActivity abrirBuscador(DatosItems par, String datos) {
        Intent intent = new Intent(app, BuscadorActivity.class).putExtra("Item", par).putExtra("Datos", datos)
                .putExtra("Vista", R.layout.item_lista_2_columnas);
        // setup() runs create, start and resume, so the list and its adapter exist before the test
        // looks them up.
        return Robolectric.buildActivity(BuscadorActivity.class, intent).setup().get();
    }

    private static DatosItems fila(String valor, String descripcion, String info) {
        DatosItems d = new DatosItems();
        d.Valor = valor;
        d.Descripcion = descripcion;
        d.Info = info;
        // For example, fila("V-41", "Sevilla", "Sur") gives "Sevilla Sur". A null descripcion or
        // info turns into the text "null".
        d.DatosMostrados = descripcion + " " + info;
        return d;
    }

    private static SearchView buscar(View v) {
        // Walks the tree depth first and returns the first SearchView it meets, or null if there
        // is none.
        if (v instanceof SearchView) return (SearchView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SearchView s = buscar(((ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }

    private static String texto(ListView lista, int posicion, int id) {
        // Asks the adapter for a fresh row view with no view to reuse, so it reads what that
        // position renders even if the list was never laid out.
        return ((TextView) lista.getAdapter().getView(posicion, null, lista).findViewById(id)).getText().toString();
    }

    private static void pulsar(ListView lista, int posicion) {
        // The row's position is also passed as its id.
        lista.performItemClick(lista.getAdapter().getView(posicion, null, lista), posicion, posicion);
    }
}
