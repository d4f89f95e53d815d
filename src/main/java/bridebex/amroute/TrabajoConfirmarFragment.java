/*
 * Lists the documents of one task and lets the user open a detail view or confirm the task.
 * newInstance copies the task id and confirmation date into static fields. onAttach and
 * onCreateView fill the static activity, context and list, so both must run before the static
 * CargarDocumentos is called. Confirming finishes the host activity and reloads TrabajosFragment's
 * list, then sends the confirmation through Datos.activar.trabajos.
 */
package bridebex.amroute;

import bridebex.amroute.Modelo.AdapterTrabajosConfirmar;
import bridebex.amroute.Modelo.Datos;
import bridebex.amroute.Modelo.TrabajoBL;
import bridebex.amroute.Modelo.TrabajoItem;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;

public class TrabajoConfirmarFragment extends Fragment {
    public static final String TAG = "TrabajoConfirmarFragment";
    /**
     * Built once when the class loads, from the external storage root plus GFRoute/MisFotos/; the
     * trailing slash lets a file name be appended directly.
     */
    public static final String ruta_fotos = Environment.getExternalStorageDirectory().toString() + "/GFRoute/MisFotos/";
    static Bundle arguments;
    static File mi_foto = null;
    static String Foto = "";
    static String NombreFoto = "";
    static Long Size;
    static String IdTarea;
    static String FechaConfirmacion;

    static Activity ACT;
    static TrabajoConfirmarFragment _act;
    static Context mContext;
    static AdapterTrabajosConfirmar _adaptertrabajosconfirmar;
    static ListView lvDocumentos;
    static ArrayList<TrabajoItem> _ListaTareas;
    FragmentTransaction ft;
    FloatingActionButton btnCapturar;
    FloatingActionButton btnConfirmar;

    /**
     * The id and date are kept in static fields rather than read back from the arguments, so every
     * instance and CargarDocumentos use the values from the latest call. With a null bundle they
     * keep whatever was set before.
     */
    public static TrabajoConfirmarFragment newInstance(Bundle parameters) {
        TrabajoConfirmarFragment fragment = new TrabajoConfirmarFragment();
        if (parameters != null) {
            IdTarea = parameters.getString("IdTarea");
            FechaConfirmacion = parameters.getString("FechaConfirmacion");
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
        // Kept static so the static CargarDocumentos can hand the activity to the adapter.
        ACT= activity;
        super.onAttach(activity);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trabajo_confirmar, container, false);
        _act = this;
        // Only in "GF Route" mode, compared ignoring case, the host activity's static toolbar logo
        // and title are changed; ConfirmarInstruccionActivity must already have set those fields.
        if(Datos.Modo.equalsIgnoreCase("GF Route")){
            ConfirmarInstruccionActivity.tlbConver.setLogo(getResources().getDrawable(R.drawable.iconofuentes));
            ConfirmarInstruccionActivity.tvUsuarioTitulo.setText("GF Route");
        }
        Datos.Ventana = "TrabajoConfirmar";
        // Taken from the container, so the fragment must be inflated into a parent view; a null
        // container throws here.
        mContext = container.getContext();
        lvDocumentos = (ListView) view.findViewById(R.id.lvDocumentos);

        btnCapturar = (FloatingActionButton) view.findViewById(R.id.btnCapturar);
        btnCapturar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CargarVistaPrevia();

            }
        });
        btnConfirmar = (FloatingActionButton) view.findViewById(R.id.btnConfirmar);
        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and GPS position are set first, and the screen name is reset to the job
                // list. The host activity is then closed, MenuActivity's pager moves to page 0 and
                // the job list is reloaded, all before the confirmation is sent with the stored id
                // and date.
                Datos.Confirmando=true;
                MenuActivity.PosicionGPS();
                Datos.Ventana = "Trabajos";
                ACT.finish();
                MenuActivity.view6.setCurrentItem(0);
                TrabajosFragment.CargarTrabajos("");
                Datos.activar.trabajos.ConfirmarTarea(IdTarea,FechaConfirmacion);

            }
        });

        CargarDocumentos();

        return view;
    }

    /**
     * Fetches the task's documents through TrabajoBL using the static IdTarea. An empty result
     * still gets a new adapter on an empty list, so rows from an earlier task are replaced rather
     * than left on screen.
     */
    public static void CargarDocumentos() {
        TrabajoBL oTrabajoBL = new TrabajoBL();
        _ListaTareas = new ArrayList<TrabajoItem>();
        _ListaTareas = oTrabajoBL.TareaFuentesRecuperar(IdTarea);
        if(_ListaTareas.size()!=0) {
            _adaptertrabajosconfirmar = new AdapterTrabajosConfirmar(ACT, mContext, _ListaTareas, lvDocumentos);
            lvDocumentos.setAdapter(_adaptertrabajosconfirmar);
            _adaptertrabajosconfirmar.notifyDataSetChanged();
        }else{
            _ListaTareas.clear();
            _adaptertrabajosconfirmar = new AdapterTrabajosConfirmar(ACT, mContext, _ListaTareas, lvDocumentos);
            lvDocumentos.setAdapter(_adaptertrabajosconfirmar);
            _adaptertrabajosconfirmar.notifyDataSetChanged();
        }
    }
    /**
     * Puts the detail fragment into contenido_instruccion, passing only the task id and not the
     * date. The transaction is committed without being added to the back stack.
     */
    public void CargarVistaPrevia(){

        arguments = new Bundle();

        arguments.putString("IdTarea",IdTarea);
        TrabajoConfirmarDetalleFragment oTrabajoConfirmarDetalleFragment = TrabajoConfirmarDetalleFragment.newInstance(arguments);
        ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.contenido_instruccion, oTrabajoConfirmarDetalleFragment, TAG);
        ft.commit();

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

        // Only a request to the runtime; a collection is not guaranteed.
        System.gc();
        super.onDetach();
    }
}
