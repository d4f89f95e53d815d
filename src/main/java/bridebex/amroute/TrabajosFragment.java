/*
 * Loads job items through TrabajoBL into a list and keeps the toolbar and scroll position in step
 * with them. onAttach and onCreateView fill the static activity, context, list and loading panel
 * that the static CargarTrabajos reads. CargarTrabajos can therefore also be called from other
 * screens, as TrabajoConfirmarFragment does after a confirmation. The last visible row is saved to
 * Datos.UltimoVisto on each reload and on detach, and restored for operators other than type "T".
 */
package bridebex.amroute;

import bridebex.amroute.Modelo.AdapterTrabajos;
import bridebex.amroute.Modelo.AdapterTrabajosFuentes;
import bridebex.amroute.Modelo.Datos;
import bridebex.amroute.Modelo.TrabajoBL;
import bridebex.amroute.Modelo.TrabajoItem;
import bridebex.amroute.formulario.FormItems;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;

public class TrabajosFragment extends Fragment {
    public static final String TAG = "TrabajoConfirmarFragment";
    Bundle arguments;
    private int index;

    public static Activity ACT;
    static TrabajosFragment _act;
    static Context mContext;
    static AdapterTrabajos _adaptertrabajos;
    static AdapterTrabajosFuentes _adaptertrabajosfuentes;
    static ListView lvTrabajos;
    static ArrayList<TrabajoItem> _ListaTrabajos;
    LayoutInflater inflador;
    public static RelativeLayout CuadroCarga;
    public static ArrayList<FormItems> Mostrar;
    LinearLayout CuadroTarea;
    LinearLayout CuadroTrabajos;
    public static TrabajosFragment newInstance(Bundle parameters, int ind) {
        TrabajosFragment fragment = new TrabajosFragment();
        if (parameters != null) {

            fragment.setArguments(parameters);
        }
        return fragment;
    }

    public interface FragmentIterationListener {
        public void onFragmentIteration(Bundle parameters);
    }

    private FragmentIterationListener mCallback = null;

    @Override
    public void onAttach(Activity activity) {
        ACT= activity;
        super.onAttach(activity);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trabajos, container, false);
        _act = this;
        lvTrabajos = (ListView) view.findViewById(R.id.lvTrabajos);
        CuadroCarga = (RelativeLayout) view.findViewById(R.id.cuadroCarga);
        Datos.Ventana = "Trabajos";
        mContext = container.getContext();
        // In "GF Route" mode the search item is shown only for operator type "M". In other modes
        // its visibility is left as it was.
        final MenuItem mb = MenuActivity.tlbConver.getMenu().findItem(R.id.menu3_buscar);
        if(Datos.Modo.equalsIgnoreCase("GF Route")) {
            if(Datos.activar.TipoDeOperario.equalsIgnoreCase("M")){
                mb.setVisible(true);
            }else {
                mb.setVisible(false);
            }
            MenuActivity.tlbConver.setLogo(getResources().getDrawable(R.drawable.iconofuentes));
            MenuActivity.tvUsuarioTitulo.setText("GF Route");

        }

        CargarTrabajos("");

        arguments = new Bundle();


        return view;
    }

    /**
     * Shows a progress message, then passes this fragment to the server fetch. Any exception from
     * either call is caught and dropped, so nothing reaches the caller.
     */
    void ActualizarTrabajos() {
        try {
            Datos.MenuActivity.MostrarProceso("Recuperando trabajos de servidor ...");
            Datos.activar.trabajos.TrabajosRecuperarDeServidor(this);
        }catch (Exception ede){

        }
    }
    /**
     * Cadena is passed unchanged to TrabajosFuentesDarNueva. The last visible position is read on
     * the calling thread before the rebuild is posted, so it reflects the list as it was. ACT,
     * lvTrabajos, CuadroCarga and mContext must already be set by onAttach and onCreateView.
     */
    public static void CargarTrabajos(String Cadena) {

        Datos.UltimoVisto = lvTrabajos.getLastVisiblePosition();

        ACT.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CuadroCarga.setVisibility(View.GONE);
                TrabajoBL oTrabajoBL = new TrabajoBL();
                _ListaTrabajos = new ArrayList<TrabajoItem>();
                _ListaTrabajos = oTrabajoBL.TrabajosFuentesDarNueva(Cadena);
                _adaptertrabajosfuentes = new AdapterTrabajosFuentes(ACT, mContext, _ListaTrabajos, lvTrabajos);
                lvTrabajos.setAdapter(_adaptertrabajosfuentes);
                if (Datos.activar.TipoDeOperario.equalsIgnoreCase("T")) {
                    // Selects the first active job (or the end of the list if none is active)
                    int cantprev = 0;
                    // Example: Activa values 0, 0, 1, 0 give cantprev 2, because the loop stops
                    // after consuming the third item. With no item equal to 1, cantprev equals the
                    // list size.
                    Iterator<TrabajoItem> c = _ListaTrabajos.iterator();
                    while (c.hasNext() && c.next().Activa != 1) {
                        cantprev = cantprev +1;
                    }
                    lvTrabajos.setSelection(cantprev);
                }else{
                    // Other operator types return to the row that was last visible before the
                    // reload.
                    lvTrabajos.setSelection(Datos.UltimoVisto);

                }
                _adaptertrabajosfuentes.notifyDataSetChanged();
                // Clears the progress message that ActualizarTrabajos may have shown.
                Datos.MenuActivity.MostrarProceso("");
            }
        });

    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onDetach() {

        // Saved so the next CargarTrabajos can restore this scroll position for operators other
        // than type "T".
        Datos.UltimoVisto = lvTrabajos.getLastVisiblePosition();
        System.gc();
        super.onDetach();
    }

}
