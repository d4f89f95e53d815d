/*
 * Wraps one SQLite database file and runs raw SQL text against it. The helper creates no tables
 * itself: onCreate and onUpgrade only raise the CrearBD and ActualizarBD flags and keep the old
 * version, which callers can read once IniciarBaseDatos has run, since opening the database is
 * what fires those callbacks. IniciarBaseDatos must run before any query method; until then
 * BaseDatos is null and each method falls into its catch, returning false, null or no rows.
 */
package bridebex.amedidadatos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class DatosSQLite extends SQLiteOpenHelper
{
    public SQLiteDatabase BaseDatos;
    /**
     * Both stay false until the first open creates or upgrades the file.
     */
    public Boolean ActualizarBD,
        CrearBD;

    public int VersionAnterior;

    public DatosSQLite(Context contexto, String nombreBD, int VersionBD)
    {
        super(contexto, nombreBD, null, VersionBD);

        ActualizarBD = false;
        CrearBD = false;
        VersionAnterior = 0;
    }

    /*Se ejecuta cuando la base de datos se crea por primera vez; marcamos CrearBD a true.*/
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        this.CrearBD = true;
    }


    /*Al actualizar desde una versión anterior marcamos ActualizarBD y guardamos la versión anterior.*/
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if(oldVersion < newVersion)
        {
            this.ActualizarBD = true;
            this.VersionAnterior = oldVersion;
        }
    }

    public void IniciarBaseDatos()
    {
        // Opens at most once; this first getWritableDatabase call is what runs onCreate or
        // onUpgrade.
        if(BaseDatos == null)
            BaseDatos = this.getWritableDatabase();
    }

    public boolean ExisteBaseDatos(String consulta)
    {
        try
        {
            Cursor c = BaseDatos.rawQuery(consulta, null);

            // True only when the query yields at least one row; any SQL error also ends as false.
            Boolean Retorno = c.moveToFirst();

            c.close();

            return Retorno;

        }
        catch (Exception e)
        {

        }

        return false;
    }

    public Cursor Consultar(String select)
    {
        Cursor c = null;

        try
        {
            c = BaseDatos.rawQuery(select, null);
        }
        catch (Exception exx)
        {
            exx.printStackTrace();
        }

        // The caller owns the returned cursor and must close it; null means the query failed.
        return c;
    }

    /*Utilización de insert sobre una tabla determinada*/
    public Boolean Insertar(String tabla, ContentValues mascara)
    {
        long filas = -1;

        try
        {
            filas = BaseDatos.insert(tabla, null, mascara);
        }
        catch (Exception exx)
        {
            exx.printStackTrace();
        }

        //insert devuelve -1 si falla
        return (filas != -1);
    }

    public Boolean Actualizar(String tabla, ContentValues mascara, String where)
    {
        int filas = 0;

        try
        {
            // The where text is passed with no bound arguments, so its values must be written into
            // it; zero matched rows returns false just as an error does.
            filas = BaseDatos.update(tabla, mascara, where, null);
        }
        catch (Exception exx)
        {
            exx.printStackTrace();
        }

        return (filas != 0);
    }


    public Boolean Eliminar(String tabla, String where)
    {
        int filas = 0;

        try
        {
            // A null where deletes every row in the table.
            filas = BaseDatos.delete(tabla, where, null);
        }
        catch (Exception exx)
        {
            exx.printStackTrace();
        }

        return (filas != 0);
    }

    public HashMap<String, Object> DarFila(String select)
    {
        HashMap<String, Object> fila;

        try
        {
            fila = new HashMap<String,  Object>();
            Cursor c;

            c = BaseDatos.rawQuery (select, null);

            if (c != null && c.moveToFirst())
            {
                int columnas = c.getColumnCount();

                for (int pos = 0; pos < columnas; pos++)
                    fila.put(c.getColumnName(pos), c.getString(pos));
            }

            if (c != null)
                c.close();
        }
        catch (Exception exx)
        {
            exx.printStackTrace();
            return null;
        }

        return fila;
    }

    public void DescomponerJson(String origen, String tabla, String json)
    {
        if(origen.equalsIgnoreCase("local"))
        {

        }
        else
        {

        }
    }

}
