/*
 * Started service that runs one background pass: refresh the GPS position, send it to the SOAP
 * method ActualizaPosicionGPS, queue it through Datos.activar.envios when the reply is "error",
 * then stop itself. onCreate prepares the thread, onStartCommand starts it at most once per
 * service instance, and onDestroy clears the flag.
 */
package bridebex.amroute.Modelo;

import bridebex.amedidadatos.ConexionServicio;
import bridebex.amedidadatos.DatosItems;
import bridebex.amroute.MenuActivity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

public class ServicioGPS extends Service {

    private Context context;
    private boolean isRunning;
    private Thread backgroundThread;

    @Override
    public void onCreate() {
        this.context = this;
        this.isRunning = false;
        this.backgroundThread = new Thread(myTask);
    }

    private Runnable myTask = new Runnable() {
        public void run() {

            //Leer la posición GPS
            try {
                // A failure reading the position is only printed; the check on Datos.Latitud below
                // decides whether anything is sent.
                MenuActivity.PosicionGPS();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (Datos.Latitud != null) {
                //Enviamos la posición al servicio web.
                try {
                    ConexionServicio conexion = new ConexionServicio();
                    String NAMESPACE = Datos.activar.NAMESPACE;
                    String URL = Datos.activar.URL;
                    String SOAP_ACTION = Datos.activar.SOAP_ACTION;
                    ArrayList<DatosItems> lista = new ArrayList<DatosItems>();
                    DatosItems item;

                    item = new DatosItems();
                    item.Valor = "arg1:" + Datos.activar.CodigoCliente;
                    lista.add(item);

                    item = new DatosItems();
                    item.Valor = "arg2:" + Datos.activar.Usuario;
                    lista.add(item);

                    item = new DatosItems();
                    // Latitude and longitude travel as one value joined by "@", e.g. "40.4@-3.7".
                    item.Valor = "arg3:" + Datos.Latitud + "@" + Datos.Longitud;
                    lista.add(item);

                    item = new DatosItems();
                    item.Valor = "arg4:" + Datos.Direccion;
                    lista.add(item);

                    String resultado = conexion.ConexionServicio1(NAMESPACE, URL, SOAP_ACTION, "ActualizaPosicionGPS", lista, "No");
                    Thread.sleep(200);

                    if (resultado.equalsIgnoreCase("error")) {
                        // Hands the same argument list, tagged "PosicionGPS", to the send queue
                        // when the service answers "error".
                        Datos.activar.envios.Guardar("PosicionGPS", lista);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs whether or not a position was sent, so each service instance performs at most
            // one upload.
            stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A Thread can be started only once, so this flag keeps repeated start requests on the
        // same instance from calling start() again, which would throw IllegalThreadStateException.
        if (!this.isRunning) {
            this.isRunning = true;
            this.backgroundThread.start();
        }
        // START_STICKY lets the system recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        this.isRunning = false;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
