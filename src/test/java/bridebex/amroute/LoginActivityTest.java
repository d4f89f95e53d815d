/*
 * Robolectric tests of the login screen: entering with the right or wrong PIN, skipping the PIN
 * once a user is active, renewing the Firebase token, switching to another activated user and
 * using the server URL stored for the user. Checks read Datos.activar, the local
 * bridebex_configuracion and bridebex_orden_de_trabajo tables and the stub route service.
 */
package bridebex.amroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import bridebex.amroute.Modelo.Datos;
import bridebex.fuentes.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.ServicioRuta;

public class LoginActivityTest extends PruebaBase {

    @Test
    public void elPinCorrectoDejaAlUsuarioActivoYAbreElMenu() {
        // entrar returns the intent started after a correct PIN.
        Intent menu = entrar("conductor1", "clave-conductor", "4321");

        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("Activo", Datos.activar.EstadoUsuario());

        // The next start skips the PIN.
        LoginActivity otraVez = abrir(new Intent(app, LoginActivity.class));
        assertEquals(MenuActivity.class.getName(), siguiente(otraVez).getComponent().getClassName());
    }

    @Test
    public void unPinErroneoSeSeñalaYNoEntra() {
        // siguiente consumes activation's started intent so the login's own next start can be
        // checked.
        siguiente(activar("conductor1", "clave-conductor"));
        LoginActivity login = abrir(new Intent(app, LoginActivity.class));
        TextView pin = login.findViewById(R.id.password);
        pin.setText("0000");
        login.findViewById(R.id.btnIniciar).performClick();

        assertEquals("La contraseña no es correcta", pin.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A wrong PIN leaves the user Inactivo.
        assertEquals("Inactivo", Datos.activar.EstadoUsuario());
    }

    @Test
    public void renuevaUnTokenDistintoDelGuardado() {
        siguiente(activar("conductor1", "clave-conductor"));
        // The new token is handed to the messaging service before login opens; opening login sends
        // it on.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-renovado");

        abrir(new Intent(app, LoginActivity.class));

        esperar(() -> "token-renovado".equals(Datos.activar.cnn.DarFila(
                "Select TokenFirebase from bridebex_configuracion where Usuario='conductor1'").get("TokenFirebase")));
        // The token is saved locally and on the stub service.
        assertEquals("token-renovado", ServicioRuta.datos.usuario("conductor1").Token);
    }

    @Test
    public void cambiaAOtroUsuarioActivadoYCargaSuHistorial() {
        siguiente(activar("conductor1", "clave-conductor"));
        siguiente(activar("oficina", "clave-oficina"));
        LoginActivity login = abrir(new Intent(app, LoginActivity.class));
        // The name shown is that of the last activated user.
        assertEquals("Oficina Central", ((TextView) login.findViewById(R.id.txtUsuario)).getText().toString());

        login.findViewById(R.id.txtUsuario).performClick();
        Dialog lista = ShadowDialog.getLatestDialog();
        ListView usuarios = lista.findViewById(R.id.lvClasificador);
        // The picker lists only the other activated user, by full name.
        assertEquals(1, usuarios.getAdapter().getCount());
        assertEquals("Juan Conductor", usuarios.getAdapter().getItem(0));
        usuarios.performItemClick(usuarios.getAdapter().getView(0, null, usuarios), 0, 0);

        // Choosing a user restarts the login screen and makes conductor1 the row with Activo=1.
        assertEquals(LoginActivity.class.getName(), siguiente(login).getComponent().getClassName());
        assertEquals("conductor1", Datos.activar.cnn.DarFila("Select Usuario from bridebex_configuracion where Activo=1").get("Usuario"));
        // That user's history loads in the background: two work orders, the lowest id being 1001.
        esperar(() -> "2".equals(Datos.activar.cnn.DarFila("Select count(*) n from bridebex_orden_de_trabajo").get("n")));
        assertEquals("1001", Datos.activar.cnn.DarFila("Select min(Id) i from bridebex_orden_de_trabajo").get("i"));
    }

    @Test
    public void lasLlamadasVanAlServidorGuardadoDelUsuario() {
        siguiente(activar("conductor1", "clave-conductor"));
        ContentValues servidor = new ContentValues();
        servidor.put("Url_Primario", "http://rutas.example:8095/Ruta.asmx");
        Datos.activar.cnn.Actualizar("bridebex_configuracion", servidor, "Usuario='conductor1'");

        abrir(new Intent(app, LoginActivity.class));

        // Opening login sets Datos.activar.URL from the user's stored Url_Primario.
        assertEquals("http://rutas.example:8095/Ruta.asmx", Datos.activar.URL);
    }
}
