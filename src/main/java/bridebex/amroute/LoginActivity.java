/*
 * Opens the shared "Bridebex" SQLite database through the global Datos.activar object and sends
 * the user to ActivarActivity when the configuration query fails. Otherwise it loads the active
 * user, refreshes the Firebase token if needed and processes notifications. The screen shows the
 * active user's name, offers a dialog to switch to another configured user, and checks the typed
 * PIN against Datos.activar.PIN. A correct PIN stores Estado "Activo" for that user, so a later
 * onCreate goes straight to MenuActivity. Most state lives in static fields of Datos, so
 * Datos.activar must be built here before other screens that read it.
 */
package bridebex.amroute;

import bridebex.amedidadatos.ConexionServicio;
import bridebex.amedidadatos.DatosItems;
import bridebex.amedidadatos.DatosSQLite;
import bridebex.amroute.Modelo.ActivarBL;
import bridebex.amroute.Modelo.Datos;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

/**
 * Login screen. It opens the local "Bridebex" database, sends the user to activation when there is
 * no configuration table, and skips the PIN when the active user's Estado is already "Activo".
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * VERSION_BD is the schema version handed to DatosSQLite. VERSION_ANTERIOR is only overwritten
     * inside the ActualizarBD branch of onCreate.
     */
    int VERSION_BD=6;
    int VERSION_ANTERIOR=5;

    LoginActivity _act;
    /**
     * These are public static, so they always refer to the views of the most recently created
     * LoginActivity.
     */
    public static Toolbar tlbConver;
    public static TextView tvUsuarioTitulo,tvUsuarioTitulo1;
    RelativeLayout fondoCuadro;
    TextInputLayout view3,view4;
    TextView tvActivar,tvActivar2,tvActivar3,tvTitulo;
    EditText password;
    TextView tvUsuario;
    LinearLayout panelActivar;
    TextView btnIniciar;
    EditText txtUsuario;
    PackageManager ic;
    public DatosSQLite ldb ;
    public SQLiteDatabase BaseDatos;
    /**
     * Both flags are copied from the DatosSQLite instance after IniciarBaseDatos has run.
     */
    Boolean CrearBD=false;
    Boolean ActualizarBD=false;
    LayoutInflater inflador;
    ArrayList<String> oLis=null;
    String Nombre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.prueba_login);

        // Datos.Modo is global and read from the extras only while it is still null, and the
        // extras must be present then. The self-restart from the user picker sends no extras, and
        // it works because Modo is already set by that point.
        if (Datos.Modo==null) {
            Datos.Modo = getIntent().getExtras().getString("Modo");

        }
        //Borramos las notificaciones de la barra
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, not just ones related to login.
        notificationManager.cancelAll();
        txtUsuario=(EditText)findViewById(R.id.txtUsuario);
        tlbConver = (Toolbar)findViewById(R.id.tlbconver);
        tvUsuarioTitulo=(TextView)findViewById(R.id.tvUsuarioTitulo);
        tvUsuarioTitulo1=(TextView)findViewById(R.id.tvUsuarioTitulo1);
        fondoCuadro=(RelativeLayout)findViewById(R.id.fondoCuadro);
        view3=(TextInputLayout)findViewById(R.id.view3);
        view4=(TextInputLayout)findViewById(R.id.view4);
        tvActivar=(TextView)findViewById(R.id.tvActivar);
        tvActivar2=(TextView)findViewById(R.id.tvActivar2);
        tvActivar3=(TextView)findViewById(R.id.tvActivar3);
        password=(EditText)findViewById(R.id.password);
        tvUsuario=(TextView)findViewById(R.id.tvUsuario);
        // The comparison ignores case. Any other mode keeps the layout's default logo and title.
        if(Datos.Modo.equalsIgnoreCase("GF Route")) {
            tlbConver.setLogo(getResources().getDrawable(R.drawable.iconofuentes));
            tvUsuarioTitulo.setText("GF Route");
        }

        _act=this;

        panelActivar=(LinearLayout)findViewById(R.id.panelActivar);
        btnIniciar=(TextView)findViewById(R.id.btnIniciar);

        Typeface oTf = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
        txtUsuario.setTypeface(oTf);

        Datos.activar=new ActivarBL();
        // The version given here must match the literal 6 that NetworkChangeReceiver uses when it
        // opens the same "Bridebex" database.
        Datos.activar.cnn = new DatosSQLite(LoginActivity.this,"Bridebex",VERSION_BD);
        // BaseDatos and CrearBD are read from cnn only after IniciarBaseDatos has been called.
        Datos.activar.cnn.IniciarBaseDatos();
        BaseDatos=Datos.activar.cnn.BaseDatos;

        CrearBD=Datos.activar.cnn.CrearBD;

        password.requestFocus();

        password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password.requestFocus();
            }
        });

        // finish() does not return from onCreate, so the rest of this method still runs on this
        // instance after ActivarActivity has been started.
        if(!Datos.activar.cnn.ExisteBaseDatos("Select * from bridebex_configuracion")){
            Intent oFormulario =new Intent(LoginActivity.this, ActivarActivity.class);
            startActivity(oFormulario);
            finish();
        }

        // Delegates the structure check to Datos.EstructuraBD.Verificar() before the toast reports
        // success.
        ActualizarBaseDatos(BaseDatos);
        ShowToast("Base de datos correcta.");
        ActualizarBD=Datos.activar.cnn.ActualizarBD;

        // ActualizarBD is forced to false right after being read, so the block below is skipped
        // and VERSION_ANTERIOR keeps 5.
        ActualizarBD=false;

        if(ActualizarBD){
            VERSION_ANTERIOR=Datos.activar.cnn.VersionAnterior;
            ActualizarBaseDatos(BaseDatos);
        }

        // Activar() runs before the Nombre, Usuario, PIN and TokenFirebase fields of Datos.activar
        // are read below and in ComprobarClave.
        Datos.activar.Activar();

        // The token renewal is attempted only when the configuration table can be queried.
        if(Datos.activar.cnn.ExisteBaseDatos("Select * from bridebex_configuracion")){
            ComprobarTokenFirebase();
        }

        Datos.activar.notificacion.ProcesarNotificaciones();

        txtUsuario.setText(Datos.activar.Nombre);
        String sDatosActivados="";
        // The three TextViews together read "No soy " + name + ",\n" + "activarme con otro
        // usuario.", with the first and last parts underlined through Html.fromHtml.
        sDatosActivados=Datos.activar.Nombre+",\n";

        tvActivar.setText(Html.fromHtml("<u>No soy </u> "));
        tvActivar2.setText(sDatosActivados);
        tvActivar3.setText(Html.fromHtml("<u>activarme con otro usuario.</u> "));

        // ActivarActivity is started without finishing this screen, so Back returns here.
        panelActivar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent oFormulario =new Intent(_act, ActivarActivity.class);
                startActivity(oFormulario);
            }
        });

        btnIniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean returned by ComprobarClave is ignored.
                ComprobarClave(password.getText().toString());
            }
        });

        txtUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog and its list are rebuilt on every tap, so they reflect the current
                // rows of the configuration table.
                inflador = LayoutInflater.from(_act);
                View vAlerta = inflador.inflate(R.layout.lista_alert_dialog, null);
                oLis=new ArrayList<String>();
                AlertDialog.Builder oL = new AlertDialog.Builder(_act);
                oL.setCustomTitle(vAlerta);

                TextView tvClasificador = (TextView) vAlerta.findViewById(R.id.tvClasificador);
                ListView lvClasificador = (ListView) vAlerta.findViewById(R.id.lvClasificador);

                Cursor cFila;
                // Lists every configured user except the current one, matched by Usuario. The
                // value is bound as a string through String.valueOf.
                cFila = Datos.activar.cnn.BaseDatos.rawQuery("Select Nombre from bridebex_configuracion where Usuario<>?", new String[]{String.valueOf(Datos.activar.Usuario)});
                // No matching rows give an empty list. A non-null cursor is always closed.
                if (cFila!=null ) {
                    if (cFila.moveToFirst()) {

                        do {
                            Nombre=cFila.getString(cFila.getColumnIndex("Nombre"));
                            oLis.add(Nombre);
                        } while (cFila.moveToNext());
                    }
                    cFila.close();
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(_act, android.R.layout.simple_list_item_1, oLis);
                lvClasificador.setAdapter(adapter);

                lvClasificador.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> eadapter, View evista, int pos, long id) {

                        // The chosen name becomes the active user. LoginActivity then restarts
                        // itself and finishes, so onCreate runs again with that user's data and
                        // Estado.
                        Nombre= oLis.get(pos);
                        Datos.activar.ActivarUsuario(Nombre);
                        Intent oFormulario =new Intent(_act, LoginActivity.class);
                        startActivity(oFormulario);
                        finish();
                    }

                });

                oL.create().show();
            }
        });

        // Auto-login: when Estado is already "Activo" the PIN is skipped. MenuActivity is opened
        // exactly as after a correct PIN, with Datos.Accion cleared and TipoAccion
        // "OrdenDeTrabajo".
        if(Datos.activar.EstadoUsuario().equalsIgnoreCase("Activo")) {

            Intent oActividad = new Intent(_act, MenuActivity.class);
            Datos.Accion="";
            oActividad.putExtra("TipoAccion", "OrdenDeTrabajo");
            startActivity(oActividad);

            finish();
        }

    }

    /**
     * Compares the typed text with Datos.activar.PIN ignoring case, so PIN "ab12" accepts "AB12".
     * A match sets Estado "Activo" on the current Usuario's row, which the check at the end of
     * onCreate reads on later launches, and then opens MenuActivity. A mismatch shows the error on
     * the password field. The method returns true in both cases.
     */
    public boolean ComprobarClave(String vcPassword) {

        String sPasswordBD=Datos.activar.PIN;

        if(sPasswordBD.equalsIgnoreCase(vcPassword)) {

            ContentValues oValores = new ContentValues();

            oValores.put("Estado", "Activo");

            Datos.activar.cnn.BaseDatos.update("bridebex_configuracion", oValores, "Usuario=?", new String[]{String.valueOf(Datos.activar.Usuario)});

            Intent oActividad = new Intent(_act, MenuActivity.class);
            Datos.Accion="";
            oActividad.putExtra("TipoAccion", "OrdenDeTrabajo");
            startActivity(oActividad);

            finish();
        }else{

            password.setError("La contraseña no es correcta");
        }

        return true;
    }

    public void ActualizarBaseDatos(SQLiteDatabase oBaseDatos) {
        Datos.EstructuraBD.Verificar();
    }

    /**
     * Posts through runOnUiThread, so it may be called from any thread. The toast is short and
     * centered, and any exception is only printed.
     */
    public void ShowToast(final String psTexto) {

        _act.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {

                    Toast toast = Toast.makeText(getApplicationContext(), psTexto, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Compares the device token in Datos.tokenNotificacion with the stored TokenFirebase; equal
     * tokens need no action. A differing token is sent to the "RenovarTokenFirebase" service on a
     * background thread and saved locally only when the server echoes it back. A null or empty
     * device token shows the connection message immediately.
     */
    public void ComprobarTokenFirebase(){

        try
        {
            if(Datos.tokenNotificacion!=null && !Datos.tokenNotificacion.equalsIgnoreCase("")){

                if(!Datos.tokenNotificacion.equalsIgnoreCase(Datos.activar.TokenFirebase)){

                    // The SOAP call runs on its own thread because Android does not allow network
                    // access on the main thread. Toasts from this thread go through runOnUiThread.
                    Thread t = new Thread(new Runnable() {
                        public void run() {

                            String sFuncion = "RenovarTokenFirebase";

                            ArrayList<DatosItems> fcListaDatos=new ArrayList<DatosItems>();
                            DatosItems oItem = new DatosItems();
                            // Arguments are sent in order as "argN:value" strings: arg1 user, arg2
                            // token, arg3 app version name.
                            oItem.Valor = "arg1:" + Datos.activar.Usuario;
                            fcListaDatos.add(oItem);

                            oItem = new DatosItems();
                            oItem.Valor = "arg2:" + Datos.tokenNotificacion;
                            fcListaDatos.add(oItem);

                            oItem = new DatosItems();
                            oItem.Valor = "arg3:" + Datos.activar.getVersionName();
                            fcListaDatos.add(oItem);

                            ConexionServicio oWS=new ConexionServicio();

                            String sResultado = oWS.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, sFuncion, fcListaDatos,"No");

                            if ((sResultado != null)) {

                                // An empty reply or "KO" counts as a failure, as does a null reply
                                // below.
                                if (sResultado.equalsIgnoreCase("") || sResultado.equalsIgnoreCase("KO")) {

                                    _act.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(_act, "Comprueba tu conexión y vuelve a iniciar la aplicación.", Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }else{

                                    // Only a reply equal to the sent token is stored. Any other
                                    // non-empty reply is ignored with no message.
                                    if(sResultado.equalsIgnoreCase(Datos.tokenNotificacion)){

                                        ContentValues oValores = new ContentValues();

                                        oValores.put("TokenFirebase", Datos.tokenNotificacion);

                                        // The row is matched by Nombre here, while ComprobarClave
                                        // matches by Usuario.
                                        Datos.activar.cnn.BaseDatos.update("bridebex_configuracion", oValores, "Nombre=?", new String[]{String.valueOf(Datos.activar.Nombre)});

                                        _act.runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(_act, "Se ha actualizado el token de Firebase.", Toast.LENGTH_LONG).show();
                                            }
                                        });

                                    }

                                }
                            }else{
                                _act.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(_act, "Comprueba tu conexión y vuelve a iniciar la aplicación.", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    });
                    t.start();
                }

            }else{
                Toast.makeText(_act, "Comprueba tu conexión y vuelve a iniciar la aplicación.", Toast.LENGTH_LONG).show();
            }


        }
        catch (Exception e){
            // Catches only failures on this thread; exceptions inside the started Runnable are not
            // caught here.
            Toast.makeText(_act, "Fallo al comprobar el token de Firebase:"+e.toString(), Toast.LENGTH_LONG).show();

        }

    }

}
