/*
 * Checks what the app does for a logged-in driver each time sonarAlarma runs: the position and its
 * street address reach the route service's stored positions and a toast shows the address. It also
 * checks that repeated alarms leave one location listener, and that with the network off the work
 * waits in cola() until the network returns.
 */
package bridebex.amroute.Modelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.DatosRuta;
import stubs.ServicioRuta;

public class ServicioGPSTest extends PruebaEnvios {

    @Test
    public void laAlarmaInformaDeLaPosicionDelGpsConSuDireccion() {
        menu("conductor1", "clave-conductor");
        sonarAlarma();
        fijarPosicion(40.4168, -3.7038);
        assertEquals("Mi dirección es: \nPlaza Mayor 1, Madrid", ShadowToast.getTextOfLatestToast());

        // Only after this second call does the test wait for a position on the service, and
        // exactly one is expected, with the coordinates fixed above.
        sonarAlarma();

        // The send is not done when sonarAlarma returns, so esperar keeps running the main looper
        // for up to 20 s until a position shows up.
        esperar(() -> !ServicioRuta.datos.posiciones.isEmpty());
        assertEquals(1, ServicioRuta.datos.posiciones.size());
        posicion("40.4168@-3.7038");
        assertTrue(cola().isEmpty());
    }

    @Test
    public void cadaAlarmaDejaUnaSolaEscuchaDeLaPosicion() {
        menu("conductor1", "clave-conductor");
        sonarAlarma();
        sonarAlarma();

        // Two alarms in a row must still leave a single registered listener on the
        // LocationManager, so an alarm may not add a second one.
        assertEquals(1, shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().size());
    }

    @Test
    public void sinUbicacionEncolaLaCeldaQueAlVolverLaRedSeLocalizaEnElServicioDeCeldas() {
        menu("conductor1", "clave-conductor");
        red(false);
        sinUbicacionEnLaCelda(10101);

        sonarAlarma();

        // With the network off, the alarm leaves exactly one queued entry, "Geolocalizacion", and
        // nothing reaches the service.
        assertEquals(Collections.singletonList("Geolocalizacion"), cola());
        assertTrue(ServicioRuta.datos.posiciones.isEmpty());
        red(true);
        esperar(() -> !ServicioRuta.datos.posiciones.isEmpty());
        // This position is expected with five decimals, e.g. "40.41680", while the first test
        // expects "40.4168" for the position fixed through the GPS.
        posicion("40.41680@-3.70380");
        // The queued entry must be removed once the position has been sent.
        esperar(() -> cola().isEmpty());
    }

    /**
     * Reads only the first stored position and checks its account, user, "lat@lon" text and
     * address.
     */
    private static void posicion(String latLon) {
        DatosRuta.Posicion enServicio = ServicioRuta.datos.posiciones.get(0);
        assertEquals("cuenta@cliente.example", enServicio.CodigoCliente);
        assertEquals("conductor1", enServicio.Usuario);
        assertEquals(latLon, enServicio.Posicion);
        assertEquals("Plaza Mayor 1, Madrid", enServicio.Direccion);
    }
}
