/*
 * Runs a chat with one contact. Text messages and photos for that contact are read from the local
 * store, merged, sorted by date and shown in a list. Sending stores the text locally at once,
 * reloads the list and calls the messaging service on a worker thread; if the service answers
 * "error", the parameters are queued for a later send. Photo capture writes to a file named by
 * timestamp under the external GFRoute/MisFotos folder, and RegistroFoto records that file in the
 * local photo table. The contact, activity, context, views and current photo path are static
 * fields, so newInstance and onCreateView must run before the static methods are used.
 */
package bridebex.amroute;

import bridebex.amedidadatos.ConexionServicio;
import bridebex.amedidadatos.DatosItems;
import bridebex.amroute.Modelo.Datos;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cylalix.AdapterMensajes;
import com.cylalix.ConversacionItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ConversacionFragment  extends Fragment
{
	public static final String TAG = "ConversacionFragment";

    ConversacionFragment _act;
    static Activity act;
    static EditText etMensaje;
    static FragmentTransaction ft;
    static ListView lvMensajes;
	private int index;
	Bundle arguments;
	/**
	 * Read by every static method and by the worker thread. newInstance sets it only when given a
	 * bundle, so with a null bundle the earlier value stays.
	 */
	public static String Usuario;
    String Codigo = "";
	static ArrayList<ConversacionItem> _ListaMensajes;
	static AdapterMensajes _adaptermensajes;
    FloatingActionButton fab;
    ImageView imgCamara;
    static Context mContext;
    /**
     * Full path of the photo most recently prepared by CapturarFoto; RegistroFoto stores this
     * value, so it belongs after a capture.
     */
    public static String Foto = "";
    static String NombreFoto = "";
    /**
     * Ends with a slash so a file name can be appended directly; CapturarFoto creates the same
     * folder separately before use.
     */
    private final String ruta_fotos = Environment.getExternalStorageDirectory().toString() + "/GFRoute/MisFotos/";
    private File file = new File(ruta_fotos);
    static File mi_foto;
    static Long Size;
    /**
     * Id of the message being sent; the local insert and arg6 of the service call both use it, so
     * the two records carry the same id.
     */
    static String CodigoGenerado;
    static String resultado;
    static ArrayList<ConversacionItem> _ListaFotos;

    private FragmentIterationListener mCallback = null;

    public interface FragmentIterationListener
    {
        public void onFragmentIteration(Bundle parameters);
    }
    
    public static ConversacionFragment newInstance(Bundle bundle, int index) 
	{
		ConversacionFragment fContenido = new ConversacionFragment();
        if (bundle != null)
        {
			Usuario = bundle.getString("Usuario");
            fContenido.setArguments(bundle);
		}

        return fContenido;
    }
    
	@SuppressWarnings("deprecation")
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
        View view = inflater.inflate(R.layout.fragment_conversacion, container, false);
        _act = this;
        Datos.Ventana = "Conversacion";
        mContext = container.getContext();

        // The title shows the contact's display name, looked up from the Usuario key.
        MensajeriaActivity.tvUsuarioTitulo.setText(Datos.activar.mensaje.DarNombre(Usuario));
        MensajeriaActivity.tlbConver.setLogo(getResources().getDrawable(R.drawable.ic_action_arrow_left_blanco));

        // The listener is attached to the toolbar's fourth child view. A click restores GF Route
        // branding when in that mode and then finishes the hosting activity.
        MensajeriaActivity.tlbConver.getChildAt(3).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (Datos.Modo.equalsIgnoreCase("GF Route"))
                {
                    MensajeriaActivity.tlbConver.setLogo(getResources().getDrawable(R.drawable.iconofuentes));
                    MensajeriaActivity.tvUsuarioTitulo.setText("GF Route");
                }

                act.finish();
            }
        });

        etMensaje = (EditText) view.findViewById(R.id.etMensaje);

        etMensaje.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Datos.TecladoVisible = "Si";

                // Scrolls to the last row so the newest message stays in view when the field is
                // tapped.
                lvMensajes.setSelection(lvMensajes.getAdapter().getCount() - 1);
            }
        });

        fab = (FloatingActionButton)view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty field is sent as a single space, so the text passed on is never empty.
                EnviarMensaje("Mensaje", "Enviado desde terminal",  (etMensaje.getText().toString().equalsIgnoreCase("")) ? " " : etMensaje.getText().toString());

                CargarListaMensajes();
            }
        });

        imgCamara = (ImageView)view.findViewById(R.id.imgCamara);

        imgCamara.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ConversacionFragment.this.CapturarFoto();
            }
        });

        lvMensajes = (ListView)view.findViewById(R.id.lvMensajes);
        CargarListaMensajes();

        lvMensajes.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {

                // Both buttons have null listeners, so either one only closes the dialog;
                // returning false leaves the long click unconsumed.
                AlertDialog.Builder builder = new AlertDialog.Builder(ConversacionFragment.act);
                builder.setTitle("Borrar Mensaje");
                builder.setMessage(R.string.borrarmensaje);

                String positiveText = "Si";
                builder.setPositiveButton(positiveText, null);

                String negativeText = "No";
                builder.setNegativeButton(negativeText, null);

                builder.create();
                builder.show();

                return false;
            }
        });


        arguments = new Bundle();

        return view;
    }
    
    /**
     * A Tipo of "Mensaje" is saved locally before the network call, so the reload at the end
     * already shows it; any other Tipo goes only to the service. mContext must be set because the
     * send sound is created from it.
     */
    public static void EnviarMensaje(final String Tipo, final String Detalle, final String Mensaje)
	{
		try
		{
            final MediaPlayer mp = MediaPlayer.create(mContext, R.raw.dewdrop);
            // Produced before the worker thread starts; the local insert and the service call both
            // read it from the static field.
            CodigoGenerado = GenerarCodigo();

            if (Tipo.equalsIgnoreCase("Mensaje"))
            {
                ContentValues values = new ContentValues();
                values.put("IdUsuario", Datos.activar.Usuario);
                values.put("CodigoCliente", Datos.activar.CodigoCliente);
                values.put("Usuario", Usuario);
                values.put("FechaEnvio", Datos.activar.FechaToString());
                values.put("Mensaje", Mensaje);
                values.put("IdMensaje", CodigoGenerado);

                Datos.activar.cnn.Insertar("bridebex_mensajes_enviados", values);
            }

            Thread t = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Parameters use the service's "argN:value" form in this order: client code,
                    // contact, text, sender, type, and the generated id.
                    ArrayList<DatosItems> parametros = new ArrayList<DatosItems>();
                    DatosItems parametro = new DatosItems();
                    parametro.Valor = "arg1:" + Datos.activar.CodigoCliente;

                    parametros.add(parametro);

                    parametro = new DatosItems();
                    parametro.Valor = "arg2:" + Usuario;
                    parametros.add(parametro);

                    parametro = new DatosItems();
                    parametro.Valor = "arg3:" + Mensaje;
                    parametros.add(parametro);

                    parametro = new DatosItems();
                    parametro.Valor = "arg4:" + Datos.activar.Usuario;
                    parametros.add(parametro);

                    parametro = new DatosItems();
                    parametro.Valor = "arg5:" + Tipo;
                    parametros.add(parametro);

                    parametro = new DatosItems();
                    parametro.Valor = "arg6:" + CodigoGenerado;
                    parametros.add(parametro);

                    ConexionServicio modulo = new ConexionServicio();
                    String resultado = modulo.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "EnviaMensaje1", parametros, "No");
                    // The sound starts after the service call returns, whatever the reply was.
                    mp.start();

                    try
                    {
                        // The two-second pause lets the sound play before it is stopped and
                        // released below.
                        Thread.sleep(2000);

                        // Only the literal "error" reply queues the same parameter list under
                        // "Mensaje" for a later send; any other reply is treated as delivered.
                        if (resultado.equalsIgnoreCase("error"))
                        {
                            // keep the message so it can be sent later
                            Datos.activar.envios.Guardar("Mensaje", parametros);
                        }
                    }

                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    mp.stop();
                    mp.release();
                }
            });

            t.start();
            // The field is cleared and the list reloaded right after the thread starts, without
            // waiting for the service reply.
            etMensaje.setText("");
            CargarListaMensajes();
		}

		catch(Exception ex)
		{
            ex.printStackTrace();
		}
	}

    public static boolean RegistroFoto()
    {
        try
        {
            // Enviado is stored as 0, marking the photo as not yet sent. The method returns what
            // the local insert reports, or false if an exception is raised.
            ContentValues values = new ContentValues();
            values.put("IdUsuario", Datos.activar.Usuario);
            values.put("CodigoCliente", Datos.activar.CodigoCliente);
            values.put("Usuario", Usuario);
            values.put("FechaEnvio", Datos.activar.FechaToString());
            values.put("NombreArchivo", Foto);
            values.put("Enviado", 0);
            return Datos.activar.cnn.Insertar("bridebex_fotos_enviadas", values);
        }

        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

	public static void CargarListaMensajes()
	{
        // Posts to the UI thread so it can be called from the worker in EnviarMensaje or from
        // other background code.
        act.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                _ListaMensajes = new ArrayList<ConversacionItem>();
                _ListaFotos = new ArrayList<ConversacionItem>();

                // Both lists are replaced by the store's results; the empty lists created just
                // above are discarded.
                _ListaMensajes = Datos.activar.mensaje.MensajesDar(Usuario);
                _ListaFotos = Datos.activar.mensaje.FotosDar(Usuario);

                if (_ListaMensajes.size() != 0)
                {
                    if (_ListaFotos.size() != 0)
                    {
                        // Photos are appended to the messages and the whole list is sorted by
                        // Fecha. For example, a message at 10:05 and a photo at 10:02 end up with
                        // the photo first.
                        _ListaMensajes.addAll(_ListaFotos);

                        Collections.sort(_ListaMensajes, new Comparator<ConversacionItem>()
                        {
                            @Override
                            public int compare(ConversacionItem Mensaje, ConversacionItem Mensaje2)
                            {
                                return  Mensaje.Fecha.compareTo(Mensaje2.Fecha);
                            }
                        });
                    }

                    _adaptermensajes = new AdapterMensajes(mContext, _ListaMensajes, lvMensajes);
                    lvMensajes.setAdapter(_adaptermensajes);
                    _adaptermensajes.notifyDataSetChanged();

                    // Selecting the last index keeps the list scrolled to the newest item.
                    lvMensajes.setSelection(lvMensajes.getAdapter().getCount() - 1);
                }

                else
                {
                    // With no text messages, the list holds only the photos, sorted the same way,
                    // or stays empty.
                    if (_ListaFotos.size() != 0)
                    {
                        _ListaMensajes.addAll(_ListaFotos);

                        Collections.sort(_ListaMensajes, new Comparator<ConversacionItem>()
                        {
                            @Override
                            public int compare(ConversacionItem Foto, ConversacionItem Foto2)
                            {
                                return Foto.Fecha.compareTo(Foto2.Fecha);
                            }
                        });
                    }

                    _adaptermensajes = new AdapterMensajes(mContext, _ListaMensajes, lvMensajes);
                    lvMensajes.setAdapter(_adaptermensajes);
                    _adaptermensajes.notifyDataSetChanged();

                    lvMensajes.setSelection(lvMensajes.getAdapter().getCount() - 1);
                }
            }
        });
	}

    public static String GenerarCodigo()
    {
        // Codigo yyyyMMddHHmmss
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // The code has second resolution, so every call within the same second returns the same
        // 14-digit value.
        return format.format(new Date()) + "";
    }

    private void CapturarFoto()
    {
        try
        {
            // mkdirs creates GFRoute/MisFotos and any missing parents; its false result when the
            // folder already exists is ignored.
            File file = new File(Environment.getExternalStorageDirectory(),"GFRoute/MisFotos/");
            file.mkdirs();

            Foto = "";

            // The file name is the timestamp code plus .jpg, so the full path is ruta_fotos
            // followed by that name.
            NombreFoto = GenerarCodigo() + ".jpg";

            Foto = ruta_fotos + NombreFoto;
            mi_foto = new File(Foto);

            try
            {
                // An empty file is created first; if that fails, the error is only logged and the
                // camera is still launched with the path.
                mi_foto.createNewFile();
            }

            catch (IOException ex)
            {
                Log.e("ERROR ", "Error:" + ex);
            }

            Uri uri = Uri.fromFile(mi_foto);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            // Started through the activity with request code 0, so the result goes to the
            // activity's onActivityResult rather than this fragment's.
            act.startActivityForResult(intent, 0);
        }

        catch(Exception ex)
        {
            // Any other failure is shown to the user as a short toast with the exception message.
            Toast.makeText(mContext, "Capturar Documento: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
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
    	// Requests a garbage collection as the fragment detaches; the static view and activity
    	// references stay set.
    	System.gc();
    	super.onDetach();
    }
  	
}
