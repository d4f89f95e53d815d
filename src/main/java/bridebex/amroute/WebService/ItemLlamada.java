/*
 * Carries one service call (token, target class, method, parameters and app version) and converts
 * it to and from JSON with Gson; WebService fills the fields, then serialises and encrypts the
 * result.
 */
package bridebex.amroute.WebService;

import com.google.gson.Gson;

public class ItemLlamada {

    public  String TOKEN ="";
    public  String Parametros ="";
    public  String Clase ="";
    public  String Metodo ="";
    public  String VersionAPP ="";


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

        ItemLlamada clase;
        try {
            Gson gs = new Gson();
            clase = new ItemLlamada();
            // Null or empty input makes Gson return null, so the next line throws and false is
            // returned; VersionAPP is not copied and keeps its current value.
            clase = gs.fromJson(JSONItem, ItemLlamada.class);
            this.TOKEN = clase.TOKEN;
            this.Parametros = clase.Parametros;
            this.Metodo = clase.Metodo;
            this.Clase = clase.Clase;

           return  true;
        } catch (Exception ex) {

          return false;
        }
    }
}
