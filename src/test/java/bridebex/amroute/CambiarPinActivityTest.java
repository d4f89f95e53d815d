/*
 * Robolectric tests of the PIN-change screen, each reaching it from the intent that follows
 * activating conductor1 and then reading the stored PIN straight from bridebex_configuracion.
 * escribir fills both fields and taps accept, so each test differs only in the pair of values
 * typed.
 */
package bridebex.amroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import bridebex.amroute.Modelo.Datos;

import org.junit.Test;

public class CambiarPinActivityTest extends PruebaBase {

    @Test
    public void guardaElPinDelUsuarioActivoYVuelveAlLogin() {
        // activar's started intent, passed through siguiente, is the one that opens the PIN-change
        // screen, so abrir receives an intent here.
        CambiarPinActivity cambiarPin = abrir(siguiente(activar("conductor1", "clave-conductor")));

        escribir(cambiarPin, "4321", "4321");

        // A matching pair ends on the login screen, read from the next started activity's
        // component.
        assertEquals(LoginActivity.class.getName(), siguiente(cambiarPin).getComponent().getClassName());
        // The new PIN is checked in the database itself, not only in the UI.
        assertEquals("4321", Datos.activar.cnn.DarFila("Select Pin from bridebex_configuracion where Usuario='conductor1'").get("Pin"));
    }

    @Test
    public void unaConfirmacionDistintaSeSeñalaYNoGuardaNada() {
        CambiarPinActivity cambiarPin = abrir(siguiente(activar("conductor1", "clave-conductor")));

        escribir(cambiarPin, "4321", "1234");

        assertEquals("No se ha introducido la misma contraseña",
                ((TextView) cambiarPin.findViewById(R.id.txtIntroducir)).getError().toString());
        assertNull(shadowOf(cambiarPin).getNextStartedActivity());
        // The stored PIN is still the activation password, so a mismatch writes nothing.
        assertEquals("clave-conductor", Datos.activar.cnn.DarFila("Select Pin from bridebex_configuracion where Usuario='conductor1'").get("Pin"));
    }

    private static void escribir(CambiarPinActivity cambiarPin, String pin, String confirmacion) {
        ((TextView) cambiarPin.findViewById(R.id.txtIntroducir)).setText(pin);
        ((TextView) cambiarPin.findViewById(R.id.txtConfirmar)).setText(confirmacion);
        cambiarPin.findViewById(R.id.btnAceptar).performClick();
    }
}
