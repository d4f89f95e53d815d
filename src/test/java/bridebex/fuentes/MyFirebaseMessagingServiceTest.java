package bridebex.fuentes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bridebex.amroute.GCMIntentServiceTest;
import bridebex.amroute.MensajeriaActivity;
import bridebex.amroute.MenuActivity;
import bridebex.amroute.Modelo.Datos;
import bridebex.amroute.PruebaBase;

import com.cylalix.ConversacionItem;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.DatosRuta;
import stubs.ServicioRuta;
import stubs.ServidorFtp;

public class MyFirebaseMessagingServiceTest extends PruebaBase {

    @Test
    public void unMensajeSeGuardaYAvisaConSonidoYNumeroYEnSuConversacionAbiertaSeLee() {
        MenuActivity menu = menu("conductor1", "clave-conductor");
        List<ShadowMediaPlayer> sonidos = sonidos();
        String id = mensajeDeOficina("¿Llegas a las diez?");

        recibir(null, "Mensaje", "oficina", "¿Llegas a las diez?", id);

        assertEquals("0", fila("Select Leido from bridebex_mensajes_recibidos where IdUsuario='conductor1' and Mensaje='¿Llegas a las diez?'").get("Leido"));
        Notification aviso = aviso(1);
        assertEquals("oficina", aviso.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("¿Llegas a las diez?", texto(aviso));
        esperar(() -> sonó(sonidos, R.raw.crystal));
        assertEquals("2", numeroDeNoLeidos(menu));
        esperar(() -> !ServicioRuta.datos.mensaje(id).FechaRecepcion.isEmpty());

        // Tapping the notification opens that conversation.
        MensajeriaActivity conversacion = abrir(siguiente(abrir(shadowOf(aviso.contentIntent).getSavedIntent())));
        assertTrue(filaDe(conversacion, "¿Llegas a las diez?") != null);
        esperar(() -> ServicioRuta.datos.mensaje(id).Leido);

        String otro = mensajeDeOficina("Te espero en el muelle 3");
        recibir(null, "Mensaje", "oficina", "Te espero en el muelle 3", otro);

        assertTrue(filaDe(conversacion, "Te espero en el muelle 3") != null);
        esperar(() -> ServicioRuta.datos.mensaje(otro).Leido);
        assertEquals("1", fila("Select Leido from bridebex_mensajes_recibidos where Mensaje='Te espero en el muelle 3'").get("Leido"));
        esperar(() -> sonó(sonidos, R.raw.ticket));
    }

    @Test
    public void unMensajeOUnaFotoQueLleganSinNingunaPantallaAbiertaAbrenLaBaseSeGuardanYAvisan() throws Exception {
        entrar("conductor1", "clave-conductor", "4321");
        Datos.activar = null; // a new process, started by the push
        List<ShadowMediaPlayer> sonidos = sonidos();

        recibir(null, "Mensaje", "oficina", "Mañana no hay carga", mensajeDeOficina("Mañana no hay carga"));

        assertEquals("conductor1", Datos.activar.Usuario);
        assertEquals("1", fila("Select count(*) n from bridebex_mensajes_recibidos where IdUsuario='conductor1' and Mensaje='Mañana no hay carga'").get("n"));
        assertEquals("Mañana no hay carga", texto(aviso(1)));
        esperar(() -> sonó(sonidos, R.raw.crystal));

        Files.write(new File(ServidorFtp.carpeta, "rampa.jpg").toPath(), new byte[]{1, 2, 3});
        String url = "ftp://ftpruta:ftp-clave-1@ftp.rutas.example:2121/rampa.jpg";
        recibir(null, "Foto", "oficina", url, mensajeDeOficina(url));

        assertEquals("1", fila("Select Descargado from bridebex_fotos_recibidas where Usuario='oficina'").get("Descargado"));
        assertEquals(url, texto(aviso(1)));
    }

    @Test
    public void losAvisosDeEnviadoRecibidoYLeidoPonenSusMarcasEnLaConversacion() {
        MensajeriaActivity conversacion = conversacion(menu("conductor1", "clave-conductor"), "oficina");

        recibir(null, "MensajeEnviado", "oficina", "Salgo en cinco minutos", "M20");
        assertEquals(View.GONE, filaDe(conversacion, "Salgo en cinco minutos").findViewById(R.id.imgCheck).getVisibility());

        recibir(null, "MensajeRecibido", "oficina", "", "M20");
        assertEquals(R.drawable.check, marca(filaDe(conversacion, "Salgo en cinco minutos")));

        recibir(null, "MensajeLeido", "oficina", "", "");
        assertEquals(R.drawable.doble_check3, marca(filaDe(conversacion, "Salgo en cinco minutos")));
    }

    @Test
    public void unaFotoSeDescargaDelFtpSeGuardaYSeAvisa() throws Exception {
        MenuActivity menu = menu("conductor1", "clave-conductor");
        byte[] foto = {1, 2, 3, 4, 5};
        Files.write(new File(ServidorFtp.carpeta, "muelle.jpg").toPath(), foto);
        String url = "ftp://ftpruta:ftp-clave-1@ftp.rutas.example:2121/muelle.jpg";
        String id = mensajeDeOficina(url);

        recibir(null, "Foto", "oficina", url, id);

        File local = new File(Environment.getExternalStorageDirectory(), "AMRoute/MisFotos/muelle.jpg");
        assertArrayEquals(foto, Files.readAllBytes(local.toPath()));
        HashMap<String, Object> guardada = fila("Select * from bridebex_fotos_recibidas where IdUsuario='conductor1' and Usuario='oficina'");
        assertEquals("1", guardada.get("Descargado"));
        assertEquals(local.getPath(), guardada.get("NombreArchivo"));
        assertEquals("oficina", aviso(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("2", numeroDeNoLeidos(menu));
        esperar(() -> !ServicioRuta.datos.mensaje(id).FechaRecepcion.isEmpty());
    }

    @Test
    public void unaOrdenSeRecogeSeAvisaYSeDaPorEntregadaOSeEncolaSiElServicioFalla() {
        ListView trabajos = menu("conductor1", "clave-conductor").findViewById(R.id.lvTrabajos);
        int antes = trabajos.getAdapter().getCount();
        int id = orden("DOC-2001", "oficina", 0);

        recibir(null, "OrdenDeTrabajo", "oficina", "", String.valueOf(id));

        assertEquals("Recibida instrucción con NºDocumento: DOC-2001", texto(aviso(2)));
        assertEquals("1", fila("Select count(*) n from bridebex_tarea where IdOrden=" + id).get("n"));
        esperar(() -> trabajos.getAdapter().getCount() == antes + 1);
        esperar(() -> !ServicioRuta.datos.orden(id).FechaEntrega.isEmpty());

        ServicioRuta.caido = true;
        int otra = orden("DOC-2002", "oficina", 0);
        recibir(null, "OrdenDeTrabajo", "oficina", "", String.valueOf(otra));

        esperar(() -> fila("Select * from bridebex_envios").size() > 0);
        assertEquals("TrabajoRecoger", fila("Select * from bridebex_envios").get("Tipo"));
        assertEquals("{arg1:" + otra + "}{arg2:conductor1}{arg3:cuenta@cliente.example}", fila("Select * from bridebex_envios").get("Argumentos"));
        assertEquals("0", fila("Select count(*) n from bridebex_orden_de_trabajo where Id=" + otra).get("n"));
    }

    @Test
    public void alComercialLeLlegaSuOrdenSinDarlaPorEntregadaYSeRecogeLaQueEnvia() {
        entrar("comercial1", "clave-comercial", "4321");
        int id = orden("DOC-4001", "comercial1", 0);

        recibir(null, "OrdenDeTrabajo", "oficina", "", String.valueOf(id));

        assertEquals("Recibida instrucción con NºDocumento: DOC-4001", texto(aviso(2)));
        assertEquals("No Recibida", fila("Select FechaEntrega from bridebex_orden_de_trabajo where Id=" + id).get("FechaEntrega"));

        int enviada = orden("DOC-4002", "comercial1", 0);
        recibir(null, "ComercialOrdenEnviada", "comercial1", "", String.valueOf(enviada));

        esperar(() -> texto(aviso(2)).equals("Recibida instrucción con Nº Documento: DOC-4002"));
        assertEquals("1", fila("Select count(*) n from bridebex_tarea where IdOrden=" + enviada).get("n"));
        assertEquals("", ServicioRuta.datos.orden(id).FechaEntrega);
    }

    @Test
    public void laEntregaYLasTareasConfirmadasCambianElEstadoDeLaOrden() {
        menu("comercial1", "clave-comercial");

        recibir(null, "TrabajoEntregado", "conductor2", "17/12/2026 10:00:00", "1003");
        assertEquals("17/12/2026 10:00:00", fila("Select FechaEntrega from bridebex_orden_de_trabajo where Id=1003").get("FechaEntrega"));
        assertEquals("1", estado(1003));

        // The last task first: the order is under way until every task is confirmed.
        recibir(null, "TareaConfirmada", "conductor2", "23/12/2030 19:05:00", "5007");
        assertEquals("23/12/2030 19:05:00", fila("Select FechaFinalizacion from bridebex_tarea where Confirmada=1 and Id=5007").get("FechaFinalizacion"));
        assertEquals("2", estado(1003));

        recibir(null, "TareaConfirmada", "conductor2", "23/12/2030 08:10:00", "5006");
        assertEquals("3", estado(1003));
    }

    @Test
    public void unPingActualizaLaUltimaConexion() {
        entrar("conductor1", "clave-conductor", "4321");

        recibir(null, "PING", "", "", "");

        esperar(() -> !ServicioRuta.datos.usuario("conductor1").UltimaConexion.isEmpty());
    }

    @Test
    public void borrarInstruccionBorraTodasUnaOrdenLasDeHaceNDiasOLasAnterioresAUnaFecha() {
        entrar("conductor1", "clave-conductor", "4321");
        int deHoy = orden("DOC-HOY", "oficina", 0);
        for (int id : new int[] {orden("DOC-20", "oficina", -20), orden("DOC-10", "oficina", -10), deHoy, orden("DOC-HOY2", "oficina", 0)})
            recibir(null, "OrdenDeTrabajo", "oficina", "", String.valueOf(id));
        esperar(() -> "4".equals(fila("Select count(*) n from bridebex_orden_de_trabajo").get("n")));

        recibir(null, "BorrarInstruccion", "oficina", "UltimosNDias", "15");
        assertEquals("DOC-10,DOC-HOY,DOC-HOY2", documentos());

        recibir(null, "BorrarInstruccion", "oficina", "HastaHoy", fecha(-5, "yyyy/MM/dd HH:mm:ss"));
        assertEquals("DOC-HOY,DOC-HOY2", documentos());

        recibir(null, "BorrarInstruccion", "oficina", "IdOrden", String.valueOf(deHoy));
        assertEquals("DOC-HOY2", documentos());
        assertEquals("0", fila("Select count(*) n from bridebex_tarea where IdOrden=" + deHoy).get("n"));

        recibir(null, "BorrarInstruccion", "oficina", "Todas", "");
        assertNull(documentos());
        assertEquals("0", fila("Select count(*) n from bridebex_tarea").get("n"));
    }

    @Test
    public void unAvisoConIdSeGuardaSeConfirmaYRecogeLaOrdenQueAnuncia() {
        entrar("conductor1", "clave-conductor", "4321");
        int id = orden("DOC-3001", "oficina", 0);

        recibir("N1", "OrdenDeTrabajo", "oficina", "", String.valueOf(id));

        esperar(() -> ServicioRuta.datos.orden(id).Recogida);
        assertEquals("Recibida instrucción con Nº Documento: DOC-3001", texto(aviso(2)));
        assertEquals("1", fila("Select count(*) n from bridebex_tarea where IdOrden=" + id).get("n"));
        esperar(() -> ServicioRuta.datos.notificacionesEntregadas.contains("N1"));
        esperar(() -> "0".equals(fila("Select count(*) n from bridebex_notificacion").get("n")));
    }

    @Test
    public void losAvisosConIdVacianLaColaDeEnviosOLaDeAvisos() {
        entrar("conductor1", "clave-conductor", "4321");
        ServicioRuta.caido = true;
        recibir(null, "OrdenDeTrabajo", "oficina", "", String.valueOf(orden("DOC-5001", "oficina", 0)));
        esperar(() -> fila("Select * from bridebex_envios").size() > 0);
        ServicioRuta.caido = false;
        // An order the service no longer has: its notice stays.
        recibir("N1", "OrdenDeTrabajo", "oficina", "", "9999");
        esperar(() -> "1".equals(fila("Select Confirmada c from bridebex_notificacion where IdNotificacion='N1'").get("c")));

        recibir("N2", "BorrarColaEnvios", "oficina", "", "");

        esperar(() -> fila("Select * from bridebex_envios").isEmpty());
        esperar(() -> "N1".equals(fila("Select group_concat(IdNotificacion) l from bridebex_notificacion").get("l")));

        recibir("N3", "BorrarColaNotificaciones", "oficina", "", "");

        esperar(() -> "0".equals(fila("Select count(*) n from bridebex_notificacion").get("n")));
    }

    @Test
    public void unaFotoQueTardaEnDescargarseSeGuardaDescargada() throws Exception {
        entrar("conductor1", "clave-conductor", "4321");
        Files.write(new File(ServidorFtp.carpeta, "lenta.jpg").toPath(), new byte[]{1, 2, 3});
        GCMIntentServiceTest.ftpLento();
        String url = "ftp://ftp.rutas.example:2121/lenta.jpg";

        recibir(null, "Foto", "oficina", url, mensajeDeOficina(url));

        assertEquals("1", fila("Select Descargado from bridebex_fotos_recibidas where Usuario='oficina'").get("Descargado"));
    }

    @Test
    public void dosOrdenesSeguidasSeDanAmbasPorEntregadas() {
        entrar("conductor1", "clave-conductor", "4321");
        int primera = orden("DOC-6001", "oficina", 0), segunda = orden("DOC-6002", "oficina", 0);
        MyFirebaseMessagingService servicio = Robolectric.setupService(MyFirebaseMessagingService.class);

        recibir(servicio, null, "OrdenDeTrabajo", "oficina", "", String.valueOf(primera));
        recibir(servicio, null, "OrdenDeTrabajo", "oficina", "", String.valueOf(segunda));

        esperar(() -> !ServicioRuta.datos.orden(primera).FechaEntrega.isEmpty());
        esperar(() -> !ServicioRuta.datos.orden(segunda).FechaEntrega.isEmpty());
    }

    @Test
    public void elAvisoDeMensajeLlevaAlUltimoRemitenteAunqueLlegueUnaOrden() {
        entrar("conductor1", "clave-conductor", "4321");

        recibir(null, "Mensaje", "oficina", "Hola", mensajeDeOficina("Hola"));
        recibir(null, "Mensaje", "comercial1", "Voy", mensajeDeOficina("Voy"));
        recibir(null, "OrdenDeTrabajo", "oficina", "", String.valueOf(orden("DOC-7001", "oficina", 0)));
        aviso(2);

        Intent alTocar = shadowOf(aviso(1).contentIntent).getSavedIntent();
        assertEquals("comercial1", alTocar.getStringExtra("Usuario"));
        assertEquals("Mensaje", alTocar.getStringExtra("TipoAccion"));
    }

    /** Hands a push on as FCM does, on a worker thread, to a new service. */
    private static void recibir(String idNotificacion, String tipo, String de, String mensaje, String id) {
        recibir(Robolectric.setupService(MyFirebaseMessagingService.class), idNotificacion, tipo, de, mensaje, id);
    }

    /** Hands a push on as FCM does, on a worker thread, to a running service. */
    private static void recibir(MyFirebaseMessagingService servicio, String idNotificacion, String tipo, String de, String mensaje, String id) {
        Bundle datos = new Bundle();
        datos.putString("mi_tipo", tipo);
        datos.putString("mi_texto", de);
        datos.putString("mi_mensaje", mensaje);
        datos.putString("mi_id", id);
        datos.putString("mi_para", Datos.activar == null ? "conductor1" : Datos.activar.Usuario);
        if (idNotificacion != null) datos.putString("id_notificacion", idNotificacion);
        Thread hilo = new Thread(() -> servicio.onMessageReceived(new RemoteMessage(datos)));
        hilo.start();
        esperar(() -> !hilo.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String mensajeDeOficina(String texto) {
        DatosRuta.Mensaje m = new DatosRuta.Mensaje();
        m.De = "oficina";
        m.Para = "conductor1";
        m.CodigoCliente = "cuenta@cliente.example";
        m.Mensaje = texto;
        return ServicioRuta.agregarMensaje(m);
    }

    /** An order of one task, sent that many days from today, as the service gives it. */
    public static int orden(String documento, String de, int dias) {
        DatosRuta.Orden o = new DatosRuta.Orden();
        o.NumeroDocumento = documento;
        o.CodigoCliente = "cuenta@cliente.example";
        o.De = de;
        o.Para = "conductor1";
        o.FechaEnvio = fecha(dias, "dd/MM/yyyy HH:mm:ss");
        o.Nombre = "Cliente " + documento;
        o.Formulario = "P-1,A-1,1,4ºC,R-1,1-A";
        DatosRuta.Tarea t = new DatosRuta.Tarea();
        t.Orden = 1;
        t.Descripcion = "Carga";
        t.FechaEnvio = "20/12/2030 18:00:00";
        t.Formulario = "Carga,O";
        o.Tareas.add(t);
        return ServicioRuta.agregarOrden(o);
    }

    private static String fecha(int dias, String formato) {
        return new SimpleDateFormat(formato).format(new Date(System.currentTimeMillis() + dias * 86400000L));
    }

    private List<ShadowMediaPlayer> sonidos() {
        List<ShadowMediaPlayer> creados = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> creados.add(shadow));
        return creados;
    }

    private static boolean sonó(List<ShadowMediaPlayer> sonidos, int sonido) {
        for (ShadowMediaPlayer s : new ArrayList<>(sonidos))
            if (s.getSourceResId() == sonido && s.getState() != ShadowMediaPlayer.State.PREPARED) return true;
        return false;
    }

    private Notification aviso(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        esperar(() -> shadowOf(nm).getNotification(id) != null);
        return shadowOf(nm).getNotification(id);
    }

    private static String texto(Notification aviso) {
        return aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static String numeroDeNoLeidos(MenuActivity menu) {
        ViewGroup pestañas = menu.findViewById(R.id.bottom_navigation_bar_item_container);
        TextView numero = pestañas.getChildAt(1).findViewById(R.id.shifting_bottom_navigation_badge);
        return numero.getVisibility() == View.VISIBLE ? numero.getText().toString() : "";
    }

    /** Opens a conversation from the messages page, as a tap on it does. */
    private static MensajeriaActivity conversacion(MenuActivity menu, String usuario) {
        ListView lista = menu.findViewById(R.id.lvConversaciones);
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            if (usuario.equals(((ConversacionItem) lista.getAdapter().getItem(i)).Usuario))
                lista.performItemClick(null, i, i);
        return abrir(siguiente(menu));
    }

    private static View filaDe(MensajeriaActivity conversacion, String texto) {
        ListView lista = conversacion.findViewById(R.id.lvMensajes);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            if (((TextView) fila.findViewById(R.id.tvMensaje)).getText().toString().equals(texto)) return fila;
        }
        return null;
    }

    private static int marca(View fila) {
        ImageView marca = fila.findViewById(R.id.imgCheck);
        return marca.getVisibility() == View.VISIBLE ? shadowOf(marca.getDrawable()).getCreatedFromResId() : 0;
    }

    private static String documentos() {
        return (String) fila("Select group_concat(NumeroDocumento) d from (Select NumeroDocumento from bridebex_orden_de_trabajo order by NumeroDocumento)").get("d");
    }

    private static String estado(int orden) {
        return (String) fila("Select EstadoInstruccion from bridebex_orden_de_trabajo where Id=" + orden).get("EstadoInstruccion");
    }

    private static HashMap<String, Object> fila(String sql) {
        return Datos.activar.cnn.DarFila(sql);
    }
}
