package bridebex.amroute.Modelo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import bridebex.amroute.PruebaBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Helpers of the queued-send and GPS tests: the network, the GPS alarm, the device's position and sounds. */
@Config(shadows = PruebaEnvios.Callejero.class)
public abstract class PruebaEnvios extends PruebaBase {

    /** The device's geocoder: the street of a position. */
    @Implements(Geocoder.class)
    public static class Callejero {
        @Implementation
        protected List<Address> getFromLocation(double latitud, double longitud, int maximo) {
            Address calle = new Address(Locale.getDefault());
            calle.setAddressLine(0, "Plaza Mayor 1, Madrid");
            return Collections.singletonList(calle);
        }
    }

    /** The network goes (no active network) or comes back (mobile data), and Android says so. */
    protected void red(boolean conectada) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(conectada
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                        true, NetworkInfo.State.CONNECTED)
                : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The GPS alarm goes off: its broadcast starts ServicioGPS, which runs one pass and stops. */
    protected void sonarAlarma() {
        ShadowAlarmManager alarmas = shadowOf(app.getSystemService(AlarmManager.class));
        alarmas.fireAlarm(alarmas.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<ServicioGPS> servicio = Robolectric.buildService(ServicioGPS.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        esperar(() -> shadowOf(servicio.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The GPS receiver gets a fix. */
    protected void fijarPosicion(double latitud, double longitud) {
        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(latitud);
        fijo.setLongitude(longitud);
        fijo.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fijo);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** GPS and network location are off; the phone is on cell 2801/cid of operator 21407. */
    protected void sinUbicacionEnLaCelda(int cid) {
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        TelephonyManager telefono = app.getSystemService(TelephonyManager.class);
        shadowOf(telefono).setNetworkOperator("21407");
        GsmCellLocation celda = new GsmCellLocation();
        celda.setLacAndCid(2801, cid);
        shadowOf(telefono).setCellLocation(celda);
    }

    /** The kinds waiting in the send queue, oldest first. */
    protected static List<String> cola() {
        List<String> tipos = new ArrayList<>();
        for (EnviosBL e : Datos.activar.envios.EnviosDar()) tipos.add(e.Tipo);
        return tipos;
    }
}
