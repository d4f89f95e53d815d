/*
 * Describes the app's SQLite schema in memory and brings an existing database up to match it. The
 * constructor registers twelve tables in the shared Tablas map. Each table is built by one Añadir_
 * method as a Tabla whose Columna entries are keyed by name. Verificar then walks that map: a
 * table that cannot be probed is created from its columns, and a table that exists gets an ALTER
 * TABLE ADD for each declared column it lacks. Columns are only ever added, never dropped or
 * retyped, so removing or changing one here leaves the database as it is.
 */
package bridebex.amroute.Modelo;

import android.database.Cursor;

import java.util.Enumeration;
import java.util.Hashtable;

public class EstructuraBD {
    /**
     * Schema registry keyed by table name, filled by the constructor and read by Verificar.
     * Hashtable iteration order is unspecified, so tables are verified in no fixed order and
     * nothing can rely on one being created before another.
     */
    Hashtable<String, Tabla> Tablas = new Hashtable<String, Tabla>();

    /**
     * The call order below does not change the result, since each table lands under its own name.
     * Each Añadir_ method catches its own exceptions and its false return is ignored here, so a
     * failing definition just leaves that table out of Tablas.
     */
    public EstructuraBD() {
        try {
            Añadir_bridebex_configuracion();
            Añadir_bridebex_contactos();
            Añadir_bridebex_mensajes_enviados();
            Añadir_bridebex_mensajes_recibidos();
            Añadir_bridebex_fotos_enviadas();
            Añadir_bridebex_fotos_recibidas();
            Añadir_bridebex_orden_de_trabajo();
            Añadir_bridebex_tarea();
            Añadir_bridebex_envios();
            Añadir_bridebex_tarea_archivo();
            Añadir_bridebex_log();
            Añadir_bridebex_notificacion();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns true only after every registered table has been checked and, where needed, created
     * or altered. The first exception from SQL execution or cursor handling ends the whole pass
     * with false. Tables already processed keep their new state and later ones stay unchecked.
     */
    public boolean Verificar() {
        try {

            Enumeration<String> enumKey = Tablas.keys();

            while (enumKey.hasMoreElements()) {

                String claveTabla = enumKey.nextElement();
                Tabla tabla = Tablas.get(claveTabla);

                // Taken before the branch so that both the create path and the alter path walk the
                // same column set. Because Hashtable gives no insertion order, created tables get
                // their columns in an unspecified order, and rows must be read by column name, not
                // by position.
                Enumeration<String> enumKeyColumnas = tabla.Columnas.keys();

                boolean existe = false;
                // Reset for each table so that the comma separator starts over in every CREATE
                // statement.
                boolean esPrimero=true;

                // The condition 1 = 0 never holds, so the probe returns no rows and only tests
                // whether the table can be selected from.
                String sql = "SELECT * FROM " + tabla.Nombre + " where 1 = 0 ";

                // A table counts as existing only when Consultar returns a non-null cursor without
                // throwing. Any exception is swallowed and treated as a missing table. The cursor
                // is closed at once because only its presence matters.
                try {
                    Cursor c = Datos.activar.cnn.Consultar(sql);
                    if (c!=null) { existe=true; c.close(); }
                } catch (Exception ex) {}

                if(!existe) {

                    // The if not exists clause keeps the statement harmless when the probe failed
                    // for a reason other than a missing table.
                    String sqlCampos = "create table if not exists " + tabla.Nombre + " (";

                    while(enumKeyColumnas.hasMoreElements()){

                        String claveColumna = enumKeyColumnas.nextElement();
                        Columna columna = tabla.Columnas.get(claveColumna);

                        // The comma goes before every column except the first, so the list never
                        // starts or ends with a separator.
                        if(!esPrimero) sqlCampos+=", ";

                        // Worked example for bridebex_envios, column order aside: "create table if
                        // not exists bridebex_envios (Id integer  PRIMARY KEY  AUTOINCREMENT , Tipo
                        // Text , Argumentos Text  ) ". Doubled spaces are harmless to SQLite.
                        // Names and types go in unquoted, so they must be plain identifiers.
                        sqlCampos+=columna.Nombre + " " + columna.TipoDeDatos + " ";

                        // PRIMARY KEY is appended before AUTOINCREMENT because SQLite accepts
                        // AUTOINCREMENT only directly after INTEGER PRIMARY KEY. A column flagged
                        // autoincrement without primary key makes the statement fail and ends the
                        // pass with false.
                        if(columna.EsPrimaryKey) sqlCampos+=" PRIMARY KEY ";

                        if(columna.EsAutoIncremental) sqlCampos+=" AUTOINCREMENT ";

                        esPrimero=false;

                    }

                    // Every registered table declares at least one column, so the list is never
                    // empty. A Tabla without columns would produce an invalid statement.
                    sqlCampos += " ) ";

                    // execSQL throws on an SQL error, which reaches the outer catch and stops
                    // verification of the remaining tables.
                    Datos.activar.cnn.BaseDatos.execSQL(sqlCampos);

                } else{

                    // Unlike the probe, this queries the database object directly. The cursor has
                    // zero rows but still carries the table's column names, which is all
                    // ExisteColumnaEnTabla reads.
                    String ultimoSqlEjecutado = "SELECT * FROM " + tabla.Nombre + "  where 1 = 0";
                    Cursor c = Datos.activar.cnn.BaseDatos.rawQuery(ultimoSqlEjecutado, null);

                    while(enumKeyColumnas.hasMoreElements()){

                        String claveColumna = enumKeyColumnas.nextElement();
                        Columna columna = tabla.Columnas.get(claveColumna);

                        // Only columns absent from the table are added, and an existing column
                        // keeps its type even if it differs here. Example: registering a Text
                        // column Extra on bridebex_log makes the next pass run "ALTER TABLE
                        // bridebex_log ADD Extra Text ", and existing rows get NULL in it.
                        if(!ExisteColumnaEnTabla(c, columna.Nombre)){
                            String sqlAlterSiguiente = "ALTER TABLE "+tabla.Nombre+" ADD " ;
                            sqlAlterSiguiente+=columna.Nombre + " " + columna.TipoDeDatos + " ";
                            // Key flags are appended as in CREATE, but they only take effect for a
                            // missing column. In every registered table only Id carries them, and
                            // Id is part of each CREATE issued here.
                            if(columna.EsPrimaryKey) sqlAlterSiguiente+=" PRIMARY KEY ";
                            if(columna.EsAutoIncremental) sqlAlterSiguiente+=" AUTOINCREMENT ";
                            Datos.activar.cnn.BaseDatos.execSQL(sqlAlterSiguiente);
                        }

                    }
                    // Closed after all columns are compared, since every ExisteColumnaEnTabla call
                    // in the loop reads from this cursor.
                    c.close();

                }

            }

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    boolean ExisteTablaEnBD(Cursor c, String valor) {
        try {
            int i = c.getColumnIndexOrThrow(valor);
            c.moveToFirst();
            boolean existe=false;
            while (c.moveToNext()) {
                if (c.getString(i).equals(valor)) {
                    existe = true;
                }
            }
            return existe;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Relies on getColumnIndexOrThrow throwing IllegalArgumentException when the cursor has no
     * column of that name. Any exception is read as the column being absent.
     */
    boolean ExisteColumnaEnTabla(Cursor c,String valor){
        try {
            c.getColumnIndexOrThrow(valor);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Only two storage types can be declared. AñadirColumna turns them into the literal type names
     * Text and integer, which SQLite maps to TEXT and INTEGER affinity.
     */
    public enum enumTiposDeColumnas {
        Text,
        integer
    };

    class Tabla {

        public String Nombre;
        /**
         * Keyed by column name, so declaring a name twice keeps only the last definition.
         */
        public Hashtable<String, Columna> Columnas = new Hashtable<String, Columna>();

        /**
         * Builds a Columna, stores it under its name and returns it, though no caller here uses
         * the return value. Hashtable rejects null keys, so a null Nombre throws
         * NullPointerException, and a null tipo throws one at the switch.
         */
        public Columna AñadirColumna(String Nombre, enumTiposDeColumnas tipo, boolean EsPrimaryKey, boolean EsAutoIncremental) {
            Columna columna = new Columna();
            columna.Nombre = Nombre;

            switch (tipo) {
                case Text: {
                    columna.TipoDeDatos = "Text";
                    break;
                }
                case integer: {
                    columna.TipoDeDatos = "integer";
                    break;
                }
                // Reached only if the enum gains a constant without its own case here; such a
                // column falls back to Text.
                default: {
                    columna.TipoDeDatos = "Text";
                    break;
                }
            }

            columna.EsAutoIncremental = EsAutoIncremental;
            columna.EsPrimaryKey = EsPrimaryKey;

            Columnas.put(columna.Nombre, columna);

            return columna;
        }
    }

    /**
     * Plain value holder read by Verificar to build column definitions. Only type, PRIMARY KEY and
     * AUTOINCREMENT can be expressed, so the schema has no NOT NULL, default or foreign key
     * constraints.
     */
    class Columna {
        public String Nombre;
        public String TipoDeDatos;
        public boolean EsPrimaryKey;
        public boolean EsAutoIncremental;
    }

    /**
     * Each Añadir_ method follows one pattern: build a Tabla, declare its columns, register it
     * under its name and return true. On any exception it prints the stack trace and returns false
     * before registering, so that table is then neither created nor checked by Verificar.
     */
    boolean Añadir_bridebex_configuracion(){

        try{

            Tabla tabla=new Tabla();

            tabla.Nombre="bridebex_configuracion";

            // An integer PRIMARY KEY with AUTOINCREMENT makes Id an alias of SQLite's rowid. It is
            // assigned on insert when left null, and values of deleted rows are never reused.
            tabla.AñadirColumna("Id",enumTiposDeColumnas.integer,true,true);
            tabla.AñadirColumna("Usuario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Nombre",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Pin",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("CodigoCliente",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Namespace_Primario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Soap_Action_Primario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Url_Primario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Namespace_Secundario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Soap_Action_Secundario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Url_Secundario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("KeyNotificacion",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Activo",enumTiposDeColumnas.integer,false,false);

            // Any column added to this list reaches an existing database through Verificar's ALTER
            // TABLE path on its next run.
            tabla.AñadirColumna("FTP_URL",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("FTP_USUARIO",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("FTP_PWD",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("FTP_CARPETA",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("FTP_PUERTO",enumTiposDeColumnas.integer,false,false);

            tabla.AñadirColumna("TipoDeOperario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Estado",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("TokenFirebase",enumTiposDeColumnas.Text,false,false);

            Tablas.put(tabla.Nombre,tabla);

            return true;

        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }

    }

    boolean Añadir_bridebex_contactos(){

        try{

            Tabla tabla=new Tabla();

            tabla.Nombre="bridebex_contactos";

            // Id is a local autoincrement key, separate from the Text column IdUsuario.
            tabla.AñadirColumna("Id",enumTiposDeColumnas.integer,true,true);
            tabla.AñadirColumna("IdUsuario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("CodigoCliente",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Usuario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Nombre",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("KeyNotificacion",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("NombreCorto",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("TipoDeOperario",enumTiposDeColumnas.Text,false,false);

            Tablas.put(tabla.Nombre,tabla);

            return true;

        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }

    }

    boolean Añadir_bridebex_mensajes_enviados(){

        try{

            Tabla tabla=new Tabla();

            tabla.Nombre="bridebex_mensajes_enviados";

            // Recibido, Leido and LeidoDestino are the only integer columns here besides Id; the
            // rest are Text.
            tabla.AñadirColumna("Id",enumTiposDeColumnas.integer,true,true);
            tabla.AñadirColumna("IdUsuario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("CodigoCliente",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Usuario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("FechaEnvio",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Mensaje",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("IdMensaje",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Recibido",enumTiposDeColumnas.integer,false,false);
            tabla.AñadirColumna("Leido",enumTiposDeColumnas.integer,false,false);
            tabla.AñadirColumna("LeidoDestino",enumTiposDeColumnas.integer,false,false);

            Tablas.put(tabla.Nombre,tabla);

            return true;

        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }

    }

    boolean Añadir_bridebex_mensajes_recibidos(){

        try{

            Tabla tabla=new Tabla();

            tabla.Nombre="bridebex_mensajes_recibidos";

            // Mirrors bridebex_mensajes_enviados, but uses FechaRecibido and has neither Recibido
            // nor LeidoDestino.
            tabla.AñadirColumna("Id",enumTiposDeColumnas.integer,true,true);
            tabla.AñadirColumna("IdUsuario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("CodigoCliente",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Usuario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("FechaRecibido",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Mensaje",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("IdMensaje",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Leido",enumTiposDeColumnas.integer,false,false);

            Tablas.put(tabla.Nombre,tabla);

            return true;

        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }

    }

    boolean Añadir_bridebex_fotos_enviadas(){

        try{

            Tabla tabla=new Tabla();

            tabla.Nombre="bridebex_fotos_enviadas";

            // Enviado and Leido are the integer columns; dates and file names are stored as Text.
            tabla.AñadirColumna("Id",enumTiposDeColumnas.integer,true,true);
            tabla.AñadirColumna("IdUsuario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("CodigoCliente",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Usuario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("FechaEnvio",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("NombreArchivo",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Enviado",enumTiposDeColumnas.integer,false,false);
            tabla.AñadirColumna("Leido",enumTiposDeColumnas.integer,false,false);

            Tablas.put(tabla.Nombre,tabla);

            return true;

        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }

    }

    boolean Añadir_bridebex_fotos_recibidas(){

        try{

            Tabla tabla=new Tabla();

            tabla.Nombre="bridebex_fotos_recibidas";

            // Uses Leido and Descargado as its integer columns in place of the sent table's
            // Enviado.
            tabla.AñadirColumna("Id",enumTiposDeColumnas.integer,true,true);
            tabla.AñadirColumna("IdUsuario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("CodigoCliente",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Usuario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("FechaRecibido",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("NombreArchivo",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Leido",enumTiposDeColumnas.integer,false,false);
            tabla.AñadirColumna("Descargado",enumTiposDeColumnas.integer,false,false);

            Tablas.put(tabla.Nombre,tabla);

            return true;

        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }

    }

    boolean Añadir_bridebex_orden_de_trabajo(){

        try {

            Tabla tabla = new Tabla();

            tabla.Nombre = "bridebex_orden_de_trabajo";

            // Without AUTOINCREMENT, an insert that leaves Id null gets one more than the largest
            // current rowid, so numbers freed by deleting the newest row can be handed out again.
            tabla.AñadirColumna("Id",enumTiposDeColumnas.integer,true,false);
            tabla.AñadirColumna("Serie",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("ODT",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("NumeroDocumento",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("CodigoCliente",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("De",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Para",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("FechaEnvio",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("FechaEntrega",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("FechaFinalizacion",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Nombre",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Nombre2",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Direccion",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Direccion2",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("CPostal",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Pais",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Provincia",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Poblacion",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("PosicionGPS",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Archivado",enumTiposDeColumnas.integer,false,false);
            tabla.AñadirColumna("Formulario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Observaciones",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Visible",enumTiposDeColumnas.integer,false,false);
            tabla.AñadirColumna("EmpresaCarga",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("FechaCarga",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("EstadoInstruccion",enumTiposDeColumnas.integer,false,false);
            tabla.AñadirColumna("FechaFin",enumTiposDeColumnas.Text,false,false);

            Tablas.put(tabla.Nombre, tabla);

            return true;

        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }

    }

    boolean Añadir_bridebex_envios(){

        try{

            Tabla tabla=new Tabla();

            tabla.Nombre="bridebex_envios";

            // Tipo and Argumentos are both free Text, so anything stored in Argumentos is kept as
            // a single string.
            tabla.AñadirColumna("Id",enumTiposDeColumnas.integer,true,true);
            tabla.AñadirColumna("Tipo",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Argumentos",enumTiposDeColumnas.Text,false,false);

            Tablas.put(tabla.Nombre,tabla);

            return true;

        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }

    }

    boolean Añadir_bridebex_tarea(){

        try{

            Tabla tabla=new Tabla();

            tabla.Nombre="bridebex_tarea";

            // Same as bridebex_orden_de_trabajo: primary key without AUTOINCREMENT, so Id values
            // given on insert are kept as supplied.
            tabla.AñadirColumna("Id",enumTiposDeColumnas.integer,true,false);
            // IdOrden is a plain integer column, and no constraint ties it to another table's Id.
            tabla.AñadirColumna("IdOrden",enumTiposDeColumnas.integer,false,false);
            tabla.AñadirColumna("Orden",enumTiposDeColumnas.integer,false,false);
            tabla.AñadirColumna("Descripcion",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("FechaEnvio",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("FechaEntrega",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("FechaFinalizacion",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("FechaPrevistaFin",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Nombre",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Direccion",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("CPostal",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Pais",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Provincia",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Poblacion",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("PosicionGPS",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Archivado",enumTiposDeColumnas.integer,false,false);
            tabla.AñadirColumna("Formulario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Observaciones",enumTiposDeColumnas.Text,false,false);
            // Confirmada, Cola, Saltada and Enviada are integer columns, like Archivado above;
            // this table has more integer columns than any other registered here.
            tabla.AñadirColumna("Confirmada",enumTiposDeColumnas.integer,false,false);
            tabla.AñadirColumna("Cola",enumTiposDeColumnas.integer,false,false);
            tabla.AñadirColumna("Saltada",enumTiposDeColumnas.integer,false,false);
            tabla.AñadirColumna("Enviada",enumTiposDeColumnas.integer,false,false);

            Tablas.put(tabla.Nombre,tabla);

            return true;

        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }

    }

    boolean Añadir_bridebex_tarea_archivo(){

        try{

            Tabla tabla=new Tabla();

            tabla.Nombre="bridebex_tarea_archivo";

            tabla.AñadirColumna("Id",enumTiposDeColumnas.integer,true,true);
            // IdTarea is declared integer, while NumeroDocumento is Text as in
            // bridebex_orden_de_trabajo.
            tabla.AñadirColumna("IdTarea",enumTiposDeColumnas.integer,false,false);
            tabla.AñadirColumna("Archivo",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Comentario",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("FechaHora",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Sincronizado",enumTiposDeColumnas.integer,false,false);
            tabla.AñadirColumna("NumeroDocumento",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Cola",enumTiposDeColumnas.integer,false,false);

            Tablas.put(tabla.Nombre,tabla);

            return true;

        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }

    }

    boolean Añadir_bridebex_log(){

        try{

            Tabla tabla=new Tabla();

            tabla.Nombre="bridebex_log";

            tabla.AñadirColumna("Id",enumTiposDeColumnas.integer,true,true);
            tabla.AñadirColumna("Fecha",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Clase",enumTiposDeColumnas.Text,false,false);
            // EsError is the only integer column besides Id; the date, class, method, message and
            // parameters are all stored as Text.
            tabla.AñadirColumna("EsError",enumTiposDeColumnas.integer,false,false);
            tabla.AñadirColumna("Metodo", enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Mensaje",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Parametros",enumTiposDeColumnas.Text,false,false);

            Tablas.put(tabla.Nombre,tabla);

            return true;

        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }

    }

    boolean Añadir_bridebex_notificacion(){

        try{

            Tabla tabla=new Tabla();

            tabla.Nombre="bridebex_notificacion";

            // Last table registered by the constructor. Confirmada is its only integer column
            // besides Id.
            tabla.AñadirColumna("Id",enumTiposDeColumnas.integer,true,true);
            tabla.AñadirColumna("Fecha",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("IdNotificacion",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Tipo",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("De",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Mensaje",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Parametros",enumTiposDeColumnas.Text,false,false);
            tabla.AñadirColumna("Confirmada",enumTiposDeColumnas.integer,false,false);

            Tablas.put(tabla.Nombre,tabla);

            return true;

        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }

    }

}
