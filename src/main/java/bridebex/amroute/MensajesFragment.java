/*
 * Shows the conversation list in MenuActivity's "Mensajes" tab. onCreateView sets the shared
 * toolbar, wires row taps to open MensajeriaActivity and mark messages read, and loads the list.
 * The list, adapter, ListView, context and host activity are static, so they belong to the most
 * recently attached or created instance. The static CargarListaConversaciones can be called from
 * other screens only after onAttach and onCreateView have run.
 */
package bridebex.amroute;

import bridebex.amroute.Modelo.Datos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cylalix.AdapterConversaciones;
import com.cylalix.ConversacionItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class MensajesFragment extends Fragment {

    MensajesFragment _act;
    public static final String TAG = "MensajesFragment";
    Bundle arguments;
    FragmentTransaction ft;
    static ListView lvConversaciones;
    FloatingActionButton btnNuevaConversacion;
    private int index;
    private FragmentIterationListener mCallback = null;
    /**
     * Set in onAttach and used by the static reload to reach the UI thread.
     */
    static Activity act;
    static Context mContext;
    /**
     * The click handler indexes this same list, which is the one bound to the adapter, so a tapped
     * position matches the row shown.
     */
    static ArrayList<ConversacionItem> _ListaConversaciones;
    static AdapterConversaciones _adapterconversaciones;
    static ArrayList<ConversacionItem> _ListaConversacionesFinal;

    /**
     * The arguments are attached only when non-null.
     */
    public static MensajesFragment newInstance( Bundle parameters, int index) {
        MensajesFragment fragment = new MensajesFragment();
        if (parameters != null) {
            fragment.setArguments(parameters);
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        act = activity;
        super.onAttach(activity);

    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view=null;
        try{
            view = inflater.inflate(R.layout.fragment_mensajes, container, false);
            _act=this;
            Datos.Ventana="Mensajes";
            // This context feeds the adapter in the static reload and the Intent built when a row
            // is tapped.
            mContext = container.getContext();

            MenuActivity.tlbConver.getMenu().findItem(R.id.menu3_buscar);

            MenuActivity.tlbConver.setLogo(getResources().getDrawable(R.drawable.iconofuentes));
            MenuActivity.tvUsuarioTitulo.setText("GF Route");
            MenuActivity.imgIconoBarra.setVisibility(View.GONE);

            lvConversaciones=(ListView)view.findViewById(R.id.lvConversaciones);
            lvConversaciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> m,View v, int position, long id) {

                    try{
                        ConversacionItem oItem=_ListaConversaciones.get(position);
                        Intent oIntent = new Intent(mContext, MensajeriaActivity.class);
                        
                        // For operator type "T" the conversation partner's messages are marked
                        // read. Other operators mark messages by their own Usuario. The Intent
                        // extras are the same in both branches.
                        if(Datos.activar.TipoDeOperario.equalsIgnoreCase("T")) {
                            
                            oIntent.putExtra("Usuario", oItem.Usuario);
                            oIntent.putExtra("TipoAccion", "Conversacion");

                            Datos.activar.mensaje.MarcarLeidos(oItem.Usuario);
                        }else {
                            
                            String sNombre=Datos.activar.Usuario;

                            oIntent.putExtra("Usuario", oItem.Usuario);
                            oIntent.putExtra("TipoAccion", "Conversacion");

                            Datos.activar.mensaje.MarcarLeidos(sNombre);

                        }
                        // Request code 41 identifies this launch to onActivityResult.
                        startActivityForResult(oIntent, 41);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }

            });

            btnNuevaConversacion=(FloatingActionButton)view.findViewById(R.id.btnNuevaConversacion);
            // In "GF Route" mode, operators of type "T" get no new-conversation button.
            if (Datos.Modo.equalsIgnoreCase("GF Route")) {

                if(Datos.activar.TipoDeOperario.equalsIgnoreCase("T")) {
                    btnNuevaConversacion.setVisibility(View.GONE);
                }
            }

            btnNuevaConversacion.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    // The button switches the bottom navigation bar to tab 2 instead of opening a
                    // screen itself.
                    MenuActivity.bottomNavigationBar.selectTab(2);

                }
            });

            CargarListaConversaciones("");

            arguments = new Bundle();

        }
        catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    public void ActualizarMensajes(){

        try{
            Datos.activar.mensaje.SincronizarMensajesSegundoPlano();
        }catch (Exception e){
        }

    }

    /**
     * The empty list is assigned on the calling thread. The query, deduplication, sorting and
     * adapter rebinding all run on the UI thread. sFiltroUsuario goes to ConversacionesDar, and
     * every call shown passes "".
     */
    public static void CargarListaConversaciones(String sFiltroUsuario){

        _ListaConversaciones = new ArrayList<ConversacionItem>();

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    _ListaConversaciones=Datos.activar.mensaje.ConversacionesDar(sFiltroUsuario);

                    if(_ListaConversaciones.size()!=0){

                        //Comprobamos que no se produzcan duplicados
                        HashSet<ConversacionItem> conjunto = new HashSet<ConversacionItem>(_ListaConversaciones);
                        _ListaConversaciones.clear();
                        _ListaConversaciones.addAll(conjunto);

                        Collections.sort(_ListaConversaciones, new Comparator<ConversacionItem>() {
                            @Override
                            public int compare(ConversacionItem a, ConversacionItem b) {

                                // Sorts in descending natural order of Fecha: items with Fecha A <
                                // C < B end up as B, C, A.
                                return b.Fecha.compareTo(a.Fecha);

                            }
                        });

                        _adapterconversaciones = new AdapterConversaciones(mContext, _ListaConversaciones, lvConversaciones);

                        lvConversaciones.setAdapter(_adapterconversaciones);
                        _adapterconversaciones.notifyDataSetChanged();

                    }else{
                        // An empty result still binds a fresh empty adapter, so rows from an
                        // earlier load disappear.
                        _ListaConversaciones.clear();
                        _adapterconversaciones = new AdapterConversaciones(mContext, _ListaConversaciones, lvConversaciones);

                        lvConversaciones.setAdapter(_adapterconversaciones);

                        _adapterconversaciones.notifyDataSetChanged();
                    }

                }catch (Exception e){
                    e.printStackTrace();

                }
            }});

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
        System.gc();
        super.onDetach();
    }

    public interface FragmentIterationListener {
        void onFragmentIteration(Bundle parameters);

    }

}
