/*
 * Shows the signed-in user's contacts from the local store, sorted by display name, and opens a
 * chat when one is tapped. The activity, context, list view, adapter and loading overlay are kept
 * in static fields set by onAttach and onCreateView. This lets the static CargarContactos be
 * called from other classes or worker threads once the view exists, and it always posts its work
 * to the UI thread. A server refresh either hands off to a background sync or, in
 * ActualizarContactos_old, fetches the contacts, replaces the local rows and reloads the list.
 */
package bridebex.amroute;

import bridebex.amedidadatos.ConexionServicio;
import bridebex.amedidadatos.DatosItems;
import bridebex.amroute.Modelo.ContactoBL;
import bridebex.amroute.Modelo.Datos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cylalix.AdapterContactos;
import com.cylalix.ContactosItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContactosFragment  extends Fragment
{
	public static final String TAG = "ContactosFragment";

    FragmentTransaction ft;
    ContactosFragment _act;
    /**
     * Set in onAttach; every static method reads it, so none of them may run before the fragment
     * is attached.
     */
    static Activity act;
    private int index;
    static ListView lvContactos;
    static AdapterContactos _adapterContactos;
    static ArrayList<ContactosItems> _ListaContactos;
    Bundle arguments;
    static RelativeLayout cuadroCarga;
    static Context mContext;
    Boolean Resultado = null;

    private FragmentIterationListener mCallback = null;

    public interface FragmentIterationListener {
        public void onFragmentIteration(Bundle parameters);
    }

    /**
     * The index argument is not stored; only a non-null bundle becomes the fragment's arguments.
     */
    public static ContactosFragment newInstance(Bundle bundle, int index)
	{
        ContactosFragment fContenido = new ContactosFragment();
        if (bundle != null) {
            fContenido.setArguments(bundle);
        }
        return fContenido;
    }
    
    @Override
    public void onAttach(Activity activity)
    {
    	act = activity;
        super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_contactos, container, false);
        _act = this;
        Datos.Ventana = "Contactos";
        mContext = container.getContext();

        // Branding is reapplied only in GF Route mode; in any other mode the toolbar keeps what
        // the previous screen set.
        if (Datos.Modo.equalsIgnoreCase("GF Route"))
        {
            MenuActivity.tlbConver.setLogo(getResources().getDrawable(R.drawable.iconofuentes));
            MenuActivity.tvUsuarioTitulo.setText("GF Route");
        }

        lvContactos = (ListView) view.findViewById(R.id.lvContactos);
        cuadroCarga = (RelativeLayout) view.findViewById(R.id.cuadroCarga);

        MenuActivity.tlbConver.getMenu().findItem(R.id.menu3_buscar).setVisible(true);

        lvContactos.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes _ListaContactos directly, which matches the rows because
                // CargarContactos builds the adapter on that same list.
                ContactosItems info = _ListaContactos.get(position);
                arguments = new Bundle();
                arguments.putString("Usuario", info.Usuario);

                // Messages from this contact are marked read before the chat opens.
                // MensajeriaActivity then receives the contact through the Usuario extra under
                // request code 40.
                Datos.activar.mensaje.MarcarLeidos(info.Usuario);

                Intent intent = new Intent(act.getApplicationContext(), MensajeriaActivity.class);
                intent.putExtra("Usuario", info.Usuario);
                startActivityForResult(intent, 40);
            }
        });

        // An empty filter loads every contact; the bundle created after the load is not passed
        // anywhere by this method.
        CargarContactos("");
        arguments = new Bundle();
        return view;
    }
    
    @SuppressWarnings("deprecation")
    private static void showProgress(final boolean show)
    {
    	// Both branches only switch the overlay between VISIBLE and INVISIBLE, so the overlay
    	// keeps its space in the layout while hidden.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
    	{
    		int shortAnimTime = act.getResources().getInteger(android.R.integer.config_shortAnimTime);
    		cuadroCarga.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    	}
    	else
    	{
            cuadroCarga.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    	}
    }

    public void ActualizarContactos()
    {
        try
        {
            // The sync is handed to the contacts model's background method; any exception raised
            // while starting it is printed and swallowed.
            Datos.activar.contactos.SincronizarContactosSegundoPlano();
        }

        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void ActualizarContactos_old()
	{
        try
        {
            // The overlay is shown here and hidden only by CargarContactos, which is called only
            // when the service gives a usable reply.
            showProgress(true);
            Thread t = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    DatosItems parametro = new DatosItems();
                    parametro.args = new ArrayList<DatosItems>();
                    ArrayList<DatosItems> parametros = parametro.args;
                    // Service arguments are sent as "argN:value" strings; here arg1 carries the
                    // client code and arg2 the user.
                    parametro.Valor = "arg1:" + Datos.activar.CodigoCliente;
                    parametros.add(parametro);

                    parametro = new DatosItems();
                    parametro.Valor = "arg2:" + Datos.activar.Usuario;
                    parametros.add(parametro);

                    ConexionServicio conexion = new ConexionServicio();
                    String cadena = conexion.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "ContactosDar", parametros, "No");

                    // A null reply or the literal "error" leaves the stored contacts unchanged.
                    if (cadena != null && !cadena.equalsIgnoreCase("error"))
                    {
                        // This user's rows are deleted before the reply is saved, so the stored
                        // list is replaced rather than gaining duplicates.
                        Datos.activar.cnn.Eliminar("bridebex_contactos", "IdUsuario='" + Datos.activar.Usuario + "'");

                        ContactoBL contactoBL = new ContactoBL();
                        contactoBL.GuardarContactos(cadena, "ContactosDar");

                        CargarContactos("");
                    }
                }
            });

            t.start();
        }

        catch(Exception ex)
        {
            ex.printStackTrace();
        }
	}

    public static void CargarContactos(String Filtro)
    {
        // Runs on the UI thread because it touches views and may be called from worker threads
        // such as the one in ActualizarContactos_old. Filtro must not be null because it is
        // lowercased.
        act.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showProgress(false);
                ContactoBL cBL = new ContactoBL();
                _ListaContactos = new ArrayList<ContactosItems>();

                // Operator type "M" uses ContactosDar; any other type uses the driver list from
                // ContactosConductorDar, and both take the lowercased filter.
                if (Datos.activar.TipoDeOperario.equalsIgnoreCase("M"))
                {
                    _ListaContactos = cBL.ContactosDar(Datos.activar.Usuario, Datos.activar.CodigoCliente, Filtro.toLowerCase());
                }

                else
                {
                    _ListaContactos = cBL.ContactosConductorDar(Datos.activar.Usuario, Datos.activar.CodigoCliente, Filtro.toLowerCase());
                }

                if (_ListaContactos.size() != 0)
                {
                    // Orders rows by NombreAMostrar; for example, names Luis, Ana and Beto are
                    // shown as Ana, Beto, Luis.
                    Collections.sort(_ListaContactos, new Comparator<ContactosItems>()
                    {
                        @Override
                        public int compare(ContactosItems contacto1, ContactosItems contacto2)
                        {
                            return contacto1.NombreAMostrar.compareTo(contacto2.NombreAMostrar);
                        }
                    });

                    _adapterContactos = new AdapterContactos(mContext, _ListaContactos, lvContactos);
                    lvContactos.setAdapter(_adapterContactos);
                    _adapterContactos.notifyDataSetChanged();
                }

                else
                {
                    // An empty result still gets a new adapter, so contacts from an earlier load
                    // are removed from the view.
                    _ListaContactos.clear();
                    _adapterContactos = new AdapterContactos(mContext, _ListaContactos, lvContactos);
                    lvContactos.setAdapter(_adapterContactos);
                    _adapterContactos.notifyDataSetChanged();
                }
            }
        });
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) 
	{
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
	{
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onDetach()
    {
    	// Requests a garbage collection as the fragment leaves its activity; the static view
    	// references stay set.
    	System.gc();
    	super.onDetach();
    }
}
