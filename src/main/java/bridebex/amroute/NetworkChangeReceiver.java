/*
 * Keeps connectivity in the global Datos.Conectado flag for every broadcast except BOOT_COMPLETED;
 * status 0 from NetworkUtil means offline. When the network returns while the flag is 0, it builds
 * Datos.activar if needed, sends any pending envios and processes notifications. Because it acts
 * only on the transition from 0, repeated online broadcasts do not resend.
 */
package bridebex.amroute;

import bridebex.amedidadatos.DatosSQLite;
import bridebex.amroute.Modelo.ActivarBL;
import bridebex.amroute.Modelo.Datos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try
        {
            int status = NetworkUtil.getConnectivityStatus(context);
            if(!"android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
                if (status == 0) {

                    Datos.Conectado = 0;
                } else if(Datos.Conectado==0){

                    // When nothing has created Datos.activar yet, it is built the same way as in
                    // LoginActivity, with the same database name and version.
                    if (Datos.activar == null) {

                        Datos.activar = new ActivarBL();
                        Datos.activar.cnn = new DatosSQLite(context, "Bridebex", 6);

                        Datos.activar.cnn.IniciarBaseDatos();
                        Datos.activar.Activar();
                    }

                    // Enviar is called only when EnviosDar returns a non-empty list.
                    if (Datos.activar.envios.EnviosDar().size() != 0)
                        Datos.activar.envios.Enviar();


                    Datos.activar.notificacion.ProcesarNotificaciones();

                    // Set only once the pending sends are under way, so a failure here retries
                    // them on the next broadcast.
                    Datos.Conectado = 1;
                }

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



}
