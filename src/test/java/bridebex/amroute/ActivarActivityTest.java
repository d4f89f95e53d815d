/*
 * Checks user activation in ActivarActivity under Robolectric, with ServicioRuta's data as the
 * service side. Success must lead to CambiarPinActivity with an active bridebex_configuracion row,
 * one phone recorded by the service, and the push token stored on both sides. Each failure must
 * start no activity and show its message as the error of txtCodigoCliente, or of txtUsuario for a
 * user already active, without registering anything new.
 */
package bridebex.amroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import bridebex.amroute.Modelo.Datos;

import org.junit.Test;

import stubs.DatosRuta;
import stubs.ServicioRuta;

public class ActivarActivityTest extends PruebaBase {

    @Test
    public void activaElUsuarioGuardaSuConfiguracionYPideElPin() {
        Intent siguiente = siguiente(activar("conductor1", "clave-conductor"));

        assertEquals(CambiarPinActivity.class.getName(), siguiente.getComponent().getClassName());
        Cursor fila = Datos.activar.cnn.Consultar("Select * from bridebex_configuracion where Activo=1");
        assertTrue(fila.moveToFirst());
        assertEquals("conductor1", fila.getString(fila.getColumnIndex("Usuario")));
        assertEquals("Juan Conductor", fila.getString(fila.getColumnIndex("Nombre")));
        assertEquals("T", fila.getString(fila.getColumnIndex("TipoDeOperario")));
        assertEquals("cuenta@cliente.example", fila.getString(fila.getColumnIndex("CodigoCliente")));
        assertEquals("ftp.rutas.example", fila.getString(fila.getColumnIndex("FTP_URL")));
        assertEquals("token-conductor1", fila.getString(fila.getColumnIndex("TokenFirebase")));
        assertEquals("Juan Conductor", Datos.activar.Nombre);
        assertTrue(Datos.DatosParametros.EsNuevaActivacion);
        DatosRuta.Usuario enServicio = ServicioRuta.datos.usuario("conductor1");
        // Exactly one entry in Imeis means the service recorded a single phone for the user.
        assertEquals(1, enServicio.Imeis.size());
        assertEquals("token-conductor1", enServicio.Token);
    }

    @Test
    public void señalaLosCamposVacios() {
        ActivarActivity activar = pantallaActivar();
        // Pressing sign in with both fields empty must flag each field and contact nobody: no
        // activity starts and the service records no phone.
        activar.findViewById(R.id.email_sign_in_button).performClick();

        assertNotNull(((TextView) activar.findViewById(R.id.txtUsuario)).getError());
        assertNotNull(((TextView) activar.findViewById(R.id.password)).getError());
        assertNull(shadowOf(activar).getNextStartedActivity());
        assertTrue(ServicioRuta.datos.usuario("conductor1").Imeis.isEmpty());
    }

    @Test
    public void rechazaLoQueElServicioRechaza() {
        assertEquals("Los datos no son correctos", error(activar("conductor1", "otra-clave")));
        assertEquals("Este cliente ha llegado al limite de terminales activados", error(activar("conductor2", "clave-lleno")));
        // After the limit refusal, conductor2 still has exactly one phone on the service side.
        assertEquals(1, ServicioRuta.datos.usuario("conductor2").Imeis.size());
    }

    @Test
    public void sinTokenDePushPideReiniciar() {
        ActivarActivity activar = pantallaActivar();
        // With no push token in Datos, activation must stop before starting any screen and ask for
        // a restart.
        Datos.tokenNotificacion = null;
        TextView codigo = activar.findViewById(R.id.txtCodigoCliente);
        ((TextView) activar.findViewById(R.id.txtUsuario)).setText("conductor1");
        ((TextView) activar.findViewById(R.id.password)).setText("clave-conductor");
        activar.findViewById(R.id.email_sign_in_button).performClick();
        // The sign-in result arrives asynchronously, so the test waits for the error to appear
        // before reading it.
        esperar(() -> codigo.getError() != null);

        assertEquals("No se ha podido contactar con Firebase, comprueba tu conexión y vuelve a iniciar la aplicación.",
                error(activar));
    }

    @Test
    public void conElServicioCaidoDiceQueNoResponde() {
        ServicioRuta.caido = true;

        assertEquals("El servicio no responde", error(activar("conductor1", "clave-conductor")));
        Cursor fila = Datos.activar.cnn.Consultar("Select * from bridebex_configuracion");
        // With the service down, bridebex_configuracion must stay empty, holding not even an
        // inactive row.
        assertFalse(fila.moveToFirst());
    }

    @Test
    public void conUnaRespuestaVaciaDiceQueNoResponde() {
        // Adding ActivarUsuario1 to vacias gives that call an empty answer, which must be reported
        // like no answer.
        ServicioRuta.vacias.add("ActivarUsuario1");

        assertEquals("El servicio no responde", error(activar("conductor1", "clave-conductor")));
    }

    @Test
    public void otroUsuarioQueNoLlegaAActivarseNoBorraLosTrabajos() {
        // A first user is fully activated and holds orders before a second user's activation is
        // refused; the two orders and their tasks must remain.
        menu("conductor1", "clave-conductor");
        ActivarActivity otro = abrir(new Intent(app, ActivarActivity.class));
        ((TextView) otro.findViewById(R.id.txtUsuario)).setText("conductor2");
        ((TextView) otro.findViewById(R.id.password)).setText("otra-clave");
        otro.findViewById(R.id.email_sign_in_button).performClick();
        TextView codigo = otro.findViewById(R.id.txtCodigoCliente);
        esperar(() -> codigo.getError() != null);

        assertEquals("Los datos no son correctos", error(otro));
        assertEquals("2", Datos.activar.cnn.DarFila("Select count(*) n from bridebex_orden_de_trabajo").get("n"));
        assertTrue(Datos.activar.cnn.Consultar("Select * from bridebex_tarea").moveToFirst());
    }

    @Test
    public void sinPermisoParaLeerElIdDelTelefonoActivaIgual() {
        // Taking away the phone-state permission must not block activation.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);

        Intent siguiente = siguiente(activar("conductor1", "clave-conductor"));

        assertEquals(CambiarPinActivity.class.getName(), siguiente.getComponent().getClassName());
    }

    @Test
    public void noActivaDosVecesElMismoUsuario() {
        siguiente(activar("conductor1", "clave-conductor"));
        // With the service's phone list cleared, the second attempt must be refused on the device:
        // Imeis stays empty, so no new registration reached the service.
        ServicioRuta.datos.usuario("conductor1").Imeis.clear();

        ActivarActivity otraVez = activar("conductor1", "clave-conductor");

        assertEquals("Este usuario ya está activado",
                ((TextView) otraVez.findViewById(R.id.txtUsuario)).getError().toString());
        assertTrue(ServicioRuta.datos.usuario("conductor1").Imeis.isEmpty());
    }

    private static String error(ActivarActivity activar) {
        assertFalse(shadowOf(activar).getNextStartedActivity() != null);
        return ((TextView) activar.findViewById(R.id.txtCodigoCliente)).getError().toString();
    }
}
