package bridebex.amroute;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import bridebex.amroute.Modelo.Datos;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.DatosRuta;
import stubs.ServicioRuta;

public class GCMIntentServiceTest extends PruebaBase {

    @Test
    public void unMensajeGcmCifradoSeDescifraSeGuardaYSeAvisa() throws Exception {
        entrar("conductor1", "clave-conductor", "4321");
        DatosRuta.Mensaje m = new DatosRuta.Mensaje();
        m.De = "oficina";
        m.Para = "conductor1";
        m.Mensaje = "Carga lista en el muelle 2";
        String id = ServicioRuta.agregarMensaje(m);
        // The server encrypts the text; its '+' reach the app as spaces.
        String cifrado = ServicioRuta.cifrar(ServicioRuta.SEMILLA_APP, m.Mensaje).replace('+', ' ');
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
                .putExtra("from", "123456789012").putExtra("collapse_key", "do_not_collapse")
                .putExtra("mi_tipo", "Mensaje").putExtra("mi_texto", "oficina").putExtra("mi_mensaje", cifrado)
                .putExtra("mi_id", id).putExtra("mi_para", "conductor1");

        Robolectric.buildIntentService(GCMIntentService.class, gcm).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        esperar(() -> shadowOf(nm).getNotification(1) != null);
        assertEquals("Carga lista en el muelle 2", shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("1", Datos.activar.cnn.DarFila("Select count(*) n from bridebex_mensajes_recibidos where IdUsuario='conductor1' "
                + "and Usuario='oficina' and Mensaje='Carga lista en el muelle 2'").get("n"));
        esperar(() -> !ServicioRuta.datos.mensaje(id).FechaRecepcion.isEmpty());
    }
}
