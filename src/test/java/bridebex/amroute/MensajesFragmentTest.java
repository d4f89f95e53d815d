package bridebex.amroute;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import bridebex.amroute.Modelo.Datos;

import java.util.Arrays;

import org.junit.Test;

import stubs.DatosRuta;
import stubs.ServicioRuta;

public class MensajesFragmentTest extends PruebaMensajeria {

    @Test
    public void muestraLasConversacionesMasRecientesPrimeroFiltraYAbreLaTocada() {
        mensaje("comercial1", "Te espero en el muelle 2", "2026/12/17 10:00:20");
        MenuActivity menu = menu("conductor1", "clave-conductor");
        pestaña("Mensajes");

        ListView lista = menu.findViewById(R.id.lvConversaciones);
        assertEquals(Arrays.asList("Marta", "Oficina"), textos(lista, R.id.tvInfo1));
        assertEquals(Arrays.asList("Te espero en el muelle 2", "Recibido, salgo ahora"), textos(lista, R.id.tvMensaje));
        assertEquals(Arrays.asList("17/12 10:00", "16/12 07:40"), textos(lista, R.id.tvFecha));
        assertEquals(View.GONE, menu.findViewById(R.id.btnNuevaConversacion).getVisibility());

        buscar("ofi");
        assertEquals(Arrays.asList("Oficina"), textos(lista, R.id.tvInfo1));
        buscar("mar");
        tocar(lista, 0);

        assertEquals("comercial1", siguiente(menu).getStringExtra("Usuario"));
        esperar(() -> ServicioRuta.datos.mensaje("M3").Leido);
        assertEquals("0", Datos.activar.cnn.DarFila(
                "Select count(*) n from bridebex_mensajes_recibidos where Usuario='comercial1' and Leido=0").get("n"));
    }

    @Test
    public void unaFotoEnviadaAUnContactoNoQuitaLoUltimoEnviadoALosDemas() {
        mensaje("conductor1", "comercial1", "Voy para allá", "2026/12/17 09:05:00", "", false);
        mensaje("comercial1", "Te espero en el muelle 2", "2026/12/17 10:00:20");
        MenuActivity menu = menu("conductor1", "clave-conductor");
        pestaña("Mensajes");
        ConversacionFragment.Usuario = "comercial1";
        ConversacionFragment.Foto = "/fotos/rampa.jpg";
        ConversacionFragment.RegistroFoto();
        MensajesFragment.CargarListaConversaciones("");
        shadowOf(Looper.getMainLooper()).idle();

        ListView lista = menu.findViewById(R.id.lvConversaciones);
        int oficina = textos(lista, R.id.tvInfo1).indexOf("Oficina");
        assertEquals("Recibido, salgo ahora", textos(lista, R.id.tvMensaje).get(oficina));
        assertEquals("Imagen Enviada", textos(lista, R.id.tvMensaje).get(textos(lista, R.id.tvInfo1).indexOf("Marta")));
    }

    @Test
    public void laSincronizacionDelMenuTraeContactosYMensajesYSinServicioConservaLosGuardados() {
        MenuActivity menu = menu("conductor1", "clave-conductor");
        DatosRuta.Contacto almacen = new DatosRuta.Contacto();
        almacen.CodigoCliente = "cuenta@cliente.example";
        almacen.Usuario = "almacen";
        almacen.Nombre = "Almacén Central";
        almacen.TipoDeOperario = "M";
        ServicioRuta.datos.contactos.add(almacen);
        mensaje("oficina", "Cambio: muelle 5", "2026/12/17 10:00:10");
        View sincronizar = menu.findViewById(R.id.pnlSincronizar);

        pestaña("Contactos");
        sincronizar.performClick();
        ListView contactos = menu.findViewById(R.id.lvContactos);
        esperar(() -> textos(contactos, R.id.tvInfo1).equals(Arrays.asList("almacen", "oficina")));

        pestaña("Mensajes");
        sincronizar.performClick();
        ListView conversaciones = menu.findViewById(R.id.lvConversaciones);
        esperar(() -> textos(conversaciones, R.id.tvMensaje).indexOf("Cambio: muelle 5") == 0);

        ServicioRuta.caido = true;
        sincronizar.performClick();
        View aviso = menu.findViewById(R.id.rlInformacion);
        assertEquals(View.VISIBLE, aviso.getVisibility());
        esperar(() -> aviso.getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Cambio: muelle 5", "Llámame al llegar"), textos(conversaciones, R.id.tvMensaje));
        assertEquals("1", Datos.activar.cnn.DarFila("Select count(*) n from bridebex_mensajes_enviados").get("n"));
    }

    /** A message to conductor1 that its phone has already received. */
    private static void mensaje(String de, String texto, String recibido) {
        mensaje(de, "conductor1", texto, "", recibido, false);
    }
}
