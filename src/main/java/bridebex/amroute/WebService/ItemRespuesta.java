/*
 * Holds a service reply (numeric result, data, message and token) and maps it to and from JSON
 * with Gson; WebService fills it from the decrypted SOAP response.
 */
package bridebex.amroute.WebService;

import com.google.gson.Gson;

public class ItemRespuesta {

    public int       Resultado  =0;
    public String   Datos      = "";
    public String   Mensaje    = "";
    public String   TOKEN      = "";


    /**
     * Ordinals run from 0 for ErrorNoDefinido to 4 for ServicioNoDiponible; Ok is 1, the value
     * WebService compares Resultado against.
     */
    public enum enumResultado {
        ErrorNoDefinido,
        Ok,
        FalloAutenticacion,
        ErrorEnParametros,
        ServicioNoDiponible
    }

    public String SerializarJSON() {
        String jsonResponse = "";

        try {
            Gson gs = new Gson();
            jsonResponse = gs.toJson(this);

        } catch (Exception ex) {

        }

        return jsonResponse;
    }

    public boolean DeseralizarJSON(String JSONItem) {

        ItemRespuesta clase;
        try {
            Gson gs = new Gson();
            clase = new ItemRespuesta();
            // On any failure, including null input for which Gson returns null, no field is
            // assigned, this object keeps its prior values and false is returned.
            clase = gs.fromJson(JSONItem, ItemRespuesta.class);

            this.Resultado  =clase.Resultado;
            this.Datos      =clase.Datos;
            this.Mensaje    =clase.Mensaje;
            this.TOKEN      =clase.TOKEN;

            return  true;
        } catch (Exception ex) {

            return false;
        }
    }

}
