package bridebex.amroute;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import bridebex.amroute.Modelo.Datos;
import bridebex.fuentes.MyFirebaseMessagingService;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.Stubs;

/**
 * Base of the app's tests: the stand-ins of stubs/ running with their data file's state, and the
 * app's process as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

    protected Application app;

    @Before
    public void iniciarProceso() {
        Stubs.iniciar();
        Stubs.reiniciar();
        app = RuntimeEnvironment.getApplication();
        // A new process starts with the app's statics at their defaults.
        Datos.activar = null;
        Datos.Ventana = "";
        Datos.Accion = "";
        Datos.tokenNotificacion = "";
        Datos.Latitud = null;
        Datos.Longitud = null;
        Datos.Direccion = null;
        Datos.DatosParametros.EsNuevaActivacion = false;
        Datos.DatosParametros.SincronizarContactos = false;
        Datos.DatosParametros.SincronizarMensajes = false;
        Datos.DatosParametros.SincronizarOrdenes = false;
        Datos.FiltroEstado = 0; Datos.FiltroOrdenes = 0; Datos.OrdenOrdenes = 0;
        MenuActivity._act = null;
        // One process has one external storage: the one the photo folder (a static) was built from.
        ShadowEnvironment.setExternalStorageDirectory(new File(TrabajoConfirmarFragment.ruta_fotos).getParentFile().getParentFile().toPath());
        TrabajosFragment.lvTrabajos = null;
        // The platform has the app's res/raw sounds: Robolectric's player needs their length.
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Robolectric runs no content providers: this is what FirebaseInitProvider does at start.
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
    }

    /** The app's background threads end with its process, not in the next test's. */
    @After
    public void esperarHilos() {
        esperar(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(hilo -> hilo.isAlive() && hilo.getName().startsWith("Thread-")));
    }

    /** Runs the main looper while the app's background threads work, until cond holds (20 s at most). */
    protected static void esperar(BooleanSupplier cond) {
        long fin = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > fin) throw new AssertionError("No llegó a cumplirse a tiempo");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates, starts and resumes the activity an intent names, as the system does. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T abrir(Intent intent) {
        try {
            Class<T> clase = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(clase, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity an activity started. */
    protected static Intent siguiente(Activity act) {
        Intent intent = shadowOf(act).getNextStartedActivity();
        if (intent == null) throw new AssertionError(act.getClass().getSimpleName() + " no abrió ninguna pantalla");
        return intent;
    }

    /** The activation screen, reached from the login screen as the app reaches it. */
    protected ActivarActivity pantallaActivar() {
        LoginActivity login = abrir(new Intent(app, LoginActivity.class).putExtra("Modo", "GF Route"));
        Intent intent = shadowOf(login).getNextStartedActivity();
        if (intent == null) {
            login.findViewById(R.id.panelActivar).performClick();
            intent = siguiente(login);
        }
        return abrir(intent);
    }

    /** Activates a user, logs in and opens the menu once the first activation's sync is over. */
    protected MenuActivity menu(String usuario, String clave) {
        MenuActivity menu = abrir(entrar(usuario, clave, "1234"));
        esperar(() -> !Datos.DatosParametros.EsNuevaActivacion);
        return menu;
    }

    /** Hands on a push token as FCM does and activates a user on the activation screen. */
    protected ActivarActivity activar(String usuario, String clave) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-" + usuario);
        ActivarActivity activar = pantallaActivar();
        TextView campoUsuario = activar.findViewById(R.id.txtUsuario);
        TextView codigo = activar.findViewById(R.id.txtCodigoCliente);
        campoUsuario.setText(usuario);
        ((TextView) activar.findViewById(R.id.password)).setText(clave);
        activar.findViewById(R.id.email_sign_in_button).performClick();
        esperar(() -> shadowOf(activar).peekNextStartedActivity() != null || codigo.getError() != null
                || campoUsuario.getError() != null);
        return activar;
    }

    /** Activates a user, sets its PIN and logs in: the intent that opens the menu. */
    protected Intent entrar(String usuario, String clave, String pin) {
        CambiarPinActivity cambiarPin = abrir(siguiente(activar(usuario, clave)));
        ((TextView) cambiarPin.findViewById(R.id.txtIntroducir)).setText(pin);
        ((TextView) cambiarPin.findViewById(R.id.txtConfirmar)).setText(pin);
        cambiarPin.findViewById(R.id.btnAceptar).performClick();
        LoginActivity login = abrir(siguiente(cambiarPin));
        ((TextView) login.findViewById(R.id.password)).setText(pin);
        login.findViewById(R.id.btnIniciar).performClick();
        return siguiente(login);
    }
}
