/*
 * Activates this device for a user. The screen collects user, password and a preset client code,
 * and checks them against the local bridebex_configuracion table. It then calls the activation web
 * service on a worker thread. A spinner, shown by long-pressing an image, picks which endpoint
 * (namespace, SOAP action, URL) the shared ActivarBL item carries into that call. The Activando
 * flag is set when an attempt starts and cleared on every failure path, while success saves the
 * reply, clears work orders and tasks, sets sync flags and opens CambiarPinActivity. Helper
 * methods also keep a registration id in SharedPreferences, checked against app version, user and
 * expiry.
 */
package bridebex.amroute;

import bridebex.amedidadatos.ConexionServicio;
import bridebex.amedidadatos.DatosItems;
import bridebex.amedidadatos.DatosSQLite;
import bridebex.amroute.Modelo.ActivarBL;
import bridebex.amroute.Modelo.Datos;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ActivarActivity extends AppCompatActivity {
    /**
     * Remote-call client shared by Activacion and GetGCM; it is created as the last step of
     * onCreate, before any listener can run.
     */
    ConexionServicio Servicio;

    // UI references.
    private AutoCompleteTextView txtUsuario;
    private AutoCompleteTextView txtCodigoCliente;
    private EditText mPasswordView;
    private View mLoginFormView;
    TextView email_sign_in_button;
    TextInputLayout view;
    TextInputLayout view2;
    TextInputLayout view3;
    LinearLayout view4;
    TextInputLayout view5;
    RelativeLayout fondoCuadro;
    private RelativeLayout cuadroCarga;
    TextView tvTitulo;
    ImageView img7;
    ImageView imgCarga;
    public static Toolbar tlbConver;
    public static TextView tvUsuarioTitulo;
    public static TextView tvUsuarioTitulo1;
    /**
     * Static handle on the running instance, used as the Context for dialogs, intents and the GCM
     * helper from inner classes and static code.
     */
    static ActivarActivity _act;
    /**
     * Carries the endpoint chosen in the spinner and, once attemptLogin runs, the database
     * connection; Activacion receives it so a successful reply can be saved through it.
     */
    ActivarBL item;
    /**
     * Re-entry guard that is true while an activation is in flight, so repeated taps or Done
     * presses are ignored. Every validation or service failure resets it to false; on success the
     * activity finishes instead.
     */
    public Boolean Activando=false;
    Spinner lvConexion;
    Thread thread;
    /**
     * Device identifier sent to the service as the arg4 entry.
     */
    public String IMEI;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activar);
        _act=this;
        tvTitulo=(TextView)findViewById(R.id.tvTitulo);
        cuadroCarga=(RelativeLayout)findViewById(R.id.cuadroCarga);
        email_sign_in_button =(TextView) findViewById(R.id.email_sign_in_button);
        txtUsuario=(AutoCompleteTextView) findViewById(R.id.txtUsuario);
        txtCodigoCliente=(AutoCompleteTextView) findViewById(R.id.txtCodigoCliente);
        imgCarga=(ImageView)findViewById(R.id.imageView6);
        item=new ActivarBL();
        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Reading the device id needs the phone-state permission; without it the SecurityException
        // is printed and IMEI stays null, which the string concatenation in attemptLogin sends as
        // the text arg4:null.
        try {
            IMEI = tManager.getDeviceId();
        }catch (SecurityException ex){ex.printStackTrace();}

        mPasswordView=(EditText)findViewById(R.id.password);
        tlbConver=(Toolbar)findViewById(R.id.tlbconver);
        tvUsuarioTitulo=(TextView)findViewById(R.id.tvUsuarioTitulo);
        tvUsuarioTitulo1=(TextView)findViewById(R.id.tvUsuarioTitulo1);
        fondoCuadro=(RelativeLayout)findViewById(R.id.fondoCuadro);
        view=(TextInputLayout)findViewById(R.id.view);
        view2=(TextInputLayout)findViewById(R.id.view2);
        view3=(TextInputLayout)findViewById(R.id.view3);
        view4=(LinearLayout)findViewById(R.id.view4);
        view5=(TextInputLayout)findViewById(R.id.view5);
        lvConexion=(Spinner)findViewById(R.id.spConexion);
        img7=(ImageView)findViewById(R.id.imageView7);
        tlbConver.setLogo(getResources().getDrawable(R.drawable.iconofuentes));
        tvUsuarioTitulo.setText("GF Route");
        // The client code comes from Datos and cannot be edited, so the empty-code check in
        // attemptLogin only fails when Datos.codigoCliente is itself empty.
        txtCodigoCliente.setText(Datos.codigoCliente);
        txtCodigoCliente.setEnabled(false);
        tvUsuarioTitulo.setText("GF Route v"+"1.29");
        // The order of these entries must match the positions handled in onItemSelected, where 0
        // is the primary endpoint and 1 the secondary one.
        ArrayList listConexion= new ArrayList<>();
        listConexion.add("GFROUTE 2");
        listConexion.add("GFROUTE DEV");
        ArrayAdapter adapterConexion=new ArrayAdapter(this,android.R.layout.simple_expandable_list_item_1, listConexion);
        lvConexion.setAdapter(adapterConexion);
        // A long press on the image reveals the connection selector
        img7.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                view4.setVisibility(View.VISIBLE);
                return true;
            }
        });
        // Starts on position 0, so the listener below copies the primary endpoint into item when
        // the selection is reported.
        lvConexion.setSelection(0);
        lvConexion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // All three endpoint fields are copied together, so NAMESPACE, SOAP_ACTION and URL
                // always belong to the same server; any position other than 1 falls back to the
                // primary set.
                switch (position){
                    case 0:
                        item.NAMESPACE=item.NAMESPACE_PRIMARIO;
                        item.SOAP_ACTION=item.SOAP_ACTION_PRIMARIO;
                        item.URL=item.URL_PRIMARIO;
                        break;
                    case 1:
                        item.NAMESPACE=item.NAMESPACE_SECUNDARIO;
                        item.SOAP_ACTION=item.SOAP_ACTION_SECUNDARIO;
                        item.URL=item.URL_SECUNDARIO;
                        break;
                    default:
                        item.NAMESPACE=item.NAMESPACE_PRIMARIO;
                        item.SOAP_ACTION=item.SOAP_ACTION_PRIMARIO;
                        item.URL=item.URL_PRIMARIO;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Having nothing selected is treated as a return to the primary entry.
                lvConexion.setSelection(0);
            }
        });
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the keyboard's Done action starts an attempt, and only when none is in
                // flight. Returning true consumes the event, while false lets the system handle
                // any other action.
                if (!Activando) {
                    if (id == EditorInfo.IME_ACTION_DONE) {
                        Activando = true;
                        attemptLogin();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mPasswordView.getWindowToken(), 0);
                        return true;
                    }
                }
                return false;
            }
        });

        TextView mSignInButton = (TextView) findViewById(R.id.email_sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same re-entry guard as the Done action, so a tap during a running attempt does
                // nothing.
                if (!Activando) {
                    Activando = true;
                    if(!checkPlayServices()){
                        try {

                            LayoutInflater li = LayoutInflater.from(ActivarActivity._act);
                            View promptsView = li.inflate(R.layout.dialogo_servicios, null);
                            Button Enlace=(Button)promptsView.findViewById(R.id.Enlace);
                            Button Cancel=(Button)promptsView.findViewById(R.id.Cancel);

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivarActivity._act);
                            alertDialogBuilder.setCustomTitle(promptsView);

                            final AlertDialog alertDialog = alertDialogBuilder.create();
                            Enlace.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Uri address = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms&hl=es");
                                    Intent openlink = new Intent(Intent.ACTION_VIEW, address);
                                    startActivity(openlink);
                                }
                            });
                            alertDialog.show();
                            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        }catch (Exception error){error.printStackTrace();}
                    }else {
                        attemptLogin();
                    }
                }
            }
        });
        Servicio=new ConexionServicio();

    }
    /**
     * Opens the local database on item, validates the three fields and rejects a user already
     * activated for this client code. If all checks pass it shows the loading overlay and starts
     * Activacion. Each failing check sets its own field error and clears Activando so the user can
     * retry.
     */
    private void attemptLogin() {
        // The database name and version 6 match what CambiarPinActivity opens, since both screens
        // work on the same bridebex_configuracion table.
        item.cnn=new DatosSQLite(ActivarActivity.this, "Bridebex", 6);
        item.cnn.IniciarBaseDatos();

        // Reset errors.
        txtCodigoCliente.setError(null);
        txtUsuario.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String Usuario = txtUsuario.getText().toString();
        String password = mPasswordView.getText().toString();
        String CodigoCliente = txtCodigoCliente.getText().toString();

        Boolean cancel = false;

        // The checks do not stop at the first failure, so every empty field shows its error at the
        // same time.
        if ( TextUtils.isEmpty(CodigoCliente)) {
            txtCodigoCliente.setError("Introduce un C\u00F3digo de cliente");
            cancel = true;
            Activando = false;
        }
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            cancel = true;
            Activando = false;
        }
        if (TextUtils.isEmpty(Usuario)) {
            txtUsuario.setError(getString(R.string.error_field_required));
            cancel = true;
            Activando = false;
        }
        // The duplicate check queries Datos.activar.cnn rather than the connection just opened on
        // item, and ComprobarUsuario only runs when the table has at least one row.
        if (ComprobacionYaHayUsuario()){
            if(ComprobarUsuario(CodigoCliente,Usuario)) {
                txtUsuario.setError("Este usuario ya est\u00E1 activado");
                cancel = true;
                Activando = false;
            }
        }
        if (!cancel) {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            // The first entry also holds the list itself in its args field. Entries are built in
            // the order arg1 user, arg2 password, arg3 client code, arg4 device id, and Activacion
            // appends arg5.
            DatosItems mDatos1 = new DatosItems();
            mDatos1.args=new ArrayList<DatosItems>();

            ArrayList<DatosItems> args=mDatos1.args;

            mDatos1.Valor="arg1:"+Usuario;
            args.add(mDatos1);

            DatosItems add1 = new DatosItems();
            add1.Valor="arg2:"+password;
            args.add(add1);

            add1 = new DatosItems();
            add1.Valor="arg3:"+CodigoCliente;
            args.add(add1);

            add1 = new DatosItems();
            add1.Valor="arg4:"+IMEI;
            args.add(add1);
            // The endpoint strings are read from item at this moment, so changing the spinner
            // afterwards does not affect the running attempt.
            Activacion(item.NAMESPACE,item.URL, item.SOAP_ACTION, args,Usuario,password, item,CodigoCliente);

        }
    }
    /**
     * True only if a configuration row has exactly this user and client code. Single quotes are
     * doubled before being put in the SQL literals, so ab'c becomes ab''c. A null cursor or any
     * exception gives false.
     */
    public Boolean ComprobarUsuario(String CodigoCliente,String Usuario){
        Boolean Existe=false;
        try {
            Cursor c=Datos.activar.cnn.Consultar("Select * from bridebex_configuracion where Usuario='" + Usuario.replace("'", "''") + "' AND CodigoCliente='" + CodigoCliente.replace("'", "''") + "'");
            if(c!=null){
                if(c.moveToFirst()){
                    Existe=true;
                }
                c.close();
            }
        }catch (Exception ex){ex.printStackTrace();}
        return Existe;
    }
    /**
     * True when bridebex_configuracion has any row at all; a null cursor or an exception counts as
     * no rows.
     */
    public Boolean ComprobacionYaHayUsuario(){
        Boolean Existe=false;
        try {
            Cursor c=Datos.activar.cnn.Consultar("Select * from bridebex_configuracion");
            if(c!=null){
                if(c.moveToFirst()){
                    Existe=true;
                }
                c.close();
            }
        }catch (Exception ex){ex.printStackTrace();}
        return Existe;
    }
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * Runs the activation call on a new thread kept in the thread field, so the UI thread is not
     * blocked. Failures come back through MostrarFallo, which switches to the UI thread.
     */
    public void Activacion( final String Namespace,final String pUrl, final String Soap_Action,final  ArrayList<DatosItems> args,final String pUsuario, final String pPassword, final ActivarBL ACT, final String pCodigoCliente){
        thread= new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a notification token the service is not called at all and the attempt
                // fails at once.
                if(Datos.tokenNotificacion != null && !Datos.tokenNotificacion.equalsIgnoreCase("")) {
                    DatosItems add1 = new DatosItems();
                    add1.Valor = "arg5:" + Datos.tokenNotificacion;
                    // Appends to the caller's list, so the token goes last as arg5; attemptLogin
                    // builds a fresh list for each attempt, so the token is added once per call.
                    args.add(add1);
                    String result = Servicio.ConexionServicio1(Namespace, pUrl, Soap_Action, "ActivarUsuario1", args,"No");
                    // A null, empty or "error" reply is reported as the service not responding.
                    // The two known rejection texts are matched ignoring case, and any other reply
                    // is treated as the activation payload.
                    if (result != null && !result.equalsIgnoreCase("error") && !result.equalsIgnoreCase("")) {
                        if (!result.equalsIgnoreCase("")) {
                            if (result.equalsIgnoreCase("Usuario incorrecto o inactivo")) {
                                Activando = false;
                                MostrarFallo("Los datos no son correctos");
                            } else if (result.equalsIgnoreCase("No quedan terminales libres")) {
                                Activando = false;
                                MostrarFallo("Este cliente ha llegado al limite de terminales activados");
                            } else {
                                // On success the reply is saved first, then work orders and tasks
                                // are deleted with an empty filter and Datos.activar is reloaded.
                                // The sync flags for contacts, messages and orders are set before
                                // the PIN screen opens. Activando stays true because finish()
                                // closes this screen.
                                ACT.Guardar(result, "ActivarUsuario1", pUsuario, pPassword, pCodigoCliente);
                                Datos.activar.cnn.Eliminar("bridebex_orden_de_trabajo","");
                                Datos.activar.cnn.Eliminar("bridebex_tarea","");
                                Datos.activar.Activar();
                                Datos.DatosParametros.EsNuevaActivacion = true;
                                Datos.DatosParametros.SincronizarContactos = true;
                                Datos.DatosParametros.SincronizarMensajes = true;
                                Datos.DatosParametros.SincronizarOrdenes = true;
                                Intent intent1 = new Intent(_act, CambiarPinActivity.class);
                                startActivity(intent1);
                                finish();
                            }
                        }
                    } else {
                        Activando = false;
                        MostrarFallo("El servicio no responde");
                    }
                }else{
                    Activando = false;
                    MostrarFallo("No se ha podido contactar con Firebase, comprueba tu conexión y vuelve a iniciar la aplicación.");
                }
            }
        });
        thread.start();
    }
    /**
     * Called from the worker thread, so it posts to the UI thread before touching views. The
     * message is shown on the client-code field, which takes focus, and the loading overlay is
     * hidden.
     */
    public  void MostrarFallo(final String Fallo){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtCodigoCliente.setError(Fallo);
                txtCodigoCliente.requestFocus();
                showProgress(false);

            }
        });
    }

    /**
     * Shows or hides the progress UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Both branches only toggle the overlay, and INVISIBLE keeps the space the overlay takes
        // in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            cuadroCarga.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        } else {
            cuadroCarga.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }
    private static boolean checkPlayServices() {
        return true;
    }
    /**
     * Returns the stored registration id, or an empty string when none is saved, the app's
     * versionCode differs from the saved one, the saved expiry has passed, or txtUsuario differs
     * from the saved user. A missing expiry defaults to -1, which is always in the past, so a
     * partial record counts as expired.
     */
    private String getRegistrationId(Context context) {
        // Reads the same preferences file and keys that setRegistrationId writes.
        SharedPreferences prefs = _act.getSharedPreferences(ActivarActivity.class.getSimpleName(),Context.MODE_PRIVATE);
        String registrationId = prefs.getString(Datos.activar.PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            Log.d("batterymanager", "Registro GCM no encontrado.");
            return "";
        }
        // El registro deja de valer si la app fue actualizada, si ha expirado
        // o si ha cambiado el usuario
        String registeredUser = prefs.getString("user", "user");
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        long expirationTime = prefs.getLong("onServerExpirationTimeMs", -1);
        String date = new SimpleDateFormat("dd/MM/yyyy HH:mm",Locale.getDefault()).format(new Date(expirationTime));
        Log.d("batterymanager", "Registro GCM encontrado (usuario=" + registeredUser +
                ", version=" + registeredVersion +
                ", expira=" + date + ")");
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.d("batterymanager", "Nueva versión de la aplicación.");
            return "";
        } else if (System.currentTimeMillis() > expirationTime) {
            Log.d("batterymanager", "Registro GCM expirado.");
            return "";
        } else if (!txtUsuario.getText().toString().equals(registeredUser)) {
            Log.d("batterymanager", "Nuevo nombre de usuario.");
            return "";
        }
        return registrationId;
    }
    /**
     * Returns this package's versionCode; a missing package is rethrown as an unchecked exception,
     * so callers need no try block.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Error al obtener versión: " + e);
        }
    }
    /**
     * On a background thread, registers through GCMHelper, stores the id in Datos.activar.regid
     * and calls ActivarUsuario1 only if that id is non-empty. Any exception, including one from a
     * null id, is printed and not rethrown.
     */
    private void GetGCM( final String NAMESPACE,final String URL,final  String SOAP_ACTION, final  ArrayList<DatosItems> args) {
        Thread threadC;
        threadC = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    GCMHelper objIdRegistro= new GCMHelper(_act);
                    Datos.activar.regid = objIdRegistro.GCMRegister(
                            "YOUR_GCM_SENDER_ID");
                    if (!Datos.activar.regid.equals("")) {
                        Servicio.ConexionServicio1(NAMESPACE, URL, SOAP_ACTION, "ActivarUsuario1", args,"No");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        threadC.start();
    }
    /**
     * Sends a GET with a 15 s connect timeout and a 10 s read timeout, and any status other than
     * 200 throws. Otherwise the body lines are joined without separators and parsed as JSON. The
     * call succeeds only if RegistroGcmResult is OK, which is also the value returned.
     */
    public static String RegistrarseEnAplicacionServidor(String idGcm)
            throws Exception {
        URL url = null;
        url = new URL("http://servidor.example"+
                        "/Servide1.asmx/EnviaMensaje?idusuario=" + "T00000-0" + " &mensaje=" + "Mensaje desde terminal");
        HttpURLConnection urlConnection = (HttpURLConnection)
                url.openConnection();
        urlConnection.setReadTimeout(10000 /* milliseconds */);
        urlConnection.setConnectTimeout(15000 /* milliseconds */);
        urlConnection.setRequestMethod("GET");
        int responseCode = urlConnection.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) { //200
            throw new Exception("Error al procesar registro. Estado Http: " +
                    responseCode);
        }
        InputStream in = urlConnection.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in,
                "UTF-8"));
        String json = "";
        String linea;
        while ((linea = reader.readLine()) != null)
            json += linea;
        reader.close();
        in.close();
        JSONObject respuesta = new JSONObject(json);
        String respJSON = respuesta.getString("RegistroGcmResult");
        if (!respJSON.equals("OK")) {
            throw new Exception("Error al registrarse en aplicacion servidor: " + respJSON);
        }
        return respJSON;
    }
    /**
     * Saves the user, the id, the current versionCode and an expiry 604800000 ms ahead (7 × 24 ×
     * 3600 × 1000) under the keys getRegistrationId checks; commit writes them synchronously.
     */
    private void setRegistrationId(Context context, String user, String regId) {
        SharedPreferences prefs = getSharedPreferences(ActivarActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user", user);
        editor.putString(Datos.activar.PROPERTY_REG_ID, regId);
        editor.putInt("appVersion", appVersion);
        // El registro caduca a los 7 días
        editor.putLong("onServerExpirationTimeMs", System.currentTimeMillis() +
                604800000L);
        editor.commit();
    }

}
