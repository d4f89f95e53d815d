/*
 * Holds one bridebex_notificacion row; the constructor sets every text field to "" and Id to 0, so
 * none start null.
 */
package bridebex.amroute.Modelo;

public class NotificacionItem {
    public int Id;
    public String Fecha;
    public String IdNotificacion;
    public String Tipo;
    public String De;
    public String Mensaje;
    public String Parametros;

    public NotificacionItem() {
        Id = 0;
        Fecha = "";
        IdNotificacion = "";
        Tipo = "";
        De = "";
        Mensaje = "";
        Parametros = "";
    }
}
