/*
 * Builds a log record from loose arguments or from an ItemLog and stores it as one row through the
 * shared connection in Datos.activar.cnn. The five-argument Añadir only fills an ItemLog and
 * delegates to the ItemLog overload, which maps each field to a column of the same name. Both
 * overloads report failure as false rather than throwing.
 */
package bridebex.amroute.Modelo;

import android.content.ContentValues;

/**
 * Writes log entries as rows of the bridebex_log table.
 */
public class LogBL {

    /**
     * Inner, non-static class, so instances need an enclosing LogBL; every text field starts empty
     * rather than null.
     */
    public class ItemLog {
        public int Id;
        public String Fecha;
        public boolean EsError;
        public String Clase;
        public String Metodo;
        public String Mensaje;
        public String Parametros;

        public ItemLog() {
            Id = 0;
            Fecha = "";
            EsError = false;
            Clase = "";
            Metodo = "";
            Mensaje = "";
            Parametros = "";
        }
    }


    public boolean Añadir(boolean pEsError, String pClase, String pMetodo, String pMensaje, String psParametros) {
        try {
            ItemLog item = new ItemLog();
            // Fecha is stored as an empty string; nothing in this class stamps the time.
            item.Fecha = "";
            item.Clase = pClase;
            item.EsError = pEsError;
            item.Mensaje = pMensaje;
            item.Metodo = pMetodo;
            item.Parametros = psParametros;

            return Añadir(item);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public boolean Añadir(ItemLog item) {
        try {
            ContentValues nuevoRegistro = new ContentValues();
            nuevoRegistro.put("Fecha",item.Fecha);
            // The boolean is stored as the integer 1 or 0.
            nuevoRegistro.put("EsError", item.EsError ? 1: 0);
            nuevoRegistro.put("Clase", item.Clase);
            nuevoRegistro.put("Metodo", item.Metodo);
            nuevoRegistro.put("Mensaje", item.Mensaje);
            nuevoRegistro.put("Parametros",item.Parametros);

            return Datos.activar.cnn.Insertar("bridebex_log",nuevoRegistro);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

}
