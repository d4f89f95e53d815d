/*
 * Static helpers that turn dates into fixed text patterns and back, plus a reader for typed JSON
 * fields with defaults. Each formatter builds a new SimpleDateFormat per call in the device's
 * default time zone, so no formatter is shared between threads. Parsing and epoch-seconds
 * conversion catch their failures and return null, an empty string or a fixed placeholder instead
 * of throwing.
 */
package bridebex.amroute.Modelo;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Funciones {

    /**
     * Returns today's local day followed by a literal midnight suffix, by way of
     * getFechaConFormato.
     */
    public static String getFechaActual() {
        return getFechaConFormato(new Date());
    }

    public static String getFechaHoraActual() { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()); }

    /**
     * psTimestamp is in seconds. Output is the day only, as "dd/MM/yyyy". Any failure yields an
     * empty string.
     */
    public static String Timestamp2Fecha2String(int psTimestamp) {
        try {
            // Multiplying by 1000L widens to long before scaling, so second counts above about 2.1
            // million do not overflow int; 86400 becomes 86400000 ms, one day after the epoch.
            Timestamp stamp = new Timestamp(psTimestamp * 1000L);
            Date date = new Date(stamp.getTime());
            return Fecha2String(date);
        } catch (Exception ex) {
            return "";
        }
    }
    /**
     * Expects "dd/MM/yyyy HH:mm:ss" and returns null when the text does not parse, so callers must
     * check for null.
     */
    public static Date String2Fecha(String psfecha) {
        SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date fechaDate = new Date();
        try {
            fechaDate = formateador.parse(psfecha);
            return fechaDate;
        } catch (ParseException ex) {
            return null;
        }
    }

    public static String Fecha2String(Date pdateFecha) {
        SimpleDateFormat formato= new SimpleDateFormat("dd/MM/yyyy");
        return formato.format(pdateFecha);
    }

    public static String FechaHora2String(Date pdateFecha) {
        SimpleDateFormat formato= new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return formato.format(pdateFecha);
    }

    public static String getHoraActual() {
        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat ("HH:mm:ss");
        return ft.format(dNow);
    }

    public static String getFechaConFormato(Date pFecha) {
        SimpleDateFormat formateador = new SimpleDateFormat("yyyy-MM-dd");
        // The time part is a fixed string, so the result is the local calendar day labelled as UTC
        // midnight whatever the current hour is.
        return formateador.format(pFecha) + "T00:00:00.000Z";
    }


    /**
     * Reads "yyyy/MM/dd HH:mm:ss" and reformats it to day, month, hours and minutes, dropping the
     * year and seconds; text that does not match yields "Fecha N/D".
     */
    public static String FechaString2Formato(String psFecha, String psFormato)
    {
        try {
            String inputPattern = "yyyy/MM/dd HH:mm:ss";
            String outputPattern = "dd/MM HH:mm";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

            Date date = inputFormat.parse(psFecha);
            return outputFormat.format(date);
        } catch (Exception fer) {
            return "Fecha N/D";
        }
    }

    public String Comillas(String texto) {
        return "'" + texto + "'";
    }

    enum enumJSONTipoDatos { String, Decimal, Int, Boolean };
    /**
     * Reads NombreCampo as the requested type; a missing key or a JSON null gives "", 0 or false
     * instead of an exception, while a value of the wrong type raises JSONException, which is
     * printed and turned into null.
     */
    public Object JSONDarValor(JSONObject json, String NombreCampo, enumJSONTipoDatos tipoDatos) {
        try {
            switch (tipoDatos) {
                case String:
                    if (json.isNull(NombreCampo))
                        return "";
                    else
                        return json.getString(NombreCampo);
                case Decimal:
                    if (json.isNull(NombreCampo))
                        return 0;
                    else
                        return json.getDouble(NombreCampo);
                case Int:
                    if (json.isNull(NombreCampo))
                        return 0;
                    else
                        return json.getInt(NombreCampo);
                case Boolean:
                    if (json.isNull(NombreCampo))
                        return false;
                    else
                        return json.getBoolean(NombreCampo);
                default:
                    return null;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void mostrarNotificationOrden(String s) {
    }
}
