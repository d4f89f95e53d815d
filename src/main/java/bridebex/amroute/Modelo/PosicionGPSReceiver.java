/*
 * Each received broadcast asks the system to start ServicioGPS, which reads and uploads one GPS
 * position.
 */
package bridebex.amroute.Modelo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PosicionGPSReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent = new Intent(context, ServicioGPS.class);
        context.startService(serviceIntent);
    }
}
