/*
 * Handles pushed messages on the IntentService worker thread. It reads the extras and restores and
 * decrypts the text. It then either stores the item through the notification list, when an
 * id_notificacion is present, or dispatches on mi_tipo to write the message, photo, work-order and
 * task tables, reload the screen named by Datos.Ventana, play a short sound and post a system
 * notification. Web-service calls and sounds run on extra threads that read this object's fields.
 * Shared state lives in static fields of Datos, and queued envios are flushed after each handled
 * type.
 */
package bridebex.amroute;

import bridebex.amedidadatos.ConexionServicio;
import bridebex.amedidadatos.DatosItems;
import bridebex.amedidadatos.DatosSQLite;
import bridebex.amroute.Modelo.ActivarBL;
import bridebex.amroute.Modelo.Datos;
import bridebex.amroute.Modelo.NotificacionItem;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.app.NotificationCompat;

import com.cylalix.Ftp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class GCMIntentService extends IntentService {
    public static String user;
    /**
     * Per-intent values copied from the extras; each new intent overwrites them, and the
     * background threads started below read these fields when they run, not when they are started.
     */
    String Usuario = "";
    String Mensaje="";
    String Tipo="";
    String IdMensaje="";
    String Para="";
    /**
     * Android vibration pattern in milliseconds, alternating off and on: wait 1000, vibrate 500,
     * then stay off 1000.
     */
    long[] pattern = {1000, 500, 1000};
    ArrayList<String> Mensajes = new ArrayList<String>();

    public GCMIntentService() {
        // The string only names the IntentService worker thread; intents are handled one at a time
        // on that thread.
        super("GCM_SENDER_ID");
    }

    /**
     * Used as both the notification id and the PendingIntent request code for chat notifications,
     * so each new message notification replaces the previous one instead of stacking.
     */
    private static final int NOTIF_ALERTA_ID = 1;
    public SoundPool sp;

    public int flujodemusica = 0;

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent whose extras bundle is empty is skipped entirely, including the flush of
        // queued sends at the end.
        if (!extras.isEmpty()) {
            try {

                // Rebuilds the shared ActivarBL when the process was started by a push and the app
                // has not set it up yet; cnn must be assigned and the database opened before
                // Activar runs.
                if(Datos.activar==null){
                    Datos.activar = new ActivarBL();
                    Datos.activar.cnn = new DatosSQLite(this, "Bridebex", 6);
                    Datos.activar.cnn.IniciarBaseDatos();
                    Datos.activar.Activar();
                }

                // mi_tipo selects the branch below, mi_texto is the other user's name, mi_id
                // carries an id or a number depending on the type, and mi_para is stored as the
                // recipient.
                Tipo=extras.getString("mi_tipo");
                Usuario=extras.getString("mi_texto");
                // Kept in Datos so the notification's tap intent can tell MenuActivity which user
                // the message came from.
                Datos.usrnotif=Usuario;
                Datos.TipoNotificacion = Tipo;
                // Taken once here so the stored receive date matches across a single intent; the
                // MensajeEnviado branch asks for a fresh timestamp instead.
                String Fecha = Datos.activar.FechaToString();
                Mensaje=extras.getString("mi_mensaje");

                // Every space becomes '+' before decrypting, for example "ab cd" becomes "ab+cd",
                // so the text handed to crypt.decrypt contains no spaces.
                if (Mensaje.contains(" ")) {
                    Mensaje =  Mensaje.replace(" ", "+");
                }

                Mensaje = Datos.activar.crypt.decrypt(Mensaje);

                IdMensaje=extras.getString("mi_id");
                Para=extras.getString("mi_para");
                Mensajes.add(Mensaje);

                NotificacionItem notif = new NotificacionItem();
                notif.De = Para;
                notif.Fecha = Fecha;
                // A missing key, or any error reading it, leaves IdNotificacion as an empty
                // string, which routes the intent into the type switch below.
                try {
                    if (extras.containsKey("id_notificacion")) {
                        notif.IdNotificacion = extras.getString("id_notificacion");
                    }else{
                        notif.IdNotificacion = "";
                    }
                }catch (Exception ex){
                    notif.IdNotificacion = "";
                }
                notif.Mensaje = Mensaje;
                notif.Parametros = IdMensaje;
                notif.Tipo = Tipo;
                // A non-empty id sends the item only to the notification list; in that case no
                // type branch runs and the queued sends are not flushed.
                if (!notif.IdNotificacion.equals("")){
                    Datos.activar.notificacion.Añadir(notif);
                }else{

                    // A missing mi_tipo leaves Tipo null and the switch throws, which lands in the
                    // outer catch. A type with no case here only reaches the flush of queued
                    // sends.
                    switch (Tipo) {

                        case "MensajeEnviado":
                            //-----------------------------------------------------------------
                            //Insertar el mensaje enviado en base de datos
                            //-----------------------------------------------------------------
                            ContentValues values1 = new ContentValues();
                            // Records a message this user sent: the local user and client code,
                            // the other party from mi_texto, and the server's message id.
                            values1.put("IdUsuario", Datos.activar.Usuario);
                            values1.put("CodigoCliente", Datos.activar.CodigoCliente);
                            values1.put("Usuario", Usuario);
                            values1.put("FechaEnvio",Datos.activar.FechaToString());
                            values1.put("Mensaje", Mensaje);
                            values1.put("IdMensaje", IdMensaje);
                            Datos.activar.cnn.Insertar("bridebex_mensajes_enviados", values1);

                            // Only the screen currently named in Datos.Ventana is reloaded; other
                            // screens pick up the row when they next load.
                            if(Datos.Ventana.equalsIgnoreCase("Mensajes")){
                                MensajesFragment.CargarListaConversaciones("");
                            }

                            if(Datos.Ventana.equalsIgnoreCase("Conversacion")){
                                ConversacionFragment.CargarListaMensajes();
                            }

                            break;

                        case  "Mensaje":
                            // The player is created before branching because every path below
                            // either plays it on a thread that releases it, or releases it right
                            // away when no sound is wanted.
                            final MediaPlayer mp = MediaPlayer.create(this, R.raw.crystal);
                            // Tells the server the message arrived, with four arguments: message
                            // id, sender, recipient and client code; the reply is not used.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ConexionServicio conexion = new ConexionServicio();
                                    ArrayList<DatosItems> Datos1 = new ArrayList<DatosItems>();
                                    DatosItems Items = new DatosItems();
                                    Items.Valor = "arg1:" + IdMensaje;
                                    Datos1.add(Items);
                                    Items = new DatosItems();
                                    Items.Valor = "arg2:" + Usuario;
                                    Datos1.add(Items);
                                    Items = new DatosItems();
                                    Items.Valor = "arg3:" + Para;
                                    Datos1.add(Items);
                                    Items = new DatosItems();
                                    Items.Valor = "arg4:" + Datos.activar.CodigoCliente;
                                    Datos1.add(Items);
                                    String Resultado = conexion.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "ActualizaMensajeRecibido", Datos1, "No");

                                }
                            }).start();

                            //-----------------------------------------------------------------
                            //Insertar el mensaje recibido en base de datos
                            //-----------------------------------------------------------------
                            ContentValues values = new ContentValues();
                            // Stored with Leido 0, so it counts as unread until MarcarLeidos runs
                            // for this sender.
                            values.put("IdUsuario", Para);
                            values.put("CodigoCliente", Datos.activar.CodigoCliente);
                            values.put("Usuario", Usuario);
                            values.put("FechaRecibido",Fecha);
                            values.put("Mensaje", Mensaje);
                            values.put("Leido", 0);
                            Datos.activar.cnn.Insertar("bridebex_mensajes_recibidos", values);

                            // An empty Ventana and an unknown screen both take the notify path:
                            // unread badge, notification and sound. The Mensajes list only reloads
                            // silently. An open conversation with this same sender marks it read
                            // and plays a different sound.
                            if (!Datos.Ventana.equalsIgnoreCase("")) {

                                if(Datos.Ventana.equalsIgnoreCase("Mensajes")){

                                    MensajesFragment.CargarListaConversaciones("");
                                    mp.release();

                                }else{

                                    // The open conversation must belong to this sender, compared
                                    // case-insensitively; a conversation with anyone else falls to
                                    // the notify path.
                                    if(Datos.Ventana.equalsIgnoreCase("Conversacion")
                                            && Usuario.equalsIgnoreCase(ConversacionFragment.Usuario)){

                                        // Marked read before reloading, so the reloaded list
                                        // already shows the message as read.
                                        Datos.activar.mensaje.MarcarLeidos(Usuario);

                                        ConversacionFragment.CargarListaMensajes();
                                        mp.release();

                                        // A second player for the in-conversation sound, played
                                        // for two seconds on its own thread and then stopped and
                                        // released there.
                                        final MediaPlayer mp2 = MediaPlayer.create(this, R.raw.ticket);

                                        new Thread(new Runnable() {
                                            public void run() {
                                                mp2.start();

                                                try {
                                                    Thread.sleep(2000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                mp2.stop();
                                                mp2.release();
                                            }
                                        }).start();

                                    }else{

                                        // Refreshes the unread badge with the total count, which
                                        // now includes the row inserted above.
                                        MenuActivity.MostrarNoLeidos(String.valueOf(Datos.activar.mensaje.RecuentoTotalNoLeidos()));

                                        // A Bloqueado user gets no notification, but the sound
                                        // below still plays.
                                        if(Datos.activar.EstadoUsuario().equalsIgnoreCase("Bloqueado")){
                                            //No mostrar notificación
                                        }else{
                                            mostrarNotification(Mensaje);
                                        }

                                        // Plays for two seconds, then stops and releases mp on
                                        // this thread; an interrupt skips the stop and release.
                                        new Thread(new Runnable() {
                                            public void run() {
                                                try {
                                                    mp.start();
                                                    Thread.sleep(2000);
                                                    mp.stop();
                                                    mp.release();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();

                                    }

                                }

                            } else {

                                // Same handling as an unknown screen above: badge, a notification
                                // unless Bloqueado, and two seconds of sound.
                                MenuActivity.MostrarNoLeidos(String.valueOf(Datos.activar.mensaje.RecuentoTotalNoLeidos()));

                                if(Datos.activar.EstadoUsuario().equalsIgnoreCase("Bloqueado")){
                                    //No mostrar notificación
                                }else{
                                    mostrarNotification(Mensaje);
                                }

                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            mp.start();
                                            Thread.sleep(2000);
                                            mp.stop();
                                            mp.release();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();

                            }
                            break;

                        case  "MensajeLeido":

                            // The other side read our messages; the mark is applied locally by
                            // user name, and the visible screen is refreshed.
                            Datos.activar.mensaje.ActualizaLeidoDestino(Usuario);

                            if(Datos.Ventana.equalsIgnoreCase("Mensajes")){
                                MensajesFragment.CargarListaConversaciones("");
                            }

                            if(Datos.Ventana.equalsIgnoreCase("Conversacion")){
                                ConversacionFragment.CargarListaMensajes();
                            }

                            break;

                        case  "MensajeRecibido":

                            // Delivery receipt for one sent message, matched by the server message
                            // id in mi_id.
                            Datos.activar.mensaje.ActualizaRecibido(IdMensaje);

                            if(Datos.Ventana.equalsIgnoreCase("Mensajes")){
                                MensajesFragment.CargarListaConversaciones("");
                            }

                            if(Datos.Ventana.equalsIgnoreCase("Conversacion")){
                                ConversacionFragment.CargarListaMensajes();
                            }

                            break;

                        case  "Foto":
                            // Sound for the notify path only; the Mensajes and conversation paths
                            // do not start this player.
                            final MediaPlayer mp3 = MediaPlayer.create(this, R.raw.crystal);
                            // Acknowledges the photo to the same web method as text messages, but
                            // with only the message id.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    ConexionServicio conexion = new ConexionServicio();
                                    ArrayList<DatosItems> Datos1 = new ArrayList<DatosItems>();
                                    DatosItems Items = new DatosItems();
                                    Items.Valor = "arg1:" + IdMensaje;
                                    Datos1.add(Items);
                                    String Resultado = conexion.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "ActualizaMensajeRecibido", Datos1, "No");

                                }
                            }).start();

                            // The file name is the fourth '/'-separated segment: "a/b/c/f.jpg"
                            // splits into four parts and gives "f.jpg". With fewer than four
                            // segments this throws, no row is stored, and the outer catch prints
                            // it.
                            String[] parts=Mensaje.split("/");
                            nombrefoto=parts[3];

                            // Downloads into AMRoute/MisFotos under external storage, using the
                            // same name as on the server.
                            Thread descarga = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    result = downloadFileByFTP(Environment.getExternalStorageDirectory().toString() + "/AMRoute/MisFotos/"
                                            + nombrefoto,nombrefoto);

                                }
                            });
                            descarga.start();

                            // join blocks until the download finishes, so result is set before it
                            // is read below; reading it unset would unbox a null Boolean and
                            // throw.
                            descarga.join();

                            //-----------------------------------------------------------------
                            //Insertar la foto recibida en base de datos
                            //-----------------------------------------------------------------
                            ContentValues values2 = new ContentValues();
                            values2.put("IdUsuario", Datos.activar.Usuario);
                            values2.put("CodigoCliente", Datos.activar.CodigoCliente);
                            values2.put("Usuario", Usuario);
                            values2.put("FechaRecibido",Fecha);
                            values2.put("Leido", 0);
                            // On success the row points at the local copy; otherwise it keeps the
                            // remote path from the message with Descargado 0.
                            if(result){
                                values2.put("Descargado", 1);
                                values2.put("NombreArchivo", Environment.getExternalStorageDirectory().toString() + "/AMRoute/MisFotos/" + nombrefoto);
                            }else{
                                values2.put("Descargado", 0);
                                values2.put("NombreArchivo", Mensaje);
                            }
                            Datos.activar.cnn.Insertar("bridebex_fotos_recibidas", values2);

                            if (Datos.Ventana.equalsIgnoreCase("Mensajes")) {

                                MensajesFragment.CargarListaConversaciones("");

                            }else{
                                // Unlike text messages, any open conversation counts here, without
                                // comparing the sender, and messages are marked read after the
                                // reload.
                                if (Datos.Ventana.equalsIgnoreCase("Conversacion")) {
                                    ConversacionFragment.CargarListaMensajes();
                                    Datos.activar.mensaje.MarcarLeidos(Usuario);

                                    final MediaPlayer mp2 = MediaPlayer.create(this, R.raw.ticket);

                                    new Thread(new Runnable() {
                                        public void run() {
                                            mp2.start();

                                            try {
                                                Thread.sleep(2000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            mp2.stop();
                                        }
                                    }).start();

                                }else{

                                    // On this path the notification is shown without the Bloqueado
                                    // check used for text messages.
                                    MenuActivity.MostrarNoLeidos(String.valueOf(Datos.activar.mensaje.RecuentoTotalNoLeidos()));
                                    mostrarNotification(Mensaje);

                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                mp3.start();
                                                Thread.sleep(2000);
                                                mp3.stop();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();

                                }

                            }

                            break;

                        case "OrdenDeTrabajo":
                            // A final local pins the id at this moment, since the IdMensaje field
                            // can be overwritten by the next intent before the thread reads it.
                            final String IdTrabajo = IdMensaje;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ConexionServicio conexion = new ConexionServicio();
                                        ArrayList<DatosItems> Datos1 = new ArrayList<DatosItems>();
                                        DatosItems Items = new DatosItems();
                                        String Resultado = "";
                                        Items = new DatosItems();
                                        Items.Valor = "arg1:" + IdTrabajo;
                                        Datos1.add(Items);
                                        Items = new DatosItems();
                                        Items.Valor = "arg2:" + Datos.activar.Usuario;
                                        Datos1.add(Items);
                                        Items = new DatosItems();
                                        Items.Valor = "arg3:" + Datos.activar.CodigoCliente;
                                        Datos1.add(Items);
                                        // Operator type "T" asks TrabajoDar for the order; any
                                        // other type asks TrabajoDarComercial. Both take order id,
                                        // user and client code.
                                        if (Datos.activar.TipoDeOperario.equalsIgnoreCase("T")) {
                                            Resultado = conexion.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "TrabajoDar", Datos1, "No");
                                        } else {
                                            Resultado = conexion.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "TrabajoDarComercial", Datos1, "No");
                                        }

                                        // The thread waits four seconds after the call returns
                                        // before acting on the reply.
                                        Thread.sleep(4000);

                                        // A reply of "error" stores the same arguments in envios
                                        // under "TrabajoRecoger", so the flush step of a later
                                        // intent can retry them.
                                        if (Resultado.equalsIgnoreCase("error")) {
                                            Datos.activar.envios.Guardar("TrabajoRecoger", Datos1);
                                        } else {
                                            // The reply is parsed and saved by the GF Route saver
                                            // or the default saver, depending on Datos.Modo.
                                            if (Datos.Modo.equalsIgnoreCase("GF Route")) {
                                                Datos.activar.trabajos.GuardarTrabajo(Resultado, "TrabajoDar");
                                            } else {
                                                Datos.activar.trabajos.GuardarTrabajoBridebex(Resultado, "TrabajoDar");
                                            }

                                            // The notification shows the document number read back
                                            // from the order just saved.
                                            mostrarNotificationOrden("Recibida instrucción con NºDocumento: " + Datos.activar.trabajos.ConsultaNumeroDocumento(IdTrabajo));

                                            if (Datos.Ventana.equalsIgnoreCase("Trabajos")) {
                                                TrabajosFragment.CargarTrabajos("");
                                            }

                                            // Only GF Route operators of type "T" also report the
                                            // order as delivered, right after saving it.
                                            if (Datos.Modo.equalsIgnoreCase("GF Route")) {

                                                if (Datos.activar.TipoDeOperario.equalsIgnoreCase("T")) {

                                                    ArrayList<DatosItems> Datos2 = new ArrayList<DatosItems>();
                                                    DatosItems Items2 = new DatosItems();
                                                    Items2.Valor = "arg1:" + IdTrabajo;
                                                    Datos2.add(Items2);
                                                    Items2 = new DatosItems();
                                                    Items2.Valor = "arg2:" + Datos.activar.Usuario;
                                                    Datos2.add(Items2);
                                                    Items2 = new DatosItems();
                                                    Items2.Valor = "arg3:" + Datos.activar.CodigoCliente;
                                                    Datos2.add(Items2);

                                                    conexion.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "TrabajoEntregado", Datos2, "No");

                                                }
                                            }
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();

                            break;

                        case "TareaConfirmada":
                            // Stores the confirmation for the task named in mi_id, with the
                            // message text, then looks up which order the task belongs to.
                            String IdOrden = "";

                            Datos.activar.trabajos.TareaConfirmada(IdMensaje, Mensaje);

                            IdOrden = Datos.activar.trabajos.DarIdOrden(IdMensaje);

                            //Actualizamos el estado de la instrucción
                            if (Datos.activar.trabajos.TodoConfirmado(IdOrden)) {

                                ContentValues Registro = new ContentValues();
                                Registro.put("EstadoInstruccion", 3);
                                // The order id is escaped as an SQL string literal before it is
                                // placed in the WHERE text.
                                Datos.activar.cnn.Actualizar("bridebex_orden_de_trabajo", Registro, "Id=" + DatabaseUtils.sqlEscapeString(IdOrden));

                            } else {

                                ContentValues Registro = new ContentValues();
                                Registro.put("EstadoInstruccion", 2);
                                Datos.activar.cnn.Actualizar("bridebex_orden_de_trabajo", Registro, "Id=" + DatabaseUtils.sqlEscapeString(IdOrden));

                            }

                            if (Datos.Ventana.equalsIgnoreCase("Trabajos")) {
                                TrabajosFragment.CargarTrabajos("");
                            }

                            break;

                        case "TrabajoEntregado":

                            // The delivery date comes from the message text and the order moves to
                            // state 1.
                            ContentValues Registro = new ContentValues();

                            Registro.put("FechaEntrega", Mensaje);
                            Registro.put("EstadoInstruccion", 1);

                            Datos.activar.cnn.Actualizar("bridebex_orden_de_trabajo",Registro,"Id=" + DatabaseUtils.sqlEscapeString(IdMensaje));

                            if (Datos.Ventana.equalsIgnoreCase("Trabajos")) {
                                TrabajosFragment.CargarTrabajos("");
                            }

                            break;

                        case "PING":

                            // Answers a ping by reporting this user's last connection to the
                            // server on a background thread; failures are only printed.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ConexionServicio conexion = new ConexionServicio();
                                        ArrayList<DatosItems> Datos1 = new ArrayList<DatosItems>();
                                        DatosItems Items = new DatosItems();
                                        String Resultado = "";
                                        Items = new DatosItems();
                                        Items.Valor = "arg1:" + Datos.activar.CodigoCliente;
                                        Datos1.add(Items);
                                        Items = new DatosItems();
                                        Items.Valor = "arg2:" + Datos.activar.Usuario;
                                        Datos1.add(Items);
                                        Resultado = conexion.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "ActualizaUltimaConexion", Datos1, "No");

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).start();

                            break;

                        case "BorrarInstruccion":

                            /**
                             OPCIÓN               MENSAJE
                             ******               *******
                             Borra Todas          Todas
                             Borra Por Id Orden   IdOrden
                             Borra N días         UltimosNDias
                             Borra Hasta Fecha    HastaHoy
                             */

                            switch (Mensaje) {

                                case "Todas":

                                    // Tasks are deleted before the orders they belong to, and the
                                    // jobs screen is reloaded whatever Ventana holds.
                                    Datos.activar.cnn.Eliminar("bridebex_tarea", "");
                                    Datos.activar.cnn.Eliminar("bridebex_orden_de_trabajo", "");

                                    TrabajosFragment.CargarTrabajos("");
                                    break;

                                case "IdOrden":
                                    // Removes one order and its tasks, matched by the escaped id
                                    // from mi_id.
                                    Datos.activar.cnn.Eliminar("bridebex_orden_de_trabajo", "Id =" + DatabaseUtils.sqlEscapeString(IdMensaje));
                                    Datos.activar.cnn.Eliminar("bridebex_tarea", "IdOrden =" + DatabaseUtils.sqlEscapeString(IdMensaje));

                                    TrabajosFragment.CargarTrabajos("");
                                    break;

                                case "UltimosNDias":

                                    // mi_id must parse as an int; otherwise the parse throws and
                                    // the outer catch prints it. With a value of 7, orders sent
                                    // before the moment seven days ago are removed.
                                    String FechaLimite = FechaRestarDias(Integer.parseInt(IdMensaje));

                                    // FechaEnvio is compared as text, so the cutoff orders
                                    // correctly only when stored dates use the same year/month/day
                                    // layout that FechaRestarDias produces.
                                    Cursor Lista = Datos.activar.cnn.Consultar("Select * from bridebex_orden_de_trabajo WHERE FechaEnvio < '" + FechaLimite + "'");
                                    if (Lista.moveToFirst()) {

                                        do {
                                            // Each matching order is deleted together with its
                                            // tasks, tasks first.
                                            int Id = Lista.getInt(Lista.getColumnIndex("Id"));

                                            Datos.activar.cnn.Eliminar("bridebex_tarea", "IdOrden = '" + Id + "'");
                                            Datos.activar.cnn.Eliminar("bridebex_orden_de_trabajo", "Id = '" + Id + "'");
                                        } while (Lista.moveToNext());
                                    }

                                    // Closed after the loop, including when no row matched.
                                    Lista.close();

                                    TrabajosFragment.CargarTrabajos("");
                                    break;

                                case "HastaHoy":
                                    // Here mi_id is itself the cutoff, escaped and compared as
                                    // text against FechaEnvio.
                                    Cursor Lista2 = Datos.activar.cnn.Consultar("Select * from bridebex_orden_de_trabajo WHERE FechaEnvio < " + DatabaseUtils.sqlEscapeString(IdMensaje));
                                    if (Lista2.moveToFirst()) {

                                        do {
                                            int Id = Lista2.getInt(Lista2.getColumnIndex("Id"));

                                            Datos.activar.cnn.Eliminar("bridebex_tarea", "IdOrden = '" + Id + "'");
                                            Datos.activar.cnn.Eliminar("bridebex_orden_de_trabajo", "Id = '" + Id + "'");
                                        } while (Lista2.moveToNext());
                                    }

                                    Lista2.close();

                                    TrabajosFragment.CargarTrabajos("");
                                    break;

                            }

                            break;
                    }

                    // Runs after every handled type, so queued sends such as a failed
                    // TrabajoRecoger get retried with each incoming push; a failure here is only
                    // printed.
                    try {
                        if (Datos.activar.envios.EnviosDar().size() != 0) {
                            Datos.activar.envios.Enviar();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    public String FechaRestarDias(int dias){

        String Resultado="";

        Calendar ahora = Calendar.getInstance();
        // Formats as day-first first, then the next steps split and reorder the date part and keep
        // the time part as it is.
        SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        ahora.add(Calendar.DATE,-dias);
        String fecha=formateador.format(ahora.getTime());

        String[] Valores = fecha.split(" ");

        String Hora  = Valores[1];

        Valores = Valores[0].split("/");

        String mYear = Valores[2];
        String mMonth = Valores[1];
        String mDay = Valores[0];

        // The day-first date D/M/Y with time h becomes Y/M/D h, keeping the zero padding from the
        // format.
        Resultado = mYear + "/" + mMonth + "/" + mDay+" "+Hora;

        return Resultado;
    }

    /**
     * Set in the photo branch before the download thread starts, and read by that thread.
     */
    String nombrefoto;
    /**
     * Written by the download thread and read after join in the photo branch.
     */
    Boolean result;

    //Método para mostrar la notificación
    private void mostrarNotification(String Mensaje) {

        // Chat notification, titled with the sender's name and showing the decrypted text.
        android.app.NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = null;

        // Datos.Modo must be "AM Route" or "GF Route"; the two differ only in icon, and any other
        // value leaves mBuilder null so the calls below throw.
        if (Datos.Modo.equalsIgnoreCase("AM Route")) {

            mBuilder = new NotificationCompat.Builder(this)
                    .setShowWhen(true)
                    .setSmallIcon(R.drawable.icono_eolo1)
                    .setContentTitle(Usuario)
                    .setTicker(Mensaje)
                    .setContentText(Mensaje);
        }

        if (Datos.Modo.equalsIgnoreCase("GF Route")) {

            mBuilder = new NotificationCompat.Builder(this)
                    .setShowWhen(true)
                    .setSmallIcon(R.drawable.iconofuentes)
                    .setContentTitle(Usuario)
                    .setTicker(Mensaje)
                    .setContentText(Mensaje);
        }

        // Building the style with mBuilder attaches it to that builder, so the expanded view shows
        // the full text.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(mBuilder);
        bigTextStyle.setBigContentTitle(Usuario);
        bigTextStyle.bigText(Mensaje);

        // Tells MenuActivity what to open when it handles the tap; the same value also travels in
        // the intent extras.
        Datos.Accion = "Mensaje";

        Intent intent = new Intent(GCMIntentService.this, MenuActivity.class);
        intent.putExtra("TipoAccion", "Mensaje");
        intent.putExtra("Usuario", Datos.usrnotif);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with request code
        // 1, so a tap opens the latest sender.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIF_ALERTA_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mBuilder.setVibrate(pattern);
        mBuilder.setLights(Color.YELLOW, 1, 0);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntent);

        // Id 1 is shared by all chat notifications, so the newest one replaces the previous one.
        notificationManager.notify(NOTIF_ALERTA_ID, mBuilder.build());
    }

    //Método para mostrar la notificación de orden de trabajo
    public void mostrarNotificationOrden(String Mensaje) {

        // Same layout as the chat notification, but its tap opens work orders, and it has its own
        // id, so it can show alongside a chat notification.
        android.app.NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = null;

        if (Datos.Modo.equalsIgnoreCase("AM Route")) {

            mBuilder = new NotificationCompat.Builder(this)
                    .setShowWhen(true)
                    .setSmallIcon(R.drawable.icono_eolo1)
                    .setContentTitle(Usuario)
                    .setTicker(Mensaje)
                    .setContentText(Mensaje);
        }

        if (Datos.Modo.equalsIgnoreCase("GF Route")) {

            mBuilder = new NotificationCompat.Builder(this)
                    .setShowWhen(true)
                    .setSmallIcon(R.drawable.iconofuentes)
                    .setContentTitle(Usuario)
                    .setTicker(Mensaje)
                    .setContentText(Mensaje);
        }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(mBuilder);
        bigTextStyle.setBigContentTitle(Usuario);
        bigTextStyle.bigText(Mensaje);

        Datos.Accion = "OrdenDeTrabajo";

        Intent intent = new Intent(GCMIntentService.this, MenuActivity.class);
        intent.putExtra("TipoAccion", "OrdenDeTrabajo");
        intent.putExtra("Usuario", Datos.usrnotif);
        // Request code 0 keeps this PendingIntent apart from the chat one, which uses 1.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mBuilder.setVibrate(pattern);
        mBuilder.setLights(Color.YELLOW, 1, 0);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(pendingIntent);

        // Id 2 means each new work-order notification replaces the previous work-order one.
        notificationManager.notify(2, mBuilder.build());
    }

    /**
     * Fetches sourceFileName from the server into destPathFile and returns true only when connect,
     * download and disconnect all finish without throwing; errors are printed and return false.
     */
    public static boolean downloadFileByFTP(String destPathFile, String sourceFileName) {
        boolean isFileTransferSuccess = false;

        try {
            Ftp Ftp = new Ftp();

            Ftp.conectar();

            Ftp.downloadFile(sourceFileName,destPathFile);

            Ftp.desconectar();

            // Reached only when no earlier step threw, so true means the whole transfer completed.
            isFileTransferSuccess = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFileTransferSuccess;
    }

}
