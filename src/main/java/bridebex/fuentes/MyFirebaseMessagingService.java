/*
 * Handles Firebase Cloud Messaging data messages for the app. It reads a fixed set of data fields
 * into a Bundle, then into instance fields and static Datos fields. It then branches on the
 * "mi_tipo" value to update the local SQLite tables, reload whichever screen Datos.Ventana names,
 * play a short sound, post a system notification, or call the SOAP service through
 * ConexionServicio on worker threads. Datos.activar holds the shared database, user and service
 * settings, and is built here on demand when it is still null. After a typed message is handled,
 * any queued sends in Datos.activar.envios are flushed. A new registration token is only kept in
 * Datos.tokenNotificacion.
 */
package bridebex.fuentes;

import bridebex.amedidadatos.ConexionServicio;
import bridebex.amedidadatos.DatosItems;
import bridebex.amedidadatos.DatosSQLite;
import bridebex.amroute.ConversacionFragment;
import bridebex.amroute.MensajesFragment;
import bridebex.amroute.MenuActivity;
import bridebex.amroute.Modelo.ActivarBL;
import bridebex.amroute.Modelo.Datos;
import bridebex.amroute.Modelo.NotificacionItem;
import bridebex.amroute.TrabajosFragment;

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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cylalix.Ftp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MyFirebaseMessagingService extends FirebaseMessagingService{
    /**
     * Obtained in onCreate from this service's own context, so it is set before any message
     * arrives.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Usuario, Mensaje, Tipo, IdMensaje and Para hold the fields of the message being handled. The
     * worker threads and both notification builders read them when they run, not when they are
     * created.
     */
    String Usuario="";
    String Mensaje="";
    String Tipo="";
    String IdMensaje="";
    String Para="";
    /**
     * Used both as the request code of the message PendingIntent and as the notification id, so
     * each new message alert replaces the previous one. Order alerts use request code 0 and id 2
     * instead.
     */
    private static final int NOTIF_ALERTA_ID = 1;
    /**
     * Vibration timings in milliseconds in the setVibrate layout: wait 1000, vibrate 500, then
     * pause 1000.
     */
    long[] pattern = {1000,500,1000};
    /**
     * Each message text is appended here and nothing in this class removes entries, so the list
     * lasts as long as the service instance.
     */
    ArrayList<String> Mensajes = new ArrayList<String>();
    public SoundPool sp;
    public int flujodemusica = 0;
    public static String user;
    /**
     * File name taken from a "Foto" message path. It is written before the download thread starts
     * and read by that thread.
     */
    String nombrefoto;
    /**
     * Download outcome written by the download thread and read only after tt2.join() returns, so
     * the value seen belongs to this message's download.
     */
    Boolean result;


    /**
     * Runs when the service is created, before onMessageReceived is delivered, so broadcaster is
     * available to every message.
     */
    @Override
    public void onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    //region Creación de notificación
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every key is put even when the incoming map lacks it, in which case the value is null.
        // Note that the "mi_para" entry is stored under the key "para".
        Bundle data = new Bundle();
        data.putString("mi_tipo", remoteMessage.getData().get("mi_tipo"));
        data.putString("mi_texto", remoteMessage.getData().get("mi_texto"));
        data.putString("mi_mensaje",remoteMessage.getData().get("mi_mensaje"));
        data.putString("mi_id",remoteMessage.getData().get("mi_id"));
        data.putString("para",remoteMessage.getData().get("mi_para"));
        data.putString("id_notificacion",remoteMessage.getData().get("id_notificacion"));
        if (!data.isEmpty()) {
            try{
                // When no earlier code in this process has set Datos.activar, it is built here. A
                // DatosSQLite helper named "Bridebex", version 6, is attached and initialised,
                // then activated, all before any field of Datos.activar is read below.
                if(Datos.activar==null ){
                    Datos.activar = new ActivarBL();
                    Datos.activar.cnn = new DatosSQLite(MyFirebaseMessagingService.this,"Bridebex",6);
                    Datos.activar.cnn.IniciarBaseDatos();
                    Datos.activar.Activar();
                }
                Tipo=data.getString("mi_tipo");
                Usuario = data.getString("mi_texto");
                // Copied into the statics so the notification PendingIntent can pass the sender as
                // its "Usuario" extra.
                Datos.usrnotif=Usuario;
                Datos.TipoNotificacion = Tipo;
                // The timestamp is captured once here and reused for the received-message and
                // photo rows. Only the "MensajeEnviado" case asks FechaToString for a fresh one.
                String Fecha = Datos.activar.FechaToString();
                Mensaje = data.getString("mi_mensaje");
                IdMensaje = data.getString("mi_id");
                Para=data.getString("para");
                Mensajes.add(Mensaje);
                NotificacionItem tmp = new NotificacionItem();
                // De is filled from the "para" value, not from the sender in Usuario.
                tmp.De = Para;
                tmp.Fecha = Fecha;
                tmp.IdNotificacion = "";
                // Any failure while reading id_notificacion leaves IdNotificacion as an empty
                // string, so the message goes on to the typed dispatch below.
                try{if(data.containsKey("id_notificacion")){tmp.IdNotificacion = data.getString("id_notificacion");}
                }catch(Exception ex){tmp.IdNotificacion = "";}
                tmp.Mensaje = Mensaje;
                tmp.Parametros = IdMensaje;
                tmp.Tipo = Tipo;

                // A message carrying a non-empty id_notificacion is only stored through
                // notificacion.Añadir. The early return skips the switch on Tipo and also the
                // pending-send flush at the end.
                if(tmp.IdNotificacion!=null&&!tmp.IdNotificacion.equals("")){
                    Datos.activar.notificacion.Añadir(tmp);
                    return;}

                // Switching on a null Tipo throws NullPointerException, which the outer catch
                // prints. A Tipo that matches no case only reaches the pending-send flush.
                switch (Tipo){
                    // Records that this user sent a message to Usuario, stamped with a fresh date,
                    // then reloads only the fragment that Datos.Ventana names.
                    case "MensajeEnviado":

                        ContentValues values2 = new ContentValues();
                        values2.put("IdUsuario",Datos.activar.Usuario);
                        values2.put("CodigoCliente",Datos.activar.CodigoCliente);
                        values2.put("Usuario",Usuario);
                        values2.put("FechaEnvio",Datos.activar.FechaToString());
                        values2.put("Mensaje",Mensaje);
                        values2.put("IdMensaje",IdMensaje);
                        Datos.activar.cnn.Insertar("bridebex_mensajes_enviados",values2);
                        // Datos.Ventana is compared case-insensitively. Any screen other than
                        // these two gets no reload.
                        if(Datos.Ventana.equalsIgnoreCase("Mensajes")){
                            MensajesFragment.CargarListaConversaciones("");
                        }
                        if(Datos.Ventana.equalsIgnoreCase("Conversacion")){
                            ConversacionFragment.CargarListaMensajes();
                        }
                        break;
                    case "MensajeRecibido":
                        // Marks the message identified by IdMensaje as received.
                        Datos.activar.mensaje.ActualizaRecibido(IdMensaje);
                        if(Datos.Ventana.equalsIgnoreCase("Mensajes")){
                            MensajesFragment.CargarListaConversaciones("");
                        }
                        if(Datos.Ventana.equalsIgnoreCase("Conversacion")){
                            ConversacionFragment.CargarListaMensajes();
                        }
                        break;
                    case "MensajeLeido":
                        // Here the read mark is keyed by the other party, Usuario, rather than by
                        // a message id.
                        Datos.activar.mensaje.ActualizaLeidoDestino(Usuario);
                        if(Datos.Ventana.equalsIgnoreCase("Mensajes")){
                            MensajesFragment.CargarListaConversaciones("");
                        }
                        if(Datos.Ventana.equalsIgnoreCase("Conversacion")){
                            ConversacionFragment.CargarListaMensajes();
                        }
                        break;
                    case "Mensaje":

                        // The player is created before branching because every path below either
                        // plays it on a thread that stops and frees it, or frees it directly
                        // without playing.
                        final MediaPlayer mp =MediaPlayer.create(this, R.raw.crystal);
                        // Acknowledges receipt to the server with ActualizaMensajeRecibido. Four
                        // prefixed arguments are sent: message id, sender, recipient and client
                        // code. The thread is started and never joined, so the local insert below
                        // does not wait for the call.
                        Thread trd = new Thread (new Runnable(){
                            @Override
                            public void run() {
                                ConexionServicio servicio = new ConexionServicio();
                                ArrayList<DatosItems> Parametros = new ArrayList<DatosItems>();
                                DatosItems item = new DatosItems();
                                item.Valor = "arg1:"+IdMensaje;
                                Parametros.add(item);
                                DatosItems item2 = new DatosItems();
                                item2.Valor = "arg2:"+Usuario;
                                Parametros.add(item2);
                                DatosItems item3 = new DatosItems();
                                item3.Valor = "arg3:"+Para;
                                Parametros.add(item3);
                                DatosItems item4 = new DatosItems();
                                item4.Valor = "arg4:"+Datos.activar.CodigoCliente;
                                Parametros.add(item4);
                                servicio.ConexionServicio1(Datos.activar.NAMESPACE,Datos.activar.URL,Datos.activar.SOAP_ACTION,"ActualizaMensajeRecibido",Parametros,"No");

                            }

                        });

                        trd.start();


                        ContentValues values = new ContentValues();
                        // The row belongs to the recipient taken from "mi_para" and is stored
                        // unread with Leido 0. The unread counts shown below are computed after
                        // this insert, so they include the new message.
                        values.put("IdUsuario",Para);
                        values.put("CodigoCliente",Datos.activar.CodigoCliente);
                        values.put("Usuario",Usuario);
                        values.put("FechaRecibido",Fecha);
                        values.put("Mensaje",Mensaje);
                        values.put("Leido",0);
                        Datos.activar.cnn.Insertar("bridebex_mensajes_recibidos",values);

                        // An empty Datos.Ventana means no tracked screen is showing. The badge is
                        // refreshed, a notification is posted unless the user's state is
                        // "Bloqueado", and the crystal sound plays.
                        if(Datos.Ventana.equalsIgnoreCase("")){
                            MenuActivity.MostrarNoLeidos(String.valueOf(Datos.activar.mensaje.RecuentoTotalNoLeidos()));
                            // The "Bloqueado" check suppresses only the notification. The sound
                            // thread below still starts.
                            if(!Datos.activar.EstadoUsuario().equalsIgnoreCase("Bloqueado")){mostrarNotification(Mensaje);}
                            Thread trd2 = new Thread (new Runnable(){
                                @Override
                                public void run()
                                {
                                    // Plays for about two seconds on its own thread, then stops
                                    // and frees the player.
                                    try {
                                        mp.start();
                                        Thread.sleep(2000);

                                        mp.stop();
                                        mp.release();


                                    }
                                    catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }


                                }

                            });
                            trd2.start();

                        }else{
                            // With the conversation list open, reloading it shows the new message.
                            // No sound or notification is made, and the unused player is freed.
                            if(Datos.Ventana.equalsIgnoreCase("Mensajes")){
                                MensajesFragment.CargarListaConversaciones("");
                                mp.release();

                            }else{
                                if(Datos.Ventana.equalsIgnoreCase("Conversacion")){
                                    // The open conversation belongs to a different sender, so the
                                    // message is announced the same way as when no screen is
                                    // showing.
                                    if(!Usuario.equalsIgnoreCase(ConversacionFragment.Usuario)){
                                        MenuActivity.MostrarNoLeidos(String.valueOf(Datos.activar.mensaje.RecuentoTotalNoLeidos()));
                                        if(!Datos.activar.EstadoUsuario().equalsIgnoreCase("Bloqueado")){mostrarNotification(Mensaje);}
                                        Thread trd2 = new Thread (new Runnable(){
                                            @Override
                                            public void run()
                                            {
                                                try {
                                                    mp.start();
                                                    Thread.sleep(2000);

                                                    mp.stop();
                                                    mp.release();


                                                }
                                                catch (InterruptedException e1) {
                                                    e1.printStackTrace();
                                                }


                                            }

                                        });
                                        trd2.start();
                                    }else{
                                        // The open conversation is with this sender. The message
                                        // is marked read straight away, the list reloads, and the
                                        // unused crystal player is freed in favour of the shorter
                                        // "ticket" sound.
                                        Datos.activar.mensaje.MarcarLeidos(Usuario);
                                        ConversacionFragment.CargarListaMensajes();
                                        mp.release();

                                        final MediaPlayer mp3 = MediaPlayer.create(this, R.raw.ticket);
                                        Thread trd2 = new Thread (new Runnable(){
                                            @Override
                                            public void run()
                                            {

                                                mp3.start();
                                                try {Thread.sleep(2000);} catch (InterruptedException e1) {e1.printStackTrace();}

                                                mp3.stop();
                                                mp3.release();




                                            }

                                        });
                                        trd2.start();
                                    }
                                }else{
                                    // Any other named screen gets the badge refresh, the gated
                                    // notification and the crystal sound.
                                    MenuActivity.MostrarNoLeidos(String.valueOf(Datos.activar.mensaje.RecuentoTotalNoLeidos()));
                                    if(!Datos.activar.EstadoUsuario().equalsIgnoreCase("Bloqueado")){mostrarNotification(Mensaje);}
                                    Thread trd0 = new Thread (new Runnable(){
                                        @Override
                                        public void run()
                                        {
                                            try {
                                                mp.start();
                                                Thread.sleep(2000);

                                                mp.stop();
                                                mp.release();


                                            }
                                            catch (InterruptedException e1) {
                                                e1.printStackTrace();
                                            }


                                        }

                                    });
                                    trd0.start();

                                }

                            }
                        }
                        break;
                    case "Foto":

                        // Created before the branches, but played only on the path where neither
                        // list nor conversation is open.
                        final MediaPlayer mp3 = MediaPlayer.create(this, R.raw.crystal);

                        // Acknowledges receipt with only the message id as arg1. It runs without
                        // being joined, so it is sent even if splitting the path below throws.
                        Thread ttt = new Thread (new Runnable(){
                            @Override
                            public void run() {
                                ConexionServicio servicio = new ConexionServicio();
                                ArrayList<DatosItems> Parametros = new ArrayList<DatosItems>();
                                DatosItems item = new DatosItems();
                                item.Valor = "arg1:"+IdMensaje;
                                Parametros.add(item);
                                servicio.ConexionServicio1(Datos.activar.NAMESPACE,Datos.activar.URL,Datos.activar.SOAP_ACTION,"ActualizaMensajeRecibido",Parametros,"No");

                            }

                        });

                        ttt.start();

                        // The file name is the fourth "/"-separated segment. For example,
                        // "/fotos/cliente/img7.jpg" splits into "", "fotos", "cliente",
                        // "img7.jpg", giving "img7.jpg". A path with fewer segments throws
                        // ArrayIndexOutOfBoundsException, and the outer catch then skips the row
                        // insert.
                        String[] parts = Mensaje.split("/");
                        nombrefoto = parts[3];


                        // Downloads the remote file of that name to AMRoute/MisFotos under the
                        // external storage directory, and records success or failure in result.
                        Thread tt2 = new Thread (new Runnable(){
                            @Override
                            public void run() {
                                result = downloadFileByFTP(Environment.getExternalStorageDirectory().toString()+"/AMRoute/MisFotos/"+ nombrefoto, nombrefoto);

                            }

                        });
                        tt2.start();

                        // Espera a que acabe la descarga antes de registrar la foto
                        tt2.join();

                        ContentValues values3 = new ContentValues();
                        values3.put("IdUsuario",Datos.activar.Usuario);
                        values3.put("CodigoCliente",Datos.activar.CodigoCliente);
                        values3.put("Usuario",Usuario);
                        values3.put("FechaRecibido",Fecha);
                        values3.put("Leido",0);

                        // On success the row points at the local file with Descargado 1. On
                        // failure it keeps the path from the message with Descargado 0.
                        if(result){
                            values3.put("Descargado",1);
                            values3.put("NombreArchivo",Environment.getExternalStorageDirectory().toString()+"/AMRoute/MisFotos/"+ nombrefoto);
                        }else{
                            values3.put("Descargado",0);
                            values3.put("NombreArchivo",Mensaje);
                        }

                        Datos.activar.cnn.Insertar("bridebex_fotos_recibidas",values3);

                        // The conversation list only reloads. No sound or notification is made.
                        if(Datos.Ventana.equalsIgnoreCase("Mensajes")){
                            MensajesFragment.CargarListaConversaciones("");


                        }else if(Datos.Ventana.equalsIgnoreCase("Conversacion")){

                            // The conversation view reloads before the sender's messages are
                            // marked read, then the "ticket" sound plays for about two seconds.
                            ConversacionFragment.CargarListaMensajes();
                            Datos.activar.mensaje.MarcarLeidos(Usuario);
                            final MediaPlayer mp4 = MediaPlayer.create(this, R.raw.ticket);
                            Thread trd4 = new Thread (new Runnable(){
                                @Override
                                public void run()
                                {

                                    mp4.start();
                                    try {Thread.sleep(2000);} catch (InterruptedException e1) {e1.printStackTrace();}

                                    mp4.stop();

                                }

                            });
                            trd4.start();
                        }else{
                            // On any other screen the badge is refreshed and the notification is
                            // posted without the EstadoUsuario check used for text messages. The
                            // crystal sound then plays.
                            MenuActivity.MostrarNoLeidos(String.valueOf(Datos.activar.mensaje.RecuentoTotalNoLeidos()));
                            mostrarNotification(Mensaje);
                            Thread trd5 = new Thread (new Runnable(){
                                @Override
                                public void run()
                                {
                                    try {
                                        mp3.start();
                                        Thread.sleep(2000);

                                        mp3.stop();


                                    }
                                    catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }


                                }

                            });
                            trd5.start();
                        }

                        break;
                    case "OrdenDeTrabajo":
                        // The id is copied into a final local so the thread works on this
                        // message's id even if a later message reassigns IdMensaje before the
                        // thread runs.
                        final String IdTrabajo = IdMensaje;
                        Thread tt3 = new Thread (new Runnable(){
                            @Override
                            public void run() {
                                try {


                                    ConexionServicio servicio = new ConexionServicio();
                                    ArrayList<DatosItems> Parametros = new ArrayList<DatosItems>();
                                    DatosItems item = new DatosItems();
                                    item.Valor = "arg1:"+IdTrabajo;
                                    Parametros.add(item);
                                    DatosItems item2 = new DatosItems();
                                    item2.Valor = "arg2:"+Datos.activar.Usuario;
                                    Parametros.add(item2);
                                    DatosItems item3 = new DatosItems();
                                    item3.Valor = "arg3:"+Datos.activar.CodigoCliente;
                                    Parametros.add(item3);

                                    String Respuesta="";
                                    // Operator type "T", compared case-insensitively, fetches the
                                    // job with TrabajoDar. Any other type uses
                                    // TrabajoDarComercial. The same three arguments are sent
                                    // either way.
                                    if(Datos.activar.TipoDeOperario.equalsIgnoreCase("T")){

                                         Respuesta = servicio.ConexionServicio1(Datos.activar.NAMESPACE,Datos.activar.URL,Datos.activar.SOAP_ACTION,"TrabajoDar",Parametros,"No");
                                    }else{
                                         Respuesta = servicio.ConexionServicio1(Datos.activar.NAMESPACE,Datos.activar.URL,Datos.activar.SOAP_ACTION,"TrabajoDarComercial",Parametros,"No");
                                    }


                                    // The response is checked only after a fixed 4000 ms pause on
                                    // this worker thread.
                                    Thread.sleep(4000);



                                    // A response equal to "error", ignoring case, queues the
                                    // parameters in envios under "TrabajoRecoger" for a later
                                    // send. Otherwise the response is stored by the saver chosen
                                    // by Datos.Modo.
                                    if(Respuesta.equalsIgnoreCase("error")){Datos.activar.envios.Guardar("TrabajoRecoger",Parametros);}else{
                                        if(Datos.Modo.equalsIgnoreCase("GF Route")){
                                            Datos.activar.trabajos.GuardarTrabajo(Respuesta,"TrabajoDar");
                                        }else{
                                            Datos.activar.trabajos.GuardarTrabajoBridebex(Respuesta,"TrabajoDar");
                                        }

                                        // The document number is looked up after the job has been
                                        // saved, so the lookup finds the row that was just stored.
                                        mostrarNotificationOrden("Recibida instrucción con NºDocumento: " + Datos.activar.trabajos.ConsultaNumeroDocumento(IdTrabajo));
                                        if(Datos.Ventana.equalsIgnoreCase("Trabajos")){
                                            TrabajosFragment.CargarTrabajos("");
                                        }

                                        // Only in the "GF Route" mode with operator type "T" is
                                        // delivery confirmed back with TrabajoEntregado. It uses a
                                        // fresh list that holds the same three values.
                                        if(Datos.Modo.equalsIgnoreCase("GF Route")){
                                            if(Datos.activar.TipoDeOperario.equalsIgnoreCase("T")){
                                                ArrayList<DatosItems> Parametro = new ArrayList<DatosItems>();
                                                DatosItems item4 = new DatosItems();
                                                item4.Valor = "arg1:"+IdTrabajo;
                                                Parametro.add(item4);
                                                DatosItems item5 = new DatosItems();
                                                item5.Valor = "arg2:"+Datos.activar.Usuario;
                                                Parametro.add(item5);
                                                DatosItems item6 = new DatosItems();
                                                item6.Valor = "arg3:"+Datos.activar.CodigoCliente;
                                                Parametro.add(item6);
                                                servicio.ConexionServicio1(Datos.activar.NAMESPACE,Datos.activar.URL,Datos.activar.SOAP_ACTION,"TrabajoEntregado",Parametro,"No");
                                            }
                                        }
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }


                            }

                        });
                        tt3.start();
                        break;
                    case "PING":
                        // Reports the client code and user to ActualizaUltimaConexion. Any failure
                        // is caught and printed inside the thread.
                        Thread tt4 = new Thread (new Runnable(){
                            @Override
                            public void run() {
                                try {
                                    ConexionServicio servicio = new ConexionServicio();
                                    ArrayList<DatosItems> Parametros = new ArrayList<DatosItems>();
                                    DatosItems item = new DatosItems();
                                    item.Valor ="arg1:"+Datos.activar.CodigoCliente;
                                    Parametros.add(item);
                                    DatosItems item2 = new DatosItems();
                                    item2.Valor ="arg2:"+Datos.activar.Usuario;
                                    Parametros.add(item2);
                                    servicio.ConexionServicio1(Datos.activar.NAMESPACE,Datos.activar.URL,Datos.activar.SOAP_ACTION,"ActualizaUltimaConexion",Parametros,"No");
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }

                        });

                        tt4.start();
                        break;
                    case "BorrarInstruccion":
                        // Mensaje selects the deletion scope and IdMensaje carries its argument. A
                        // scope not listed here deletes nothing.
                        switch (Mensaje){
                            case "IdOrden":
                                // sqlEscapeString wraps the id in quotes and escapes it. The order
                                // row and the tasks that point to it are deleted.
                                Datos.activar.cnn.Eliminar("bridebex_orden_de_trabajo","Id ="+DatabaseUtils.sqlEscapeString(IdMensaje));
                                Datos.activar.cnn.Eliminar("bridebex_tarea","IdOrden ="+DatabaseUtils.sqlEscapeString(IdMensaje));
                                TrabajosFragment.CargarTrabajos("");
                                break;
                            case "UltimosNDias":
                                String fecha;
                                // IdMensaje must be an integer day count. A non-numeric value
                                // throws NumberFormatException, which the outer catch prints, and
                                // nothing is deleted.
                                fecha = FechaRestarDias(Integer.parseInt(IdMensaje));
                                // The cutoff is in year/month/day form, so the text comparison
                                // with FechaEnvio orders by time only when FechaEnvio is stored in
                                // that same zero-padded form.
                                Cursor cpp = Datos.activar.cnn.Consultar("Select * from bridebex_orden_de_trabajo WHERE FechaEnvio < '"+fecha+"'");
                                if (cpp.moveToFirst()) {
                                    do {
                                        int Id = cpp.getInt(cpp.getColumnIndex("Id"));
                                        // For each matching order its tasks are deleted first,
                                        // then the order itself, both keyed by the Id read from
                                        // the cursor.
                                        Datos.activar.cnn.Eliminar("bridebex_tarea","IdOrden = '"+Id+"'");
                                        Datos.activar.cnn.Eliminar("bridebex_orden_de_trabajo","Id = '"+Id+"'");
                                    } while (cpp.moveToNext());
                                }
                                cpp.close();

                                TrabajosFragment.CargarTrabajos("");
                                break;
                            case "HastaHoy":
                                // Here the cutoff date comes ready-made in IdMensaje and is
                                // escaped and quoted before it is compared.
                                Cursor c3 = Datos.activar.cnn.Consultar("Select * from bridebex_orden_de_trabajo WHERE FechaEnvio < "+DatabaseUtils.sqlEscapeString(IdMensaje));
                                if (c3.moveToFirst()) {
                                    do {
                                        int Id = c3.getInt(c3.getColumnIndex("Id"));
                                        Datos.activar.cnn.Eliminar("bridebex_tarea","IdOrden = '"+Id+"'");
                                        Datos.activar.cnn.Eliminar("bridebex_orden_de_trabajo","Id = '"+Id+"'");
                                    } while (c3.moveToNext());
                                }
                                c3.close();
                                TrabajosFragment.CargarTrabajos("");
                                break;
                            case "Todas":
                                // Both tables receive an empty condition, with tasks handled
                                // before orders, and the jobs list is then reloaded.
                                Datos.activar.cnn.Eliminar("bridebex_tarea","");
                                Datos.activar.cnn.Eliminar("bridebex_orden_de_trabajo","");
                                TrabajosFragment.CargarTrabajos("");
                                break;
                        }
                        break;
                    case "ComercialOrdenEnviada":
                            // Passes the order id to TrabajoComercialRecuperar. No screen is
                            // reloaded in this case.
                            Datos.activar.trabajos.TrabajoComercialRecuperar(IdMensaje);
                        break;
                        case "TareaConfirmada":
                            Datos.activar.trabajos.TareaConfirmada(IdMensaje,Mensaje);
                            String idOrden = Datos.activar.trabajos.DarIdOrden(IdMensaje);
                            if(Datos.activar.trabajos.TodoConfirmado(idOrden)){
                                ContentValues items = new ContentValues();
                                items.put("EstadoInstruccion",3);
                                Datos.activar.cnn.Actualizar("bridebex_orden_de_trabajo",items, "Id=" + DatabaseUtils.sqlEscapeString(idOrden));
                            }else{
                                ContentValues item = new ContentValues();
                                item.put("EstadoInstruccion",2);
                                Datos.activar.cnn.Actualizar("bridebex_orden_de_trabajo",item, "Id=" + DatabaseUtils.sqlEscapeString(idOrden));
                            }

                            if(Datos.Ventana.equalsIgnoreCase("Trabajos")){
                                TrabajosFragment.CargarTrabajos("");
                            }
                        break;
                    case "TrabajoEntregado":
                        // Mensaje carries the delivery date. The order is set to EstadoInstruccion
                        // 1, the value this class uses for delivered orders.
                        ContentValues items = new ContentValues();
                        items.put("FechaEntrega",Mensaje);
                        items.put("EstadoInstruccion", 1);

                        Datos.activar.cnn.Actualizar("bridebex_orden_de_trabajo",items, "Id=" + DatabaseUtils.sqlEscapeString(IdMensaje));

                        if(Datos.Ventana.equalsIgnoreCase("Trabajos")){
                            TrabajosFragment.CargarTrabajos("");
                        }
                        break;
                }
                try{
                    // Flushes queued sends after any handled type, including unknown ones. It does
                    // not run when an earlier step threw into the outer catch. A failure here is
                    // caught and printed on its own.
                    if(Datos.activar.envios.EnviosDar().size()!=0){Datos.activar.envios.Enviar();}

                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }


        }
    }
    //endregion
    public String FechaRestarDias(int dias){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dfFecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        cal.add(Calendar.DAY_OF_MONTH,-dias);
        String [] fechaHora = dfFecha.format(cal.getTime()).split(" ");
        String fecha = fechaHora[0];
        String hora = fechaHora[1];
        String [] partesFecha = fecha.split("/");
        return partesFecha[2]+"/"+partesFecha[1]+"/"+partesFecha[0]+" "+hora;
    }


    /**
     * Posts the alert for a new message. The two recognised Datos.Modo values build the same
     * notification and differ only in the small icon. The title is the sender in Usuario and the
     * text is the message.
     */
    private void mostrarNotification(String Mensaje) {
        NotificationManager  nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder b = null;

        if(Datos.Modo.equalsIgnoreCase("AM Route")){
            b =new NotificationCompat.Builder(this)
                    .setShowWhen(true)
                    .setSmallIcon(R.drawable.icono_eolo1)
                    .setContentTitle(Usuario)
                    .setTicker(Mensaje)
                    .setContentText(Mensaje);
        }

        if(Datos.Modo.equalsIgnoreCase("GF Route")){
            b =new NotificationCompat.Builder(this)
                    .setShowWhen(true)
                    .setSmallIcon(R.drawable.iconofuentes)
                    .setContentTitle(Usuario)
                    .setTicker(Mensaje)
                    .setContentText(Mensaje);
        }

        // Expanded view showing the whole message under the sender's name.
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(b);
        bigStyle.setBigContentTitle(Usuario);
        bigStyle.bigText(Mensaje);
        // The static Datos.Accion is set to the same action as the intent extra, so either can be
        // read by MenuActivity-side code.
        Datos.Accion = "Mensaje";
        Intent i = new  Intent(this, MenuActivity.class);
        i.putExtra("TipoAccion","Mensaje");
        i.putExtra("Usuario",Datos.usrnotif);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with this request
        // code, so tapping always opens with the latest sender. FLAG_IMMUTABLE stops other apps
        // from changing them.
        PendingIntent intencionPendiente = PendingIntent.getActivity(this, NOTIF_ALERTA_ID, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);



        b.setVibrate(pattern);
        //Luces
        b.setLights(Color.YELLOW,1,0);
        // The notification is dismissed when tapped.
        b.setAutoCancel(true);
        b.setContentIntent(intencionPendiente);
        nm.notify(NOTIF_ALERTA_ID, b.build());
    }

    /**
     * Same builder as mostrarNotification, but tapping opens MenuActivity with the
     * "OrdenDeTrabajo" action. It is called from the order worker thread, and its title is
     * whatever Usuario last held.
     */
    public void mostrarNotificationOrden(String Mensaje) {
        NotificationManager  nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder b = null;

        if(Datos.Modo.equalsIgnoreCase("AM Route")){
            b =new NotificationCompat.Builder(this)
                    .setShowWhen(true)
                    .setSmallIcon(R.drawable.icono_eolo1)
                    .setContentTitle(Usuario)
                    .setTicker(Mensaje)
                    .setContentText(Mensaje);
        }

        if(Datos.Modo.equalsIgnoreCase("GF Route")){
            b =new NotificationCompat.Builder(this)
                    .setShowWhen(true)
                    .setSmallIcon(R.drawable.iconofuentes)
                    .setContentTitle(Usuario)
                    .setTicker(Mensaje)
                    .setContentText(Mensaje);
        }

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(b);
        bigStyle.setBigContentTitle(Usuario);
        bigStyle.bigText(Mensaje);
        Datos.Accion = "OrdenDeTrabajo";
        Intent i = new  Intent(this, MenuActivity.class);
        i.putExtra("TipoAccion","OrdenDeTrabajo");
        i.putExtra("Usuario",Datos.usrnotif);


        // Request code 0 and notification id 2 keep order alerts separate from message alerts, so
        // neither replaces the other.
        PendingIntent intencionPendiente = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);



        b.setVibrate(pattern);
        //Luces
        b.setLights(Color.YELLOW,1,0);
        b.setAutoCancel(true);
        b.setContentIntent(intencionPendiente);
        nm.notify(2, b.build());
    }

    /**
     * Connects, fetches the remote file named nombrefoto into rutaDestino, and disconnects. It
     * returns true only when all three steps finish. Any exception is printed and gives false.
     */
    public static boolean downloadFileByFTP(String rutaDestino,String nombrefoto) {
        try {
            Ftp ftp = new Ftp();

            ftp.conectar();
            ftp.downloadFile(nombrefoto,rutaDestino);
            ftp.desconectar();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Called with each new registration token. The token is only kept in the static
     * Datos.tokenNotificacion, and this class sends it nowhere.
     */
    @Override
    public void onNewToken(String s) {
        Datos.tokenNotificacion = s;
    }
}
