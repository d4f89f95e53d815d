/*
 * Stores incoming notifications in the bridebex_notificacion table, confirms their delivery to the
 * web service and acts on stored rows by their Tipo. Añadir inserts a row with Confirmada 0, finds
 * its Id, starts a thread that reports delivery and sets Confirmada to 1 on success, then starts
 * another thread that walks every stored row. Rows whose Tipo is handled may be deleted or passed
 * to Datos.activar.trabajos; the rest stay for the next pass. All database access goes through the
 * shared Datos.activar.cnn.
 */
package bridebex.amroute.Modelo;

import bridebex.amroute.WebService.WebService;

import android.content.ContentValues;
import android.database.Cursor;

public class NotificacionBL {

    /**
     * The runnable's run() is called directly, so the insert, the Id lookup and the thread
     * start-ups happen on the caller's thread before true is returned, and any exception from them
     * reaches the catch below and yields false.
     */
    public boolean Añadir(final NotificacionItem pItem) {
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ContentValues nuevoRegistro = new ContentValues();
                    nuevoRegistro.put("Fecha",pItem.Fecha);
                    nuevoRegistro.put("IdNotificacion",pItem.IdNotificacion);
                    nuevoRegistro.put("Tipo", pItem.Tipo);
                    nuevoRegistro.put("De", pItem.De);
                    nuevoRegistro.put("Mensaje", pItem.Mensaje);
                    nuevoRegistro.put("Parametros", pItem.Parametros);
                    nuevoRegistro.put("Confirmada", 0);

                    boolean todoOk = Datos.activar.cnn.Insertar("bridebex_notificacion",nuevoRegistro);

                    // Comillas escapadas para que el identificador no altere la consulta
                    String idNotificacion = String.valueOf(pItem.IdNotificacion).replace("'", "''");
                    // MAX(Id) picks the newest row with this IdNotificacion: if rows 4 and 9 share
                    // it, 9 is used, so a repeated notification confirms its latest copy.
                    int Id = Integer.valueOf(Datos.activar.cnn.DarFila("SELECT MAX(Id) Id from bridebex_notificacion WHERE IdNotificacion='" + idNotificacion + "'").get("Id").toString());

                    NotificacionEntregada(Id, pItem.IdNotificacion);

                    Datos.activar.notificacion.ProcesarNotificaciones();
                }
            };
            runnable.run();

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public boolean BorrarNotificacion(int pId) {
        try {
            Datos.activar.cnn.BaseDatos.execSQL("DELETE FROM bridebex_notificacion where Id=" + String.valueOf(pId));
            return true;
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * Runs on its own thread and returns at once; Confirmada is set only when the web service's
     * Resultado equals 1, and any failure leaves the row unconfirmed without logging.
     */
    public void NotificacionEntregada(final int pId, final String psIdNotificacion) {
        Thread hilo = new Thread (new Runnable() {
            @Override
            public void run() {
                try {
                    WebService webservice;
                    webservice = new WebService();
                    if (webservice.Ejecutar("Mensajeria","NotificacionEntregada", psIdNotificacion).Resultado == 1) {
                        Datos.activar.cnn.BaseDatos.execSQL("UPDATE bridebex_notificacion SET Confirmada=1 WHERE Id=" + String.valueOf(pId));
                    }
                } catch (Exception ex) {
                    //Se ignora
                }
            }
        });
        hilo.start();
    }


    public void ProcesarNotificaciones() {

        Thread hilo = new Thread (new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    // Ascending Id makes older notifications act first.
                    cursor = Datos.activar.cnn.Consultar("SELECT * FROM bridebex_notificacion order by Id ASC");

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                NotificacionItem item = new NotificacionItem();
                                item.Id = cursor.getInt(cursor.getColumnIndex("Id"));
                                item.IdNotificacion = cursor.getString(cursor.getColumnIndex("IdNotificacion"));
                                item.Tipo = cursor.getString(cursor.getColumnIndex("Tipo"));
                                item.Parametros = cursor.getString(cursor.getColumnIndex("Parametros"));
                                item.Mensaje = cursor.getString(cursor.getColumnIndex("Mensaje"));
                                item.Fecha = cursor.getString(cursor.getColumnIndex("Fecha"));
                                item.De = cursor.getString(cursor.getColumnIndex("De"));

                                switch (item.Tipo) {
                                    case "BorrarColaEnvios":
                                        // The notification is removed only after the send queue is
                                        // cleared, so a failed clear leaves it to be tried again
                                        // on the next pass.
                                        if (Datos.activar.envios.BorrarCola())
                                            BorrarNotificacion(item.Id);
                                        break;
                                    case "BorrarColaNotificaciones":
                                        // Deletes every stored notification, this one included.
                                        Datos.activar.cnn.BaseDatos.execSQL("DELETE FROM bridebex_notificacion");
                                        break;
                                    case "OrdenDeTrabajo":
                                        // The row is not deleted here; its Id is passed along with
                                        // Parametros to TrabajoConductorRecuperar.
                                        Datos.activar.trabajos.TrabajoConductorRecuperar(item.Parametros, item.Id);
                                        break;
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }

                } catch (Exception ex) {
                    // On error the cursor is closed here as well and the message goes to the log
                    // table as an error, so one failing row ends the whole pass.
                    if (cursor != null) {
                        cursor.close();
                    }
                    Datos.activar.log.Añadir(true, "NotificacionBL", "ProcesarNotificaciones", ex.getMessage(), "");
                }
            }
        });
        hilo.start();
    }
}
