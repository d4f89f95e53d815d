/*
 * Keeps a local copy of work orders and their tasks in step with a remote service, and serves them
 * to the screens. The save methods parse JSON from the service into the tables
 * bridebex_orden_de_trabajo and bridebex_tarea. The read methods turn those rows back into
 * TrabajoItem lists, with confirmation and active-task flags, filtering and expiry. The confirm
 * methods update rows locally, then send the change on a background thread; when the service
 * answers "error" they queue it through Datos.activar.envios. All database access goes through
 * Datos.activar.cnn, while the fields result, PrimerDetalle, Lat, Lon and Dir are state shared by
 * several methods and threads.
 */
package bridebex.amroute.Modelo;

import bridebex.amedidadatos.ConexionServicio;
import bridebex.amedidadatos.DatosItems;
import bridebex.amedidadatos.DatosSQLite;
import bridebex.amroute.MenuActivity;
import bridebex.amroute.TrabajosFragment;
import bridebex.amroute.WebService.ItemRespuesta;
import bridebex.amroute.WebService.WebService;
import bridebex.fuentes.MyFirebaseMessagingService;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance carries PrimerDetalle across a history load and result across confirm calls, so
 * calls on the same instance from different threads share these fields.
 */
public class TrabajoBL {

    public DatosSQLite cnn;
    public boolean result;
    /**
     * Position counter used while loading a history payload. It is reset to 0 when an order is
     * inserted and incremented after that order and after each task, so the value 1 marks the
     * first task that follows a newly inserted order.
     */
    public int PrimerDetalle=0;
    /**
     * Latitude, longitude and address sent with the last task confirmation; ConfirmarTarea fills
     * them from Datos, or with the "N/D" and "No encontrada" placeholders.
     */
    public String Lat="";
    public String Lon="";
    public String Dir="";

    /**
     * Saves one order delivered as an array under the key TipoReg: element 0 is the order header
     * and every later element is one of its tasks. The header is inserted only when no row with
     * the same NumeroDocumento exists, but the tasks are inserted regardless. A JSONException ends
     * the loop and leaves rows already written in place, and the method still returns true. Null
     * input writes nothing.
     */
    public Boolean GuardarTrabajo( String jsonTrabajos, String TipoReg ) {
        Boolean resultado=true;
        Gson gson = new Gson();
        JSONArray jsonArray;

        if (jsonTrabajos != null) {
            try {
                // The payload is an object wrapping the array, e.g. {"TrabajoDar":[header, task,
                // task]} when TipoReg is "TrabajoDar".
                jsonArray = new JSONObject(jsonTrabajos).getJSONArray(TipoReg);
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    try{
                        ContentValues _valores = new ContentValues();
                        // Position, not content, decides the row type, so the header must come
                        // first in the array.
                        if (i==0) {
                            // Skipping the insert for a known NumeroDocumento keeps a second
                            // header from being written when the same order arrives again; the
                            // tasks below are still inserted.
                            if  (ComprobarOrden(jsonObject.getString("NumeroDocumento"))==false) {
                                _valores.put("Id",  jsonObject.getInt("Id"));
                                _valores.put("NumeroDocumento",  jsonObject.getString("NumeroDocumento"));
                                _valores.put("CodigoCliente",  jsonObject.getString("CodigoCliente"));
                                _valores.put("De",  jsonObject.getString("De"));
                                _valores.put("Para",  jsonObject.getString("Para"));
                                String FechaEnvio;
                                // FechaEnvio arrives as day/month/year, a space, then the time,
                                // and is rebuilt year first: "dd/MM/yyyy HH:mm" becomes
                                // "yyyy/MM/dd HH:mm", so the text of fixed-width dates sorts by
                                // date in the ORDER BY FechaEnvio queries. An empty date part
                                // stores the "00/00/0000" placeholder. A date with no time part
                                // throws ArrayIndexOutOfBoundsException, which leaves the method.
                                if (!jsonObject.getString("FechaEnvio").split(" ")[0].equalsIgnoreCase("")) {
                                    String[] fechaitem = jsonObject.getString("FechaEnvio").split(" ")[0].split("/");
                                    String hora = jsonObject.getString("FechaEnvio").split(" ")[1];
                                    FechaEnvio =fechaitem[2]+"/" +fechaitem[1]+"/"+ fechaitem[0]+" "+hora;
                                } else {
                                    FechaEnvio="00/00/0000";
                                }
                                _valores.put("FechaEnvio",  FechaEnvio);
                                // Operators of type "T" get the date from
                                // Datos.activar.FechaMostrar(FechaToString()) as FechaEntrega and
                                // no EstadoInstruccion. Other operators take FechaEntrega from the
                                // payload, with EstadoInstruccion 1 when it is present, or 0 and
                                // the text "No Recibida" when it is empty.
                                if (Datos.activar.TipoDeOperario.equalsIgnoreCase("T")) {
                                    _valores.put("FechaEntrega",  Datos.activar.FechaMostrar(Datos.activar.FechaToString()));
                                } else {
                                    if (jsonObject.getString("FechaEntrega").toString() == null) {
                                        _valores.put("FechaEntrega", "No Recibida");
                                        _valores.put("EstadoInstruccion", 0);
                                    } else {
                                        if (jsonObject.getString("FechaEntrega").toString().equalsIgnoreCase("")) {
                                            _valores.put("FechaEntrega", "No Recibida");
                                            _valores.put("EstadoInstruccion", 0);
                                        } else {
                                            _valores.put("FechaEntrega",jsonObject.getString("FechaEntrega"));
                                            _valores.put("EstadoInstruccion", 1);
                                        }
                                    }
                                }
                                _valores.put("Nombre",  jsonObject.getString("Nombre"));
                                _valores.put("Nombre2",  jsonObject.getString("Nombre2"));
                                _valores.put("Direccion",  jsonObject.getString("Direccion"));
                                _valores.put("Direccion2",  jsonObject.getString("Direccion2"));
                                _valores.put("CPostal",  jsonObject.getString("CPostal"));
                                _valores.put("Pais",  jsonObject.getString("Pais"));
                                _valores.put("Provincia",  jsonObject.getString("Provincia"));
                                _valores.put("Poblacion",  jsonObject.getString("Poblacion"));
                                _valores.put("Formulario",  jsonObject.getString("Formulario"));
                                _valores.put("Observaciones",  jsonObject.getString("Observaciones"));
                                // TrabajosDar copies this column into TrabajoItem.Visible.
                                _valores.put("Visible",  1);
                                Datos.activar.cnn.Insertar("bridebex_orden_de_trabajo", _valores);
                            }

                        } else {
                            // Task rows keep the server Id and link to their order through
                            // IdOrden; Orden is stored as given.
                            _valores.put("Id",  jsonObject.getInt("Id"));
                            _valores.put("IdOrden",  jsonObject.getInt("IdOrden"));
                            _valores.put("Orden",  jsonObject.getInt("Orden"));
                            _valores.put("Descripcion",  jsonObject.getString("Descripcion"));
                            // In this format the task's FechaEnvio is stored in FechaPrevistaFin
                            // without being reformatted.
                            _valores.put("FechaPrevistaFin",  jsonObject.getString("FechaEnvio"));
                            // The first task, element 1, supplies loading data for the whole
                            // order: its Nombre and FechaEnvio become the order's EmpresaCarga and
                            // FechaCarga.
                            if (i==1) {
                                ContentValues _valores1 = new ContentValues();
                                _valores1.put("EmpresaCarga", jsonObject.getString("Nombre"));
                                _valores1.put("FechaCarga", jsonObject.getString("FechaEnvio"));
                                Datos.activar.cnn.Actualizar("bridebex_orden_de_trabajo", _valores1, "Id='" + jsonObject.getString("IdOrden")+ "'");
                            }

                            // Runs for every task, so after the loop FechaFin holds the FechaEnvio
                            // of the last task in the array. With tasks at elements 1 to 3, for
                            // example, it ends as element 3's value. TrabajosFuentesDarNueva
                            // measures order expiry from this column.
                            ContentValues _valores1 = new ContentValues();
                            _valores1.put("FechaFin", jsonObject.getString("FechaEnvio"));
                            Datos.activar.cnn.Actualizar("bridebex_orden_de_trabajo", _valores1, "Id='" + jsonObject.getString("IdOrden")+ "'");

                            _valores.put("Nombre",  jsonObject.getString("Nombre"));
                            _valores.put("Direccion",  jsonObject.getString("Direccion"));
                            _valores.put("CPostal",  jsonObject.getString("CPostal"));
                            _valores.put("Pais",  jsonObject.getString("Pais"));
                            _valores.put("Provincia",  jsonObject.getString("Provincia"));
                            _valores.put("Poblacion",  jsonObject.getString("Poblacion"));
                            _valores.put("Formulario",  jsonObject.getString("Formulario"));
                            _valores.put("Observaciones",  jsonObject.getString("Observaciones"));
                            // New tasks start unconfirmed, not queued for resend (Cola) and not
                            // skipped (Saltada).
                            _valores.put("Confirmada", 0);
                            _valores.put("Cola",  0);
                            _valores.put("Saltada",  0);
                            Datos.activar.cnn.Insertar("bridebex_tarea", _valores);
                        }
                    }catch(Exception ex){
                        // Rethrowing lets a JSONException reach the outer catch, which stops the
                        // whole loop instead of skipping just this element.
                        throw ex;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultado;
    }


    /**
     * Same layout as GuardarTrabajo, with element 0 as header and later elements as tasks, for a
     * payload whose header carries Serie and ODT. Tasks keep FechaEnvio and FechaPrevistaFin as
     * sent. This variant does not reformat dates and does not set FechaCarga, EmpresaCarga or
     * FechaFin on the order.
     */
    public Boolean GuardarTrabajoBridebex( String jsonTrabajos, String TipoReg ) {
        Boolean resultado=true;
        Gson gson = new Gson();
        JSONArray jsonArray;

        if (jsonTrabajos != null) {
            try {
                jsonArray = new JSONObject(jsonTrabajos).getJSONArray(TipoReg);
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    try{
                        ContentValues _valores = new ContentValues();
                        if (i==0) {
                            // The header is inserted only for an unknown NumeroDocumento; the
                            // tasks are inserted either way.
                            if  (ComprobarOrden(jsonObject.getString("NumeroDocumento"))==false) {
                                _valores.put("Id",  jsonObject.getInt("Id"));
                                _valores.put("Serie",  jsonObject.getString("Serie"));
                                _valores.put("ODT",  jsonObject.getString("ODT"));
                                _valores.put("NumeroDocumento",  jsonObject.getString("NumeroDocumento"));
                                _valores.put("CodigoCliente",  jsonObject.getString("CodigoCliente"));
                                _valores.put("Nombre",  jsonObject.getString("Nombre"));
                                _valores.put("Formulario",  jsonObject.getString("Formulario"));
                                _valores.put("Observaciones",  jsonObject.getString("Observaciones"));
                                _valores.put("Visible",  1);
                                Datos.activar.cnn.Insertar("bridebex_orden_de_trabajo", _valores);
                            }

                        } else {
                            _valores.put("Id",  jsonObject.getInt("Id"));
                            _valores.put("IdOrden",  jsonObject.getInt("IdOrden"));
                            _valores.put("Orden",  jsonObject.getInt("Orden"));
                            _valores.put("Descripcion",  jsonObject.getString("Descripcion"));
                            _valores.put("FechaEnvio",  jsonObject.getString("FechaEnvio"));
                            if (jsonObject.getString("FechaPrevistaFin")==null) {
                            } else {
                                _valores.put("FechaPrevistaFin", jsonObject.getString("FechaPrevistaFin"));
                            }
                            // For "T" operators the task, not the order, receives the FechaMostrar
                            // date as FechaEntrega; other operators store no FechaEntrega on the
                            // task.
                            if (Datos.activar.TipoDeOperario.equalsIgnoreCase("T")) {
                                _valores.put("FechaEntrega", Datos.activar.FechaMostrar(Datos.activar.FechaToString()));
                            }
                            _valores.put("Nombre",  jsonObject.getString("Nombre"));
                            _valores.put("Direccion",  jsonObject.getString("Direccion"));
                            _valores.put("CPostal",  jsonObject.getString("CPostal"));
                            _valores.put("Pais",  jsonObject.getString("Pais"));
                            _valores.put("Provincia",  jsonObject.getString("Provincia"));
                            _valores.put("Poblacion",  jsonObject.getString("Poblacion"));
                            _valores.put("Formulario",  jsonObject.getString("Formulario"));
                            _valores.put("Observaciones",  jsonObject.getString("Observaciones"));
                            _valores.put("Confirmada", 0);
                            _valores.put("Cola",  0);
                            _valores.put("Saltada",  0);
                            Datos.activar.cnn.Insertar("bridebex_tarea", _valores);
                        }
                    }catch(Exception ex){
                        throw ex;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultado;
    }


    /**
     * Replaces the local orders and tasks with a history payload held under the key TipoReg, in
     * which orders and tasks are mixed in one array: an element with NumeroDocumento is an order,
     * and each element without it is a task of the order read before it. Both tables are emptied
     * only after the wrapping object and array parse, so malformed input leaves the existing data
     * in place. A second pass then derives EstadoInstruccion from task confirmations.
     */
    public Boolean GuardarTrabajoHistorial( String jsonTrabajos, String TipoReg ) {
        Boolean resultado=true;
        Gson gson = new Gson();
        JSONArray jsonArray;
        SimpleDateFormat formato = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        if (jsonTrabajos != null) {
            try {
                jsonArray = new JSONObject(jsonTrabajos).getJSONArray(TipoReg);
                // Because the tables are cleared before the loop, ComprobarOrden below only
                // catches duplicates inside this payload.
                Datos.activar.cnn.Eliminar("bridebex_orden_de_trabajo", "");
                Datos.activar.cnn.Eliminar("bridebex_tarea", "");
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    try{
                        ContentValues _valores = new ContentValues();
                            // Las filas sin NumeroDocumento son tareas de la última orden leída
                            boolean ExisteOrden;
                            try {
                                // getString throws JSONException when the key is absent, and that
                                // is how an order is told apart from a task.
                                jsonObject.getString("NumeroDocumento");
                                ExisteOrden = true;
                            } catch (JSONException e) {
                                ExisteOrden = false;
                                e.printStackTrace();
                            }
                            if (ExisteOrden==false) {
                                _valores.put("Id",  jsonObject.getInt("Id"));
                                _valores.put("IdOrden",  jsonObject.getInt("IdOrden"));
                                _valores.put("Orden",  jsonObject.getInt("Orden"));
                                // PrimerDetalle is 1 only for the first task read right after an
                                // inserted order. The sequence order, task, task gives 1 and then
                                // 2, so only that first task sets EmpresaCarga and FechaCarga.
                                // After a duplicate order that was not inserted, the counter is
                                // not reset.
                                if (PrimerDetalle==1) {
                                    ContentValues _valores1 = new ContentValues();
                                    _valores1.put("EmpresaCarga", jsonObject.getString("Nombre"));
                                    _valores1.put("FechaCarga", jsonObject.getString("FechaEnvio"));
                                    Datos.activar.cnn.Actualizar("bridebex_orden_de_trabajo", _valores1, "Id='" + jsonObject.getString("IdOrden")+ "'");
                                }

                                // Each task with a non-empty FechaEnvio overwrites the order's
                                // FechaFin, so the last such task replaces the FechaPrevistaFin
                                // stored when the order was inserted.
                                if (!jsonObject.getString("FechaEnvio").toString().equalsIgnoreCase("")) {
                                    ContentValues _valores1 = new ContentValues();
                                    _valores1.put("FechaFin", jsonObject.getString("FechaEnvio"));
                                    Datos.activar.cnn.Actualizar("bridebex_orden_de_trabajo", _valores1, "Id='" + jsonObject.getString("IdOrden")+ "'");
                                }

                                _valores.put("Descripcion",  jsonObject.getString("Descripcion"));
                                _valores.put("FechaPrevistaFin",  jsonObject.getString("FechaEnvio"));
                                _valores.put("Nombre",  jsonObject.getString("Nombre"));
                                _valores.put("Direccion",  jsonObject.getString("Direccion"));
                                _valores.put("CPostal",  jsonObject.getString("CPostal"));
                                _valores.put("Pais",  jsonObject.getString("Pais"));
                                _valores.put("Provincia",  jsonObject.getString("Provincia"));
                                _valores.put("Poblacion",  jsonObject.getString("Poblacion"));
                                _valores.put("Formulario",  jsonObject.getString("Formulario"));
                                _valores.put("Observaciones",  jsonObject.getString("Observaciones"));
                                // A non-empty FechaFinalizacion is stored as a confirmed task with
                                // that date; an empty one leaves the task unconfirmed.
                                if (!jsonObject.getString("FechaFinalizacion").equalsIgnoreCase("")) {
                                    _valores.put("Confirmada", 1);
                                    _valores.put("FechaFinalizacion", jsonObject.getString("FechaFinalizacion"));
                                } else {
                                    _valores.put("Confirmada", 0);
                                }
                                _valores.put("Cola",  0);
                                _valores.put("Saltada",  0);
                                Datos.activar.cnn.Insertar("bridebex_tarea", _valores);
                                PrimerDetalle++;
                            } else{
                                // A NumeroDocumento repeated in the same payload is skipped, but
                                // its tasks are still inserted under their IdOrden.
                                if (ComprobarOrden(jsonObject.getString("NumeroDocumento"))==false) {
                                    // Resetting here and incrementing after the insert leaves
                                    // PrimerDetalle at 1 when the first task of this order is
                                    // read.
                                    PrimerDetalle=0;

                                    _valores.put("Id", jsonObject.getInt("Id"));
                                    _valores.put("NumeroDocumento", jsonObject.getString("NumeroDocumento"));
                                    _valores.put("CodigoCliente", jsonObject.getString("CodigoCliente"));
                                    _valores.put("De", jsonObject.getString("De"));
                                    _valores.put("Para", jsonObject.getString("Para"));
                                    // The order's FechaFin starts as FechaPrevistaFin and is
                                    // overwritten by the tasks that follow.
                                    _valores.put("FechaFin", jsonObject.getString("FechaPrevistaFin"));

                                    // FechaEnvio must read "d/m/y h:m:s". The hour is zero padded
                                    // and the date reversed, so "dd/MM/yyyy 7:05:00" becomes
                                    // "yyyy/MM/dd 07:05:00". A value with no space or fewer than
                                    // three time parts throws an unchecked index exception out of
                                    // the method, and a non-numeric hour throws
                                    // NumberFormatException.
                                    String[] parts = jsonObject.getString("FechaEnvio").split(" ");
                                    String fechaitem = parts[0];
                                    String Hora = parts[1];
                                    String[] tiempo = Hora.split(":");
                                    int hora = Integer.valueOf(tiempo[0]);
                                    String horafin;
                                    if (hora < 10) {
                                        horafin = "0" + String.valueOf(hora);
                                    } else {
                                        horafin = String.valueOf(hora);
                                    }
                                    String FechaHora = horafin + ":" + tiempo[1] + ":" + tiempo[2];
                                    String[] Fecha = fechaitem.split("/");
                                    _valores.put("FechaEnvio", Fecha[2] + "/" + Fecha[1] + "/" + Fecha[0] + " " + FechaHora);

                                    // "T" operators get the FechaMostrar date as FechaEntrega. For
                                    // other operators EstadoInstruccion is 1 when the payload has
                                    // a FechaEntrega and 0 when it is empty, and an empty value
                                    // stores no "No Recibida" text; the read methods substitute
                                    // that text for null.
                                    if (Datos.activar.TipoDeOperario.equalsIgnoreCase("T")) {
                                        _valores.put("FechaEntrega", Datos.activar.FechaMostrar(Datos.activar.FechaToString()));
                                    } else {
                                        if (jsonObject.getString("FechaEntrega").equalsIgnoreCase("") == false) {
                                            _valores.put("FechaEntrega", jsonObject.getString("FechaEntrega"));
                                            _valores.put("EstadoInstruccion", 1);
                                        } else {
                                            _valores.put("EstadoInstruccion", 0);
                                        }
                                    }
                                    _valores.put("Nombre", jsonObject.getString("Nombre"));
                                    _valores.put("Nombre2", jsonObject.getString("Nombre2"));
                                    _valores.put("Direccion", jsonObject.getString("Direccion"));
                                    _valores.put("Direccion2", jsonObject.getString("Direccion2"));
                                    _valores.put("CPostal", jsonObject.getString("CPostal"));
                                    _valores.put("Pais", jsonObject.getString("Pais"));
                                    _valores.put("Provincia", jsonObject.getString("Provincia"));
                                    _valores.put("Poblacion", jsonObject.getString("Poblacion"));
                                    _valores.put("Formulario", jsonObject.getString("Formulario"));
                                    _valores.put("Observaciones", jsonObject.getString("Observaciones"));
                                    _valores.put("Visible", 1);
                                    Datos.activar.cnn.Insertar("bridebex_orden_de_trabajo", _valores);
                                    PrimerDetalle++;
                                }
                            }
                    }catch(Exception ex){
                        throw ex;
                    }
                }

                // Second pass over every stored order, which must follow the loop so all tasks are
                // present. EstadoInstruccion becomes 3 when all the order's tasks are confirmed
                // and 2 when only some are; orders with no confirmed task keep the value set at
                // insert.
                Cursor fila = Datos.activar.cnn.Consultar("Select * from bridebex_orden_de_trabajo");
                if (fila != null) {
                    if (fila.moveToFirst()) {
                        do {
                            TrabajoItem trabajoCompleto = new TrabajoItem();
                            trabajoCompleto.Id = fila.getString(fila.getColumnIndex("Id"));
                            ContentValues _valores = new ContentValues();
                            if (AlgoConfirmado(trabajoCompleto.Id)==true) {
                                if (TodoConfirmado(trabajoCompleto.Id)==true) {
                                    _valores.put("EstadoInstruccion", 3);
                                } else {
                                    _valores.put("EstadoInstruccion", 2);
                                }
                                Datos.activar.cnn.Actualizar("bridebex_orden_de_trabajo", _valores, "Id='" + trabajoCompleto.Id + "'");
                            }
                        } while(fila.moveToNext());
                    }
                    fila.close();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultado;
    }

    /**
     * Returns true when at least one order row has this NumeroDocumento, and false when there is
     * none or the query yields no cursor.
     */
    public boolean ComprobarOrden(String NumeroDocumento) {
        boolean resultado=false;
        String selectConsulta = "Select * from bridebex_orden_de_trabajo where NumeroDocumento='"+ NumeroDocumento +"'";
        Cursor fila = Datos.activar.cnn.Consultar(selectConsulta);
        if (fila != null) {
            if (fila.moveToFirst()) {
                do {
                    resultado=true;
                } while(fila.moveToNext());
            }
            fila.close();
        }
        return resultado;
    }

    /**
     * Deletes an order and its tasks, tasks first, and returns false only if one of the deletes
     * throws. Rows in bridebex_tarea_archivo are not touched.
     */
    public boolean TrabajoEliminar(int IdOrden) {
        try {
            Datos.activar.cnn.Eliminar("bridebex_tarea", "IdOrden=" + String.valueOf(IdOrden));
            Datos.activar.cnn.Eliminar("bridebex_orden_de_trabajo", "Id=" + String.valueOf(IdOrden));
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Lists the orders whose NumeroDocumento contains Filtro, newest FechaEnvio first, each with
     * its tasks from TareasDar. Quotes in the filter are doubled, so a value such as a'b stays
     * inside the SQL string literal, and an empty filter matches every order. The item's Nombre is
     * read from the De column.
     */
    public ArrayList<TrabajoItem> TrabajosDar(String Filtro){
        ArrayList<TrabajoItem> Trabajos = new ArrayList<>();
        String FiltroSql = Filtro != null ? Filtro.replace("'", "''") : null;
        String selectConsulta = "Select * from bridebex_orden_de_trabajo where NumeroDocumento like '%" + FiltroSql +"%' order by FechaEnvio DESC";
        Cursor fila = Datos.activar.cnn.Consultar(selectConsulta);

        if (fila != null) {
            if (fila.moveToFirst()) {
                do {
                    TrabajoItem trabajoCompleto = new TrabajoItem();
                    trabajoCompleto.Id = fila.getString(fila.getColumnIndex("Id"));
                    trabajoCompleto.NumeroDocumento = fila.getString(fila.getColumnIndex("NumeroDocumento"));
                    trabajoCompleto.Nombre = fila.getString(fila.getColumnIndex("De"));
                    trabajoCompleto.FechaEnvio=fila.getString(fila.getColumnIndex("FechaEnvio"));
                    trabajoCompleto.Visible=fila.getInt(fila.getColumnIndex("Visible"));
                    // One extra query per order; the tasks come back in cursor order.
                    trabajoCompleto.Tareas = TareasDar(trabajoCompleto.Id);
                    Trabajos.add(trabajoCompleto);
                } while(fila.moveToNext());
            }
            fila.close();
        }
        return Trabajos;
    }

    /**
     * Builds one item per task of the order, in cursor order. FechaFinalizacion is read only for
     * tasks with Confirmada 1 and stays unset for the others.
     */
    public ArrayList<TrabajoItem> TareasDar(String IdOrden){
        ArrayList<TrabajoItem> Tareas = new ArrayList<>();
        String selectConsulta = "Select * from bridebex_tarea where IdOrden='"+ IdOrden +"'";
        Cursor fila = Datos.activar.cnn.Consultar(selectConsulta);

        if (fila != null) {
            if (fila.moveToFirst()) {
                do {
                    TrabajoItem trabajoCompleto = new TrabajoItem();
                    trabajoCompleto.IdTarea =fila.getString(fila.getColumnIndex("Id"));
                    trabajoCompleto.Descripcion =fila.getString(fila.getColumnIndex("Descripcion"));
                    trabajoCompleto.FechaEnvio=fila.getString(fila.getColumnIndex("FechaEnvio"));
                    trabajoCompleto.FormularioTarea=fila.getString(fila.getColumnIndex("Formulario"));
                    trabajoCompleto.TareaCola=fila.getInt(fila.getColumnIndex("Cola"));
                    trabajoCompleto.TareaConfirmada=fila.getInt(fila.getColumnIndex("Confirmada"));
                    if (trabajoCompleto.TareaConfirmada==1) {
                        trabajoCompleto.FechaFinalizcionTarea=fila.getString(fila.getColumnIndex("FechaFinalizacion"));
                    }
                    Tareas.add(trabajoCompleto);
                } while(fila.moveToNext());
            }
            fila.close();
        }
        return Tareas;

    }

    /**
     * Loads every order, oldest FechaEnvio first, with its tasks. It computes each order's
     * Confirmada and marks at most one order as active, then filters in memory. Filtro must not be
     * null; an empty string returns the full list.
     */
    public ArrayList<TrabajoItem> TrabajosFuentesDar(String Filtro){
        ArrayList<TrabajoItem> Trabajos = new ArrayList<>();
        String selectConsulta = "Select * from bridebex_orden_de_trabajo order by FechaEnvio ASC";
        Cursor fila = Datos.activar.cnn.Consultar(selectConsulta);
        int hayTarea=0;

        if (fila != null) {
            if (fila.moveToFirst()) {
                do {
                    TrabajoItem trabajoCompleto = new TrabajoItem();
                    trabajoCompleto.Id = fila.getString(fila.getColumnIndex("Id"));
                    trabajoCompleto.Formulario = fila.getString(fila.getColumnIndex("Formulario"));

                    // Formulario is a comma list read by position into NumeroPedido,
                    // NumeroAlbaran, Pales, Temperatura, Remolque and Vehiculo. For example
                    // "P1,A7,3,4,R2,V9" sets NumeroPedido to "P1" and Vehiculo to "V9". Fewer than
                    // six parts throws ArrayIndexOutOfBoundsException, and extra parts are
                    // ignored.
                    String[] parts = trabajoCompleto.Formulario.split(",");
                    trabajoCompleto.NumeroPedido = parts[0];
                    trabajoCompleto.NumeroAlbaran = parts[1];
                    trabajoCompleto.Pales = parts[2];
                    trabajoCompleto.Temperatura = parts[3];
                    trabajoCompleto.Remolque = parts[4];
                    trabajoCompleto.Vehiculo = parts[5];

                    trabajoCompleto.Para = fila.getString(fila.getColumnIndex("Para"));
                    trabajoCompleto.FechaEntrega=fila.getString(fila.getColumnIndex("FechaEntrega"));
                    trabajoCompleto.EmpresaCarga = fila.getString(fila.getColumnIndex("EmpresaCarga"));
                    trabajoCompleto.FechaCarga = fila.getString(fila.getColumnIndex("FechaCarga"));
                    trabajoCompleto.FechaFin = fila.getString(fila.getColumnIndex("FechaFin"));

                    trabajoCompleto.EstadoInstruccion = fila.getInt(fila.getColumnIndex("EstadoInstruccion"));
                    // A null FechaEntrega is shown as "No Recibida", the same text GuardarTrabajo
                    // stores for an empty one.
                    if (trabajoCompleto.FechaEntrega==null) {
                        trabajoCompleto.FechaEntrega="No Recibida";
                    }
                    trabajoCompleto.Visible=0;
                    trabajoCompleto.Tareas = TareasFuentesDar(trabajoCompleto.Id);

                    // Confirmada is 1 only when the order has tasks and every one of them is
                    // confirmed. The loop breaks at the first unconfirmed task, and an order with
                    // no tasks stays at 0.
                    int todaslastareas=0;
                    for (TrabajoItem itemDato : trabajoCompleto.Tareas ) {
                        if (itemDato.TareaConfirmada==1) {
                            todaslastareas=1;
                        } else {
                            todaslastareas=0;
                            break;
                        }
                    }
                    if (todaslastareas==1) {
                        trabajoCompleto.Confirmada=1;
                    } else {
                        trabajoCompleto.Confirmada=0;
                    }
                    trabajoCompleto.Activa=0;


                    Trabajos.add(trabajoCompleto);
                } while(fila.moveToNext());
            }
            fila.close();
        }
        // Sets Activa on the first order, in list order, that has a task neither confirmed nor
        // skipped, then stops, so at most one order is active. This runs before filtering, so the
        // active order may be dropped by the filter.
        for (TrabajoItem itemDato : Trabajos ) {
            for (TrabajoItem item : itemDato.Tareas) {
                if (item.TareaConfirmada == 0 && item.TareaSaltada==0) {
                    itemDato.Activa = 1;
                    hayTarea = 1;
                    break;
                }
            }
            if (hayTarea==1) {
                break;
            }
        }

        ArrayList<TrabajoItem> TrabajosF = new ArrayList<>();
        if (!Filtro.equalsIgnoreCase("")) {
            String FiltroMinusculas = Filtro.toLowerCase();
            for (TrabajoItem item : Trabajos) {
                // Case-insensitive match, tried in this order: the contact name for Para, then the
                // Formulario text, then each task's Nombre or Poblacion. The else chain and the
                // breaks add each order at most once.
                if (Datos.activar.mensaje.DarNombre(item.Para).toLowerCase().contains(FiltroMinusculas)) {
                    TrabajosF.add(item);
                } else {
                    if (item.Formulario.toLowerCase().contains(FiltroMinusculas)) {
                        TrabajosF.add(item);
                    } else {
                        for (TrabajoItem item2 : item.Tareas) {
                            if (item2.NombreTarea.toLowerCase().contains(FiltroMinusculas)) {
                                TrabajosF.add(item);
                                break;
                            } else {
                                if (item2.PoblacionTarea.toLowerCase().contains(FiltroMinusculas)) {
                                    TrabajosF.add(item);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            return TrabajosF;
        } else {
            return Trabajos;
        }

    }

    /**
     * Database-side version of the order list. Text filter, state filter and sort order are built
     * into the SQL, and orders past their validity window are deleted while they are read. The
     * remaining orders become TrabajoItem objects with tasks, Confirmada and at most one Activa
     * order. Any exception yields an empty list, but deletions already made stay done.
     */
    public ArrayList<TrabajoItem> TrabajosFuentesDarNueva(String Filtro){
        try {
            ArrayList<TrabajoItem> Trabajos = new ArrayList<>();
            String selectConsulta = "Select D.* from bridebex_orden_de_trabajo D ";

            if (!Filtro.equalsIgnoreCase("")) {
                String FiltroSql = Filtro.replace("'", "''");
                // The subquery LEFT JOINs tasks and contacts, so an order matches on the contact's
                // NombreCorto, on its Formulario, or on any task's Nombre or Poblacion. It can
                // still match on Formulario when it has no tasks or contact. Distinct and the
                // outer IN return each order once.
                selectConsulta = "Select D.* from bridebex_orden_de_trabajo D " +
                        " where D.Id in (Select distinct O.Id from bridebex_orden_de_trabajo O LEFT JOIN bridebex_tarea T on O.Id = T.IdOrden LEFT JOIN bridebex_contactos C on O.Para = C.Usuario " +
                        " where C.NombreCorto like '%" + FiltroSql + "%' or O.Formulario like '%" + FiltroSql +
                        "%' or T.Nombre like '%" + FiltroSql + "%' or T.Poblacion like '%" + FiltroSql + "%' ";
                selectConsulta = selectConsulta + " ) ";

                // A non-zero Datos.FiltroEstado keeps only the orders with that EstadoInstruccion;
                // 0 applies no state filter, with or without a text filter.
                if (Datos.FiltroEstado != 0) {
                    selectConsulta = selectConsulta + " AND D.EstadoInstruccion = " + Datos.FiltroEstado;
                }
            } else if (Datos.FiltroEstado != 0) {
                selectConsulta = "Select D.* from bridebex_orden_de_trabajo D  where D.EstadoInstruccion = " + Datos.FiltroEstado;
            }

            // "T" operators sort by FechaCarga ascending. Others sort by FechaEntrega when
            // Datos.FiltroOrdenes is 1 and by FechaCarga otherwise, ascending when
            // Datos.OrdenOrdenes is 1 and descending otherwise.
            if (Datos.activar.TipoDeOperario.equalsIgnoreCase("T")) {
                selectConsulta = selectConsulta + " order by D.FechaCarga ASC ";
            } else {
                String OrdenOrdenes = Datos.OrdenOrdenes == 1 ? "ASC" : "DESC";
                selectConsulta = selectConsulta + " order by " + (Datos.FiltroOrdenes == 1 ? "D.FechaEntrega" : "D.FechaCarga") + " " + OrdenOrdenes;
            }

            Cursor fila = Datos.activar.cnn.Consultar(selectConsulta);
            int hayTarea = 0;

            if (fila != null) {
                if (fila.moveToFirst()) {
                    do {
                        // Age of the order in whole hours, from FechaFin as parsed by
                        // Datos.Funciones.String2Fecha to now. With no FechaFin the age stays 0.
                        // toHours truncates, so 23 h 59 min counts as 23.
                        Long difHoras = Long.valueOf(0);
                        long difMilisegundos;
                        String Fecha = fila.getString(fila.getColumnIndex("FechaFin"));
                        if (Fecha != null) {
                            Fecha = fila.getString(fila.getColumnIndex("FechaFin"));
                            Date d1 = Datos.Funciones.String2Fecha(Fecha);
                            Date d2 = new Date();
                            difMilisegundos = d2.getTime() - d1.getTime();
                            difHoras = TimeUnit.MILLISECONDS.toHours(difMilisegundos);
                        }
                        // With a validity of 24 hours, a FechaFin 30 hours ago gives 30, which is
                        // not below 24, so the else branch deletes the order and its tasks through
                        // TrabajoEliminar; 10 hours gives 10 and the order is listed. A FechaFin
                        // in the future gives a negative age and is kept.
                        if (difHoras < Datos.Parametros.HorasValidezOrdenes) {
                            TrabajoItem trabajoCompleto = new TrabajoItem();
                            trabajoCompleto.Id = fila.getString(fila.getColumnIndex("Id"));
                            trabajoCompleto.Formulario = fila.getString(fila.getColumnIndex("Formulario"));

                            // Same positional split of Formulario as in TrabajosFuentesDar; fewer
                            // than six parts throws, and the catch below then returns an empty
                            // list.
                            String[] parts = trabajoCompleto.Formulario.split(",");
                            trabajoCompleto.NumeroPedido = parts[0];
                            trabajoCompleto.NumeroAlbaran = parts[1];
                            trabajoCompleto.Pales = parts[2];
                            trabajoCompleto.Temperatura = parts[3];
                            trabajoCompleto.Remolque = parts[4];
                            trabajoCompleto.Vehiculo = parts[5];

                            trabajoCompleto.Para = fila.getString(fila.getColumnIndex("Para"));
                            trabajoCompleto.ParaNombreCorto = Datos.activar.contactos.ContactoDar(trabajoCompleto.Para).NombreCorto;
                            trabajoCompleto.FechaEntrega = fila.getString(fila.getColumnIndex("FechaEntrega"));
                            trabajoCompleto.EmpresaCarga = fila.getString(fila.getColumnIndex("EmpresaCarga"));
                            trabajoCompleto.FechaCarga = fila.getString(fila.getColumnIndex("FechaCarga"));
                            trabajoCompleto.FechaFin = fila.getString(fila.getColumnIndex("FechaFin"));

                            trabajoCompleto.EstadoInstruccion = fila.getInt(fila.getColumnIndex("EstadoInstruccion"));
                            if (trabajoCompleto.FechaEntrega == null) {
                                trabajoCompleto.FechaEntrega = "No Recibida";
                            }
                            trabajoCompleto.Visible = 0;
                            trabajoCompleto.Tareas = TareasFuentesDar(trabajoCompleto.Id);

                            int todaslastareas = 0;

                            for (TrabajoItem itemDato : trabajoCompleto.Tareas) {
                                if (itemDato.TareaConfirmada == 1) {
                                    todaslastareas = 1;
                                } else {
                                    todaslastareas = 0;
                                    break;
                                }
                            }
                            if (todaslastareas == 1) {
                                trabajoCompleto.Confirmada = 1;
                            } else {
                                trabajoCompleto.Confirmada = 0;
                            }
                            trabajoCompleto.Activa = 0;


                            Trabajos.add(trabajoCompleto);
                        } else {
                            // The order is deleted while the cursor over the same table is still
                            // open and iterating.
                            TrabajoEliminar(Integer.parseInt(fila.getString(fila.getColumnIndex("Id"))));
                        }
                    } while (fila.moveToNext());
                }
                fila.close();
            }

            // Same rule as in TrabajosFuentesDar: only the first order in SQL sort order that has
            // a pending, not skipped task gets Activa 1.
            for (TrabajoItem itemDato : Trabajos) {
                for (TrabajoItem item : itemDato.Tareas) {
                    if (item.TareaConfirmada == 0 && item.TareaSaltada == 0) {
                        itemDato.Activa = 1;
                        hayTarea = 1;
                        break;
                    }
                }
                if (hayTarea == 1) {
                    break;
                }
            }

            return Trabajos;
        }catch (Exception ex){
            ex.toString();
            ex.printStackTrace();
            ArrayList<TrabajoItem> TrabajosF = new ArrayList<>();
            return TrabajosF;
        }
    }

    /**
     * Wraps the given task values in a one-item list without touching the database, using the same
     * field mapping as TareasFuentesDar. FechaFinalizacion is kept only when Confirmada is 1.
     */
    public ArrayList<TrabajoItem> TareasFuentesDarNueva(int PosicionTarea, String IdTarea, String NombreTarea, String PoblacionTarea, String DireccionTarea,
                                                        String CPostalTarea, String FechaPrevistaFin, String Formulario, int Cola, int Confirmada, int Saltada,
                                                        String FechaFinalizacion){
        ArrayList<TrabajoItem> Tareas = new ArrayList<>();
        try {
            TrabajoItem trabajoCompleto = new TrabajoItem();
            trabajoCompleto.PosicionTarea = PosicionTarea;
            trabajoCompleto.IdTarea = IdTarea;
            trabajoCompleto.NombreTarea = NombreTarea;
            trabajoCompleto.PoblacionTarea = PoblacionTarea;
            trabajoCompleto.DireccionTarea = DireccionTarea;
            trabajoCompleto.CPostalTarea = CPostalTarea;
            trabajoCompleto.FechaPrevistaFin = FechaPrevistaFin;
            trabajoCompleto.FormularioTarea = Formulario;
            trabajoCompleto.TareaCola = Cola;
            trabajoCompleto.TareaConfirmada = Confirmada;
            trabajoCompleto.TareaSaltada = Saltada;
            if (trabajoCompleto.TareaConfirmada == 1) {
                trabajoCompleto.FechaFinalizcionTarea = FechaFinalizacion;
            }
            Tareas.add(trabajoCompleto);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return Tareas;
    }

    /**
     * Loads the tasks of order Id, with PosicionTarea set to the 0-based cursor position. A row
     * that fails to read is skipped but still advances the counter, so positions keep matching
     * cursor rows; for example, if the second row fails, the third keeps position 2.
     */
    public ArrayList<TrabajoItem> TareasFuentesDar(String Id){
        ArrayList<TrabajoItem> Tareas = new ArrayList<>();
        String selectConsulta = "Select * from bridebex_tarea where IdOrden='"+ Id +"'";
        Cursor fila = Datos.activar.cnn.Consultar(selectConsulta);

        if (fila != null) {
            if (fila.moveToFirst()) {
                int i = 0;
                do {
                    try {
                        TrabajoItem trabajoCompleto = new TrabajoItem();
                        trabajoCompleto.PosicionTarea = i;
                        trabajoCompleto.IdTarea = fila.getString(fila.getColumnIndex("Id"));
                        trabajoCompleto.NombreTarea = fila.getString(fila.getColumnIndex("Nombre"));
                        trabajoCompleto.PoblacionTarea = fila.getString(fila.getColumnIndex("Poblacion"));
                        trabajoCompleto.DireccionTarea = fila.getString(fila.getColumnIndex("Direccion"));
                        trabajoCompleto.CPostalTarea=fila.getString(fila.getColumnIndex("CPostal"));
                        trabajoCompleto.FechaPrevistaFin=fila.getString(fila.getColumnIndex("FechaPrevistaFin"));
                        trabajoCompleto.FormularioTarea=fila.getString(fila.getColumnIndex("Formulario"));
                        trabajoCompleto.TareaCola = fila.getInt(fila.getColumnIndex("Cola"));
                        trabajoCompleto.TareaConfirmada = fila.getInt(fila.getColumnIndex("Confirmada"));
                        trabajoCompleto.TareaSaltada = fila.getInt(fila.getColumnIndex("Saltada"));
                        if (trabajoCompleto.TareaConfirmada==1) {
                            trabajoCompleto.FechaFinalizcionTarea=fila.getString(fila.getColumnIndex("FechaFinalizacion"));
                        }
                        Tareas.add(trabajoCompleto);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    i++;
                } while(fila.moveToNext());
            }
            fila.close();
        }
        return Tareas;

    }



    /**
     * Returns the task with this Id followed by one item per attached file from RecuperaArchivos,
     * all in one list, so callers tell the two kinds apart by which fields are set. Id must parse
     * as an int, or Integer.valueOf throws NumberFormatException.
     */
    public ArrayList<TrabajoItem> TareaFuentesRecuperar(String Id){
        ArrayList<TrabajoItem> Tareas = new ArrayList<>();
        String selectConsulta = "Select * from bridebex_tarea where Id='"+ Id +"'";
        Cursor fila = Datos.activar.cnn.Consultar(selectConsulta);

        if (fila != null) {
            if (fila.moveToFirst()) {
                do {
                    TrabajoItem trabajoCompleto = new TrabajoItem();
                    trabajoCompleto.IdTarea = fila.getString(fila.getColumnIndex("Id"));
                    trabajoCompleto.Orden=fila.getString(fila.getColumnIndex("Orden"));
                    trabajoCompleto.NombreTarea = fila.getString(fila.getColumnIndex("Nombre"));
                    trabajoCompleto.PoblacionTarea = fila.getString(fila.getColumnIndex("Poblacion"));
                    trabajoCompleto.DireccionTarea = fila.getString(fila.getColumnIndex("Direccion"));
                    trabajoCompleto.CPostalTarea=fila.getString(fila.getColumnIndex("CPostal"));
                    trabajoCompleto.FechaEntregaTarea=fila.getString(fila.getColumnIndex("FechaEntrega"));
                    trabajoCompleto.FormularioTarea=fila.getString(fila.getColumnIndex("Formulario"));
                    Tareas.add(trabajoCompleto);
                } while(fila.moveToNext());
            }
            fila.close();
        }
        Tareas=RecuperaArchivos(Tareas, Integer.valueOf(Id));
        return Tareas;
    }

    /**
     * Appends one item per bridebex_tarea_archivo row of the task to the list passed in, and
     * returns that same list, so the caller's list also holds the additions. FechaArchivo comes
     * from the FechaHora column.
     */
    public ArrayList<TrabajoItem> RecuperaArchivos(ArrayList<TrabajoItem> tareas, int IdTarea) {
        String selectConsulta = "Select * from bridebex_tarea_archivo where IdTarea='"+ IdTarea +"'";
        Cursor fila = Datos.activar.cnn.Consultar(selectConsulta);

        if (fila != null) {
            if (fila.moveToFirst()) {
                do {
                    TrabajoItem trabajoCompleto = new TrabajoItem();
                    trabajoCompleto.IdTarea = String.valueOf(IdTarea);
                    trabajoCompleto.Archivo = fila.getString(fila.getColumnIndex("Archivo"));
                    trabajoCompleto.Comentario = fila.getString(fila.getColumnIndex("Comentario"));
                    trabajoCompleto.FechaArchivo = fila.getString(fila.getColumnIndex("FechaHora"));
                    trabajoCompleto.NumeroDocumentoArchivo = fila.getString(fila.getColumnIndex("NumeroDocumento"));
                    tareas.add(trabajoCompleto);
                } while(fila.moveToNext());
            }
            fila.close();
        }
        return tareas;
    }

    /**
     * Stores the filled form on the task, then sends it on a new thread as arg1 to arg4 of
     * TrabajoRecoger: the form, the task id, the user and the client code. The call returns
     * without waiting for the thread, which sets result to true on a non-error answer. On an
     * "error" answer the thread saves the same arguments through envios under "Trabajo", sets Cola
     * 1 on the task, and reloads the list when Datos.Ventana is "Trabajos".
     */
    public boolean ConfirmarTrabajo(String form, String IdTarea) {
        result=false;
        ContentValues _valores = new ContentValues();
        _valores.put("Formulario", form);
        // The local update runs first, on the calling thread, so the form is kept even when
        // sending fails.
        Datos.activar.cnn.Actualizar("bridebex_tarea", _valores, "Id='" + IdTarea + "'");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<DatosItems> Valores = new ArrayList<>();
                    DatosItems item = new DatosItems();
                    item.Valor ="arg1:" + form;
                    Valores.add(item);
                    item = new DatosItems();
                    item.Valor ="arg2:" + IdTarea;
                    Valores.add(item);
                    item = new DatosItems();
                    item.Valor ="arg3:" + Datos.activar.Usuario;
                    Valores.add(item);
                    item = new DatosItems();
                    item.Valor ="arg4:" + Datos.activar.CodigoCliente;
                    Valores.add(item);

                    ConexionServicio conexion = new ConexionServicio();
                    String TrabajoRecuperado = conexion.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "TrabajoRecoger", Valores, "No");
                    Thread.sleep(200);
                    // Only the text "error", in any letter case, counts as a failure; any other
                    // answer is treated as success.
                    if (TrabajoRecuperado.equalsIgnoreCase("error")) {
                        Datos.activar.envios.Guardar("Trabajo", Valores);
                        ContentValues _Valores = new ContentValues();
                        _Valores.put("Cola", 1);
                        Datos.activar.cnn.Actualizar("bridebex_tarea", _Valores, "Id='" + IdTarea + "'");
                        if (Datos.Ventana.equalsIgnoreCase("Trabajos")) {
                            TrabajosFragment.CargarTrabajos("");
                        }
                    } else {
                        result=true;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return result;
    }

    /**
     * Sets Saltada to 1, which excludes the task when TrabajosFuentesDar and
     * TrabajosFuentesDarNueva pick the active order. Returns the result of the update, or false if
     * it throws.
     */
    public boolean TareaSaltada(String IdTarea) {
        result=false;
        try {
            ContentValues _valores = new ContentValues();
            _valores.put("Saltada", 1);
            result=Datos.activar.cnn.Actualizar("bridebex_tarea", _valores, "Id='" + IdTarea + "'");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Marks the task confirmed locally with the given date and clears Cola, without contacting the
     * service; returns the result of the update.
     */
    public boolean TareaConfirmada(String IdTarea, String FechaConfirmada) {
        result=false;
        try {
            ContentValues _valores = new ContentValues();
            _valores.put("FechaFinalizacion", FechaConfirmada);
            _valores.put("Confirmada", 1);
            _valores.put("Cola", 0);
            result=Datos.activar.cnn.Actualizar("bridebex_tarea", _valores, "Id='" + IdTarea + "'");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * True when at least one task of the order has Confirmada 1, and false for an order with no
     * tasks. Also overwrites the shared result field.
     */
    public boolean AlgoConfirmado(String IdOrden){
        result=false;
        String selectConsulta = "Select * from bridebex_tarea where IdOrden='"+ IdOrden +"'";
        Cursor fila = Datos.activar.cnn.Consultar(selectConsulta);

        if (fila != null) {
            if (fila.moveToFirst()) {
                do {
                        if (fila.getInt(fila.getColumnIndex("Confirmada")) == 1) {
                            result = true;
                            fila.moveToNext();
                        }
                } while(fila.moveToNext());
            }
            fila.close();
        }
        return result;
    }

    /**
     * True only when the order has tasks and all of them have Confirmada 1. It stops at the first
     * unconfirmed task, and an order without tasks gives false. Also overwrites result.
     */
    public boolean TodoConfirmado(String IdOrden){
        result=false;
        String selectConsulta = "Select * from bridebex_tarea where IdOrden='"+ IdOrden +"'";
        Cursor fila = Datos.activar.cnn.Consultar(selectConsulta);

        if (fila != null) {
            if (fila.moveToFirst()) {
                do {
                    if (fila.getInt(fila.getColumnIndex("Confirmada"))==1) {
                        result=true;
                    } else {
                        result=false;
                        break;
                    }
                } while(fila.moveToNext());
            }
            fila.close();
        }
        return result;
    }

    /**
     * Returns the task's IdOrden as text, or an empty string when no task has that Id; if several
     * rows match, the last one wins.
     */
    public String DarIdOrden(String IdTarea) {
        String Id = "";
        String selectConsulta = "Select * from bridebex_tarea where Id='"+ IdTarea +"'";
        Cursor fila = Datos.activar.cnn.Consultar(selectConsulta);

        if (fila != null) {
            if (fila.moveToFirst()) {
                do {
                    TrabajoItem trabajoCompleto = new TrabajoItem();
                    trabajoCompleto.IdOrden =fila.getString(fila.getColumnIndex("IdOrden"));
                    Id=trabajoCompleto.IdOrden;
                } while(fila.moveToNext());
            }
            fila.close();
        }
        return Id;
    }

    /**
     * Sends a task confirmation with location, then the task's files, on a new thread; the call
     * returns at once with result as it stands then. The thread waits five seconds, reads the
     * location from Datos and sends TareaRecoger3. Only after a non-error answer does it mark
     * Enviada, upload each file over FTP, register each uploaded file and store Confirmada 1. Each
     * failed step is saved through envios.
     */
    public boolean ConfirmarTarea(String IdTarea, String FechaConfirmacion) {
        result=false;
        MenuActivity.MostrarProceso("Confirmando instrucción " +IdTarea.toString());
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        Thread.sleep(5000);
                        // The location comes from Datos when Latitud is set; otherwise
                        // placeholders are sent and the call still goes ahead.
                        if (Datos.Latitud != null) {
                            Lat = Datos.Latitud;
                            Lon = Datos.Longitud;
                            Dir = Datos.Direccion;
                        } else {
                            Lat = "N/D";
                            Lon = "N/D";
                            Dir = "No encontrada";


                        }

                    ArrayList<TrabajoItem> ImagenTarea = new ArrayList<>();
                    // The file list is read before sending, from the task's bridebex_tarea_archivo
                    // rows.
                    ImagenTarea = RecuperaArchivos(ImagenTarea, Integer.valueOf(IdTarea));

                    ArrayList<DatosItems> Valores = new ArrayList<>();
                        DatosItems item = new DatosItems();
                        item.Valor ="arg1:" + IdTarea;
                        Valores.add(item);
                        item = new DatosItems();
                        item.Valor ="arg2:" + Datos.activar.Usuario;
                        Valores.add(item);
                        item = new DatosItems();
                        item.Valor ="arg3:" + Datos.activar.CodigoCliente;
                        Valores.add(item);
                        item = new DatosItems();
                        // arg4 joins latitude and longitude with @, for example "N/D@N/D" when no
                        // location is known.
                        item.Valor ="arg4:" + Lat+"@"+Lon;
                        Valores.add(item);
                        item = new DatosItems();
                        // Apostrophes in the address become commas before sending, and the changed
                        // text stays in the Dir field.
                        if (Dir.contains("'")) {
                            Dir = Dir.replace("'",",");
                        }
                        item.Valor ="arg5:" + Dir;
                        Valores.add(item);
                        item = new DatosItems();
                        item.Valor ="arg6:" + FechaConfirmacion;
                        Valores.add(item);

                        ConexionServicio conexion = new ConexionServicio();
                        String TrabajoRecuperado = conexion.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "TareaRecoger3", Valores, "No");
                        Thread.sleep(200);
                        // On "error" the arguments are queued under "Tarea", the task gets Cola 1
                        // and stays unconfirmed locally. Datos.Confirmando is cleared and the list
                        // reloaded here only when the Trabajos window is open.
                        if (TrabajoRecuperado.equalsIgnoreCase("error")) {
                            Datos.activar.envios.Guardar("Tarea", Valores);
                            ContentValues _valores = new ContentValues();
                            _valores.put("Cola", 1);
                            Datos.activar.cnn.Actualizar("bridebex_tarea", _valores, "Id='" + IdTarea + "'");
                            if (Datos.Ventana.equalsIgnoreCase("Trabajos")) {
                                Datos.Confirmando=false;
                                TrabajosFragment.CargarTrabajos("");
                            }
                        } else {
                            ContentValues _valores = new ContentValues();
                            // Enviada 1 records the non-error answer before the files are handled,
                            // so it is set even if every upload then fails.
                            _valores.put("Enviada", 1);
                            Datos.activar.cnn.Actualizar("bridebex_tarea", _valores, "Id='" + IdTarea + "'");
                            for (TrabajoItem item1 : ImagenTarea) {
                                ArrayList<DatosItems> Valores1 = new ArrayList<>();
                                // Files are uploaded from the GFRoute/MisFotos folder under
                                // external storage, with a new argument list for each file.
                                String RespuestaImagen = conexion.ConexionServicioFTP(Datos.activar.FTP_URL, Datos.activar.FTP_USUARIO, Datos.activar.FTP_PWD, Datos.activar.FTP_CARPETA, Datos.activar.FTP_PUERTO, Datos.Modo, item1.Archivo, Environment.getExternalStorageDirectory().toString() + "/GFRoute/MisFotos/");
                                Thread.sleep(200);
                                // A failed upload queues the file path under "ArchivoTarea" and
                                // sets Cola 1 on every archive row of the task, not only this
                                // file's row.
                                if (RespuestaImagen.equalsIgnoreCase("error")) {
                                    DatosItems item3 = new DatosItems();
                                    item3.Valor ="arg1:" + item1.Archivo;
                                    Valores1.add(item3);
                                    Datos.activar.envios.Guardar("ArchivoTarea", Valores1);
                                    ContentValues _valores1 = new ContentValues();
                                    _valores1.put("Cola", 1);
                                    Datos.activar.cnn.Actualizar("bridebex_tarea_archivo", _valores1, "IdTarea='" + IdTarea + "'");
                                } else {
                                    // The registration receives the bare file name, with the
                                    // folder prefix stripped from the stored path.
                                    String RealFileName = item1.Archivo.replace(Environment.getExternalStorageDirectory().toString() + "/GFRoute/MisFotos/", "");
                                    item = new DatosItems();
                                    item.Valor = "arg1:" + Datos.activar.Usuario;
                                    Valores1.add(item);
                                    item = new DatosItems();
                                    item.Valor = "arg2:" + item1.NumeroDocumentoArchivo;
                                    Valores1.add(item);
                                    item = new DatosItems();
                                    item.Valor = "arg3:" + RealFileName;
                                    Valores1.add(item);
                                    item = new DatosItems();
                                    item.Valor = "arg4:" + item1.Comentario;
                                    Valores1.add(item);
                                    ConexionServicio conexion1 = new ConexionServicio();
                                    String RegistraImagenTarea = conexion1.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "ArchivoTareaRecoger", Valores1, "No");
                                    Thread.sleep(200);
                                    // A failed registration is queued under
                                    // "RegistroArchivoTarea"; the file has already been uploaded
                                    // at this point.
                                    if (RegistraImagenTarea.equalsIgnoreCase("error")) {
                                            Datos.activar.envios.Guardar("RegistroArchivoTarea", Valores1);
                                    }
                                }
                            }
                            // result ends as the outcome of the local update, which marks the task
                            // confirmed with the FechaMostrar date and clears Cola.
                            result=true;
                            ContentValues _valoresC = new ContentValues();
                            _valoresC.put("FechaFinalizacion", Datos.activar.FechaMostrar(Datos.activar.FechaToString()));
                            _valoresC.put("Confirmada", 1);
                            _valoresC.put("Cola", 0);
                            result=Datos.activar.cnn.Actualizar("bridebex_tarea", _valoresC, "Id='" + IdTarea + "'");
                            Datos.Confirmando=false;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Datos.Confirmando=false;
                    } finally {
                        // Runs whatever the outcome, including after an interruption, clearing the
                        // progress text and reloading the list through MenuActivity._ftTrabajos.
                        MenuActivity.MostrarProceso("");
                        MenuActivity._ftTrabajos.CargarTrabajos("");
                    }
                }
            }).start();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Finds the task's order through OrdenDeTarea, loads its tasks with 0-based positions from
     * TareasFuentesDar, and locates the given task in that list by IdTarea.
     */
    public void RecorrerTareas(String IdTarea) {
        int IdOrden=OrdenDeTarea(IdTarea);
        ArrayList<TrabajoItem> TareasTrabajo = new ArrayList<>();
        TareasTrabajo = TareasFuentesDar(String.valueOf(IdOrden));

        for (TrabajoItem item : TareasTrabajo){
            if (IdTarea.equalsIgnoreCase(item.IdTarea)) {
                if (TareasTrabajo.size()==item.PosicionTarea) {
                    //SiguienteTarea
                }
            }
        }

    }

    /**
     * Returns the task's IdOrden, or 0 when no task matches; if several rows match, the last one
     * wins.
     */
    public int OrdenDeTarea(String IdTarea) {
        int IdOrden=0;
        String selectConsulta = "Select IdOrden from bridebex_tarea where Id='"+ IdTarea +"'";
        Cursor fila = Datos.activar.cnn.Consultar(selectConsulta);
        if (fila != null) {
            if (fila.moveToFirst()) {
                do {
                    IdOrden=fila.getInt(fila.getColumnIndex("IdOrden"));
                } while(fila.moveToNext());
            }
            fila.close();
        }
        return IdOrden;
    }

    /**
     * Clears Saltada on the task so it can again be picked as the pending task when the lists
     * compute Activa; returns the result of the update.
     */
    public boolean VolverTareaAnterior(String IdTarea) {
        result=false;
        try {
            ContentValues _valores = new ContentValues();
            _valores.put("Saltada", 0);
            result=Datos.activar.cnn.Actualizar("bridebex_tarea", _valores, "Id='" + IdTarea + "'");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the NumeroDocumento of order Id, or an empty string when there is no such order.
     */
    public String ConsultaNumeroDocumento(String Id){
        String NumeroDocumento = "";
        String selectConsulta = "Select NumeroDocumento from bridebex_orden_de_trabajo where Id='"+ Id +"'";
        Cursor fila = Datos.activar.cnn.Consultar(selectConsulta);

        if (fila != null) {
            if (fila.moveToFirst()) {
                do {
                    NumeroDocumento = fila.getString(fila.getColumnIndex("NumeroDocumento"));
                } while(fila.moveToNext());
            }
            fila.close();
        }
        return NumeroDocumento;
    }

    /**
     * Fetches one order on a new thread through the "Ordenes" service with ConductorOrdenRecoger.
     * When Resultado is 1 it saves the data with GuardarTrabajo under the key "TrabajoDar", shows
     * a notification with the order's NumeroDocumento and reloads the list if the Trabajos window
     * is open. Only then does it call ConductorOrdenRecogida with the same id and remove
     * notification pIdNotificacion. Any exception is swallowed.
     */
    public void TrabajoConductorRecuperar(final String pIdInstruccion, final int pIdNotificacion) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    WebService mWebService = new WebService();
                    ItemRespuesta respuesta = mWebService.Ejecutar("Ordenes","ConductorOrdenRecoger",pIdInstruccion);
                    // Any Resultado other than 1 does nothing, and the notification stays.
                    if (respuesta.Resultado==1) {
                        Datos.activar.trabajos.GuardarTrabajo(respuesta.Datos,"TrabajoDar");

                        // pIdInstruccion is used as the order Id here, and an order not stored
                        // under it yields an empty number in the message.
                        String Numero = Datos.activar.trabajos.ConsultaNumeroDocumento(pIdInstruccion);
                        // The anonymous subclass attaches the FirebaseApp application context in
                        // its instance initializer, giving the directly constructed service object
                        // a context to build the notification with.
                        new MyFirebaseMessagingService() {{ attachBaseContext(FirebaseApp.getInstance().getApplicationContext()); }}.mostrarNotificationOrden("Recibida instrucción con Nº Documento: " + Numero);
                        if (Datos.Ventana.equalsIgnoreCase("Trabajos")) {
                            TrabajosFragment.CargarTrabajos("");
                        }
                        ItemRespuesta respuesta2 = new ItemRespuesta();
                        respuesta2 = mWebService.Ejecutar("Ordenes","ConductorOrdenRecogida",pIdInstruccion);
                        Datos.activar.notificacion.BorrarNotificacion(pIdNotificacion);
                    }
                } catch (Exception ex) {
                }
            }
        }).start();
    }

    /**
     * Same flow as TrabajoConductorRecuperar, but with ComercialRecogerOrden, and with no
     * follow-up call and no notification removal.
     */
    public void TrabajoComercialRecuperar(final String pIdInstruccion) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    WebService mWebService = new WebService();
                    ItemRespuesta respuesta = mWebService.Ejecutar("Ordenes","ComercialRecogerOrden",pIdInstruccion);
                    if (respuesta.Resultado==1) {
                        Datos.activar.trabajos.GuardarTrabajo(respuesta.Datos,"TrabajoDar");
                        String Numero = Datos.activar.trabajos.ConsultaNumeroDocumento(pIdInstruccion);
                        new MyFirebaseMessagingService() {{ attachBaseContext(FirebaseApp.getInstance().getApplicationContext()); }}.mostrarNotificationOrden("Recibida instrucción con Nº Documento: " + Numero);
                        if (Datos.Ventana.equalsIgnoreCase("Trabajos")) {
                            TrabajosFragment.CargarTrabajos("");
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }).start();
    }

    /**
     * Downloads the user's order history with HistorialTrabajoDarComercial on a new thread,
     * replaces the local tables through the two-argument GuardarTrabajoHistorial, then reloads the
     * list.
     */
    public void TrabajosRecuperarDeServidor(TrabajosFragment pFragment) {

        new Thread(new Runnable() {

            public void run() {
                String TrabajoRecuperado="";
                ConexionServicio conexion1 = new ConexionServicio();
                ArrayList<DatosItems> Valores1 = new ArrayList<>();
                DatosItems item1 = new DatosItems();
                item1.Valor ="arg1:" + Datos.activar.Usuario;
                Valores1.add(item1);

                try {
                    TrabajoRecuperado = conexion1.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "HistorialTrabajoDarComercial", Valores1, "No");
                } catch (Exception e) {
                    // After a failed call TrabajoRecuperado is still "", not null, so the block
                    // below also runs. Parsing "" throws JSONException inside
                    // GuardarTrabajoHistorial before any delete, so the local data is kept and the
                    // list is reloaded a second time.
                    TrabajosFragment.CargarTrabajos("");
                }
                if (TrabajoRecuperado!=null) {
                    Datos.activar.trabajos.GuardarTrabajoHistorial(TrabajoRecuperado, "TrabajoDar");
                    TrabajosFragment.CargarTrabajos("");
                }
            }
        }).start() ;
    }

    /**
     * Runs SincronizarTrabajos on a new thread, with a progress message shown until it finishes;
     * its boolean result is discarded.
     */
    public void SincronizarTrabajosSegundoPlano() {
        try {
            MenuActivity.MostrarProceso("Sincronizando trabajos ...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SincronizarTrabajos();
                    MenuActivity.MostrarProceso("");
                }
            }).start();

        } catch (Exception ex) {

        }
    }


    /**
     * Asks the "Ordenes" service for the current user's ComercialOrdenesVigentes. When Resultado
     * is 1 it replaces the local orders and tasks through the one-argument GuardarTrabajoHistorial
     * and reloads the list. It blocks the calling thread and returns false for any other Resultado
     * or on an exception.
     */
    public boolean SincronizarTrabajos() {
        try {
            WebService mWebService = new WebService();
            ItemRespuesta respuesta;
            // Parameters go as JSON-like text with single quotes, e.g. { 'Usuario':'u1' } for user
            // u1.
            String Parametros="{ 'Usuario':'" + Datos.activar.Usuario + "' }";

            respuesta = mWebService.Ejecutar("Ordenes", "ComercialOrdenesVigentes", Parametros);
            if (respuesta.Resultado == 1) {
                // The one-argument overload clears both tables before parsing, so malformed Datos
                // leaves the local list empty.
                GuardarTrabajoHistorial(respuesta.Datos);
                TrabajosFragment.CargarTrabajos("");
            } else {
                return false;
            }
        } catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Same two-pass load as the two-argument overload, for a payload that is a bare JSON array.
     * Here both tables are emptied first, before the null check and before parsing, so null or
     * malformed input leaves no orders or tasks.
     */
    public Boolean GuardarTrabajoHistorial(String jsonTrabajos) {

        Datos.activar.cnn.Eliminar("bridebex_orden_de_trabajo", "");
        Datos.activar.cnn.Eliminar("bridebex_tarea", "");
        Boolean resultado=true;
        Gson gson = new Gson();
        SimpleDateFormat formato = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        JSONArray json_array;

        if (jsonTrabajos != null) {
            try {
                // The top-level value must be an array, e.g. [order, task, task, order, task];
                // anything else throws JSONException and stops the load with the tables already
                // empty.
                json_array = new JSONArray(jsonTrabajos);

                for(int i = 0; i < json_array.length(); i++) {
                    JSONObject jsonObject = json_array.getJSONObject(i);
                    try{
                        ContentValues _valores = new ContentValues();
                        // Las filas sin NumeroDocumento son tareas de la última orden leída
                        boolean ExisteOrden;
                        try {
                            jsonObject.getString("NumeroDocumento");
                            ExisteOrden = true;
                        } catch (JSONException e) {
                            ExisteOrden = false;
                            e.printStackTrace();
                        }
                        if (ExisteOrden==false) {
                            _valores.put("Id",  jsonObject.getInt("Id"));
                            _valores.put("IdOrden",  jsonObject.getInt("IdOrden"));
                            _valores.put("Orden",  jsonObject.getInt("Orden"));
                            // Same PrimerDetalle rule: only the first task after an inserted order
                            // sets EmpresaCarga and FechaCarga.
                            if (PrimerDetalle==1) {
                                ContentValues _valores1 = new ContentValues();
                                _valores1.put("EmpresaCarga", jsonObject.getString("Nombre"));
                                _valores1.put("FechaCarga", jsonObject.getString("FechaEnvio"));
                                Datos.activar.cnn.Actualizar("bridebex_orden_de_trabajo", _valores1, "Id='" + jsonObject.getString("IdOrden")+ "'");
                            }

                            // Each task with a FechaEnvio overwrites the order's FechaFin, which
                            // drives expiry in TrabajosFuentesDarNueva.
                            if (!jsonObject.getString("FechaEnvio").toString().equalsIgnoreCase("")) {
                                ContentValues _valores1 = new ContentValues();
                                _valores1.put("FechaFin",jsonObject.getString("FechaEnvio"));
                                Datos.activar.cnn.Actualizar("bridebex_orden_de_trabajo", _valores1, "Id='" + jsonObject.getString("IdOrden")+ "'");
                            }

                            _valores.put("Descripcion",  jsonObject.getString("Descripcion"));
                            _valores.put("FechaPrevistaFin",  jsonObject.getString("FechaEnvio"));
                            _valores.put("Nombre",  jsonObject.getString("Nombre"));
                            _valores.put("Direccion",  jsonObject.getString("Direccion"));
                            _valores.put("CPostal",  jsonObject.getString("CPostal"));
                            _valores.put("Pais",  jsonObject.getString("Pais"));
                            _valores.put("Provincia",  jsonObject.getString("Provincia"));
                            _valores.put("Poblacion",  jsonObject.getString("Poblacion"));
                            _valores.put("Formulario",  jsonObject.getString("Formulario"));
                            _valores.put("Observaciones",  jsonObject.getString("Observaciones"));
                            if (!jsonObject.getString("FechaFinalizacion").equalsIgnoreCase("")) {
                                _valores.put("Confirmada", 1);
                                _valores.put("FechaFinalizacion", jsonObject.getString("FechaFinalizacion"));
                            } else {
                                _valores.put("Confirmada", 0);
                            }
                            _valores.put("Cola",  0);
                            _valores.put("Saltada",  0);
                            Datos.activar.cnn.Insertar("bridebex_tarea", _valores);
                            PrimerDetalle++;
                        } else{
                            // Duplicates inside the payload are skipped, and PrimerDetalle keeps
                            // counting from the previous order.
                            if  (ComprobarOrden(jsonObject.getString("NumeroDocumento"))==false) {
                                PrimerDetalle=0;

                                _valores.put("Id",  jsonObject.getInt("Id"));
                                _valores.put("NumeroDocumento",  jsonObject.getString("NumeroDocumento"));
                                _valores.put("CodigoCliente",  jsonObject.getString("CodigoCliente"));
                                _valores.put("De",  jsonObject.getString("De"));
                                _valores.put("Para",  jsonObject.getString("Para"));
                                _valores.put("FechaFin",  jsonObject.getString("FechaPrevistaFin"));

                                // Same rebuild as the two-argument overload, with a zero-padded
                                // hour and a year-first date. A missing time part throws an
                                // unchecked exception out of the method after the tables were
                                // cleared.
                                String[] parts = jsonObject.getString("FechaEnvio").split(" ");
                                String fecha = parts[0];
                                String Hora = parts[1];
                                String[] tiempo = Hora.split(":");
                                int hora = Integer.valueOf(tiempo[0]);
                                String horafin;
                                if (hora < 10) {
                                    horafin = "0" + String.valueOf(hora);
                                } else {
                                    horafin = String.valueOf(hora);
                                }
                                String fechacompleta = horafin + ":" + tiempo[1] + ":" + tiempo[2];
                                String[] Fecha = fecha.split("/");
                                _valores.put("FechaEnvio", Fecha[2] + "/" + Fecha[1] + "/" + Fecha[0] + " " + fechacompleta);

                                if (Datos.activar.TipoDeOperario.equalsIgnoreCase("T")) {
                                    _valores.put("FechaEntrega", Datos.activar.FechaMostrar(Datos.activar.FechaToString()));
                                } else {
                                    if (jsonObject.getString("FechaEntrega").equalsIgnoreCase("")==false) {
                                        _valores.put("FechaEntrega",jsonObject.getString("FechaEntrega"));
                                        _valores.put("EstadoInstruccion", 1);
                                    } else {
                                        _valores.put("EstadoInstruccion", 0);
                                    }
                                }
                                _valores.put("Nombre",  jsonObject.getString("Nombre"));
                                _valores.put("Nombre2",  jsonObject.getString("Nombre2"));
                                _valores.put("Direccion",  jsonObject.getString("Direccion"));
                                _valores.put("Direccion2",  jsonObject.getString("Direccion2"));
                                _valores.put("CPostal",  jsonObject.getString("CPostal"));
                                _valores.put("Pais",  jsonObject.getString("Pais"));
                                _valores.put("Provincia",  jsonObject.getString("Provincia"));
                                _valores.put("Poblacion",  jsonObject.getString("Poblacion"));
                                _valores.put("Formulario",  jsonObject.getString("Formulario"));
                                _valores.put("Observaciones",  jsonObject.getString("Observaciones"));
                                _valores.put("Visible",  1);
                                Datos.activar.cnn.Insertar("bridebex_orden_de_trabajo", _valores);
                                PrimerDetalle++;
                            }
                        }
                    }catch(Exception ex){
                        throw ex;
                    }
                }

                // State pass: EstadoInstruccion becomes 3 when every task is confirmed and 2 when
                // some are; otherwise the value set at insert stays.
                Cursor fila = Datos.activar.cnn.Consultar("Select * from bridebex_orden_de_trabajo");
                if (fila != null) {
                    if (fila.moveToFirst()) {
                        do {
                            TrabajoItem trabajoCompleto = new TrabajoItem();
                            trabajoCompleto.Id = fila.getString(fila.getColumnIndex("Id"));
                            ContentValues _valores = new ContentValues();
                            if (AlgoConfirmado(trabajoCompleto.Id)==true) {
                                if (TodoConfirmado(trabajoCompleto.Id)==true) {
                                    _valores.put("EstadoInstruccion", 3);
                                } else {
                                    _valores.put("EstadoInstruccion", 2);
                                }
                                Datos.activar.cnn.Actualizar("bridebex_orden_de_trabajo", _valores, "Id='" + trabajoCompleto.Id + "'");
                            }

                        } while(fila.moveToNext());
                    }
                    fila.close();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultado;
    }
}
