package bridebex.amroute.Modelo;

import bridebex.amroute.MenuActivity;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;

/**
 * Keeps the last fix in Datos (Latitud, Longitud and the street address in Direccion) for the
 * GPS reports and task confirmations, and passes it on to the menu.
 */
public class MyLocationListener implements LocationListener {
    MenuActivity menuActivity;

    public void setMenuActivity(MenuActivity menuActivity) {
        this.menuActivity = menuActivity;
    }

    @Override
    public void onLocationChanged(Location loc) {
        String direccion = "";
        try {
            Geocoder geocoder = new Geocoder(menuActivity, Locale.getDefault());
            List<Address> list = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            if (!list.isEmpty()) {
                direccion = list.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Datos.Direccion = direccion;
        Datos.Longitud = String.valueOf(loc.getLongitude());
        // Latitud goes last: readers take a non-null Latitud as a complete fix.
        Datos.Latitud = String.valueOf(loc.getLatitude());

        menuActivity.setLocation(loc);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
