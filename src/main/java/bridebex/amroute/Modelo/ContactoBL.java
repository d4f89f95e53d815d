/*
 * Keeps a per-account contact list in the local table bridebex_contactos and reads it back for the
 * screens. SincronizarContactos fetches contacts as JSON from the "UsuariosDar" service call,
 * deletes the account's stored rows, refills them through GuardarContactos and reloads the
 * contacts view. SincronizarContactosSegundoPlano runs that sync on a new thread between two
 * progress messages. The read methods build SQL from either the active session in Datos.activar or
 * the ids passed in, map each row to a ContactosItems and choose a display name for it. Read
 * errors appear as a short Toast on Datos.MenuActivity instead of being thrown.
 */
package bridebex.amroute.Modelo;

import bridebex.amroute.ContactosFragment;
import bridebex.amroute.MenuActivity;
import bridebex.amroute.WebService.ItemRespuesta;
import bridebex.amroute.WebService.WebService;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.Toast;

import com.cylalix.ContactosItems;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactoBL {

    /**
     * Returns the first contact whose Usuario column equals usuario for the active session's user
     * and client. If no row matches or the query throws, the empty ContactosItems built above
     * comes back instead of null. NombreAMostrar is not set here.
     */
    public ContactosItems ContactoDar( String usuario) {
        ContactosItems reg = new ContactosItems();
        try {
            // Each value goes through Datos.Funciones.Comillas, so the resulting query text
            // depends on how that helper quotes its input.
            String SQL = "Select * from bridebex_contactos where IdUsuario="+Datos.Funciones.Comillas(Datos.activar.Usuario) + " and CodigoCliente=" + Datos.Funciones.Comillas(Datos.activar.CodigoCliente) + " AND Usuario = " + Datos.Funciones.Comillas(usuario);
            Cursor Cursor = Datos.activar.cnn.Consultar(SQL);
            if (Cursor != null) {

                if (Cursor.moveToFirst()) {
                    reg = new ContactosItems();
                    reg.Usuario = Cursor.getString(Cursor.getColumnIndex("Usuario"));
                    reg.Nombre = Cursor.getString(Cursor.getColumnIndex("Nombre"));
                    // The column KeyNotificacion is copied into the field spelled KeyNotifiacion,
                    // so renaming either side must keep this mapping. GuardarContactos puts no
                    // KeyNotificacion value, so rows it inserts carry whatever the table gives
                    // that column.
                    reg.KeyNotifiacion = Cursor.getString(Cursor.getColumnIndex("KeyNotificacion"));
                    reg.NombreCorto = Cursor.getString(Cursor.getColumnIndex("NombreCorto"));
                    reg.TipoDeOperario = Cursor.getString(Cursor.getColumnIndex("TipoDeOperario"));
                }
                Cursor.close();
            }
        } catch (Exception e) {
            Toast.makeText(Datos.MenuActivity, "Error al recuperar contacto " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return reg;
    }

    /**
     * Returns every stored contact for the given user and client, in NombreCorto order from the
     * SQL, keeping only rows whose chosen name contains CadenaAFiltrar. Only the name is
     * lowercased, not the filter: the filter "ab" matches the name "AB", while the filter "AB"
     * matches nothing. An empty filter keeps every row, because contains("") is true for any
     * string.
     */
    public ArrayList<ContactosItems> ContactosDar(String IdUsuario, String CodigoCliente, String CadenaAFiltrar) {
        ArrayList<ContactosItems> ListaRetornar = new ArrayList<ContactosItems>();
        try {
            String SQL = "Select * from bridebex_contactos where IdUsuario='"+IdUsuario + "' and CodigoCliente='" + CodigoCliente + "' ORDER BY NombreCorto";
            Cursor Cursor = Datos.activar.cnn.Consultar(SQL);
            if (Cursor != null) {
                if (Cursor.moveToFirst()) {
                    do {
                        ContactosItems reg = new ContactosItems();
                        reg.Usuario = Cursor.getString(Cursor.getColumnIndex("Usuario"));
                        reg.Nombre = Cursor.getString(Cursor.getColumnIndex("Nombre"));
                        reg.KeyNotifiacion = Cursor.getString(Cursor.getColumnIndex("KeyNotificacion"));
                        reg.NombreCorto = Cursor.getString(Cursor.getColumnIndex("NombreCorto"));
                        reg.TipoDeOperario = Cursor.getString(Cursor.getColumnIndex("TipoDeOperario"));

                        //Solo muestra si no tiene bando de buscar un contacto en especial o si lo tiene muestra el contaco si lo contiene
                        if (reg.NombreCorto!=null) {
                            // A non-empty NombreCorto is both the only name tested and the one
                            // displayed. For example, with NombreCorto "ab", Nombre "ab cd" and
                            // filter "cd", the row is dropped.
                            if (!reg.NombreCorto.equalsIgnoreCase("")) {
                                if (reg.NombreCorto.toLowerCase().contains(CadenaAFiltrar)) {
                                    reg.NombreAMostrar = reg.NombreCorto;
                                    ListaRetornar.add(reg);
                                }
                            } else {
                                // An empty NombreCorto falls back to Nombre for both filtering and
                                // display.
                                if (reg.Nombre.toLowerCase().contains(CadenaAFiltrar)) {
                                    reg.NombreAMostrar = reg.Nombre;
                                    ListaRetornar.add(reg);
                                }
                            }
                        } else {
                            // A null NombreCorto takes the same fallback, so null and "" are
                            // treated alike.
                            if (reg.Nombre.toLowerCase().contains(CadenaAFiltrar)) {
                                reg.NombreAMostrar = reg.Nombre;
                                ListaRetornar.add(reg);
                            }
                        }

                    } while (Cursor.moveToNext());
                }
                Cursor.close();
            }
        } catch (Exception e) {
            // On any exception the rows gathered before the failure are still returned, so the
            // list can be partial.
            Toast.makeText(Datos.MenuActivity, "Error On Create Options menu " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return ListaRetornar;
    }

    /**
     * Works like ContactosDar, but the query keeps only rows with TipoDeOperario 'M'. The rows
     * stay in the query's NombreCorto order even though the Usuario value is what gets shown.
     */
    public ArrayList<ContactosItems> ContactosConductorDar(String IdUsuario, String CodigoCliente, String CadenaAFiltrar) {
        ArrayList<ContactosItems> ListaRetornar = new ArrayList<ContactosItems>();
        try {
            String SQL = "Select * from bridebex_contactos where IdUsuario='"+IdUsuario + "' and CodigoCliente='" + CodigoCliente + "' and TipoDeOperario='M' ORDER BY NombreCorto ";
            Cursor Cursor = Datos.activar.cnn.Consultar(SQL);
            if (Cursor != null) {
                if (Cursor.moveToFirst()) {
                    do {
                        ContactosItems reg = new ContactosItems();
                        reg.Usuario = Cursor.getString(Cursor.getColumnIndex("Usuario"));
                        reg.Nombre = Cursor.getString(Cursor.getColumnIndex("Nombre"));
                        reg.KeyNotifiacion = Cursor.getString(Cursor.getColumnIndex("KeyNotificacion"));
                        reg.NombreCorto = Cursor.getString(Cursor.getColumnIndex("NombreCorto"));
                        reg.TipoDeOperario = Cursor.getString(Cursor.getColumnIndex("TipoDeOperario"));

                        //Solo muestra si no tiene bando de buscar un contacto en especial o si lo tiene muestra el contaco si lo contiene

                        if (reg.TipoDeOperario.equalsIgnoreCase("M")) { //Mensajeria
                            // For 'M' rows the Usuario value is both the filter target and the
                            // display name, and NombreCorto and Nombre are ignored.
                            if (reg.Usuario.toLowerCase().contains(CadenaAFiltrar)) {
                                reg.NombreAMostrar = reg.Usuario;
                                ListaRetornar.add(reg);
                            }
                        } else {//Operario: se utiliza el nombre corto o el nombre
                            // Any other type uses the same rule as ContactosDar: a non-empty
                            // NombreCorto is used, otherwise Nombre.
                            if (reg.NombreCorto != null) {
                                if (!reg.NombreCorto.equalsIgnoreCase("")) {
                                    if (reg.NombreCorto.toLowerCase().contains(CadenaAFiltrar)) {
                                        reg.NombreAMostrar = reg.NombreCorto;
                                        ListaRetornar.add(reg);
                                    }
                                } else {
                                    if (reg.Nombre.toLowerCase().contains(CadenaAFiltrar)) {
                                        reg.NombreAMostrar = reg.Nombre;
                                        ListaRetornar.add(reg);
                                    }
                                }
                            } else {
                                if (reg.Nombre.toLowerCase().contains(CadenaAFiltrar)) {
                                    reg.NombreAMostrar = reg.Nombre;
                                    ListaRetornar.add(reg);
                                }
                            }
                        }

                    } while (Cursor.moveToNext());
                }
                Cursor.close();
            }
        } catch (Exception e) {
            Toast.makeText(Datos.MenuActivity, "Error On Create Options menu " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return ListaRetornar;
    }

    /**
     * Inserts one row per element of a top-level JSON array. Each row is tagged with the active
     * session's user and client code, and the JSON field Usuario becomes the column Usuario. Null
     * input returns true without inserting anything. Invalid JSON, or an element missing any of
     * the four fields, makes org.json throw JSONException, so the method returns false and keeps
     * the rows already inserted. Nothing is deleted here; SincronizarContactos clears the table
     * before calling this.
     */
    public Boolean GuardarContactos(String datosJson){
        Gson gson = new Gson();
        JSONArray jsonarray;
        if (datosJson != null) {
            try {

                jsonarray = new JSONArray(datosJson);
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject objeto = jsonarray.getJSONObject(i);

                    ContentValues reg = new ContentValues();

                    reg.put("IdUsuario", Datos.activar.Usuario);
                    reg.put("CodigoCliente", Datos.activar.CodigoCliente);
                    reg.put("Usuario", objeto.getString("Usuario"));
                    reg.put("Nombre", objeto.getString("Nombre"));
                    reg.put("NombreCorto", objeto.getString("NombreCorto"));
                    reg.put("TipoDeOperario", objeto.getString("TipoDeOperario"));

                    Datos.activar.cnn.Insertar("bridebex_contactos",reg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        }
        return true;
    }

    /**
     * Variant for a JSON object whose contact array sits under the key ElementoPadre. Here the
     * stored Usuario comes from the element's IdUsuario field. For example,
     * {"X":[{"IdUsuario":"u1",...}]} with ElementoPadre "X" stores Usuario "u1". Null input and
     * failures are handled as in the single-argument version.
     */
    public Boolean GuardarContactos(String datosJson, String ElementoPadre){
        Gson gson = new Gson();
        if (datosJson != null) {
            try {

                JSONObject jsonObject = new JSONObject(datosJson);
                JSONArray jsonArray = jsonObject.getJSONArray(ElementoPadre);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objeto = jsonArray.getJSONObject(i);
                    ContentValues reg = new ContentValues();
                    reg.put("IdUsuario", Datos.activar.Usuario);
                    reg.put("CodigoCliente", Datos.activar.CodigoCliente);
                    reg.put("Usuario", objeto.getString("IdUsuario"));
                    reg.put("Nombre", objeto.getString("Nombre"));
                    reg.put("NombreCorto", objeto.getString("NombreCorto"));
                    reg.put("TipoDeOperario", objeto.getString("TipoDeOperario"));
                    Datos.activar.cnn.Insertar("bridebex_contactos",reg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        }
        return true;
    }

    /**
     * Shows the progress text, then runs SincronizarContactos on a new thread and clears the text
     * with "" when the sync ends, whether it succeeded or not. The sync's boolean result is
     * discarded. The catch covers only the progress call and the thread start, not errors raised
     * inside the thread.
     */
    public void SincronizarContactosSegundoPlano(){

        try {
            Datos.MenuActivity.MostrarProceso("Actualizando contactos ...");

            new Thread(new Runnable() {
                public void run() {
                    SincronizarContactos();
                    Datos.MenuActivity.MostrarProceso("");
                }
            }).start();

        } catch (Exception ex){
        }
    }

    public boolean SincronizarContactos(){

        try {
            //Nombre del Ws y nombre de la función a trabajar
            ItemRespuesta Respuesta = new WebService().Ejecutar("Mensajeria","UsuariosDar","{ 'Usuario':'"+ Datos.activar.Usuario+"' }");
            // Any Resultado other than 1 leaves the stored contacts untouched and returns false.
            if (Respuesta.Resultado==1){

                // The delete filters only on IdUsuario, so it removes this user's rows under every
                // CodigoCliente, not just the current one.
                Datos.activar.cnn.Eliminar("bridebex_contactos","IdUsuario='"+Datos.activar.Usuario+"'");
                boolean bGuardados = GuardarContactos(Respuesta.Datos);
                // The view is reloaded with an empty filter even when saving failed, so it shows
                // whatever rows were inserted before the failure.
                ContactosFragment.CargarContactos("");
                if (!bGuardados) {
                    return false;
                }

            } else {
                return false;
            }

        } catch (Exception ex) {

            ex.printStackTrace();
            // An exception raised after the delete returns false and can leave the table empty or
            // partly refilled.
            return false;

        }
        return true;
    }

}
