/*
 * Shows the work orders in a ListView page. onAttach and onCreateView store the activity, the
 * context and the list in static fields, so other screens can reload the page through the static
 * CargarOrdenes once its view exists. Each load queries TrabajoBL again and installs a new
 * AdapterTrabajos over the fresh result instead of updating the old one.
 */
package bridebex.amroute;

import bridebex.amroute.Modelo.AdapterTrabajos;
import bridebex.amroute.Modelo.TrabajoBL;
import bridebex.amroute.Modelo.TrabajoItem;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class OrdenesFragment extends Fragment {
    public static final String TAG = "OrdenesFragment";

    static Activity ACT;
    static Context mContext;
    static ListView lvOrdenes;
    static AdapterTrabajos _adaptertrabajos;
    static ArrayList<TrabajoItem> _ListaOrdenes;

    public static OrdenesFragment newInstance(Bundle parameters, int ind) {
        OrdenesFragment fragment = new OrdenesFragment();
        if (parameters != null) {
            fragment.setArguments(parameters);
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        ACT= activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ordenes, container, false);
        // The context comes from the container, so this inflation expects a non-null container.
        mContext = container.getContext();
        lvOrdenes = (ListView) view.findViewById(R.id.lvOrdenes);

        CargarOrdenes("");

        return view;
    }

    /**
     * Static like the other pages' loaders: needs a created view. Filtro matches part of the
     * order's NumeroDocumento; "" lists every order.
     */
    public static void CargarOrdenes(String Filtro) {
        // Posting through runOnUiThread lets callers on other threads reload the list, but the
        // TrabajoBL query itself then runs on the UI thread.
        ACT.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TrabajoBL oTrabajoBL = new TrabajoBL();
                _ListaOrdenes = oTrabajoBL.TrabajosDar(Filtro);
                _adaptertrabajos = new AdapterTrabajos(ACT, mContext, _ListaOrdenes, lvOrdenes);
                lvOrdenes.setAdapter(_adaptertrabajos);
                _adaptertrabajos.notifyDataSetChanged();
            }
        });
    }
}
