/*
 * Plain data holder for one work order and, in its task fields, one of its tasks; Tareas lets an
 * order carry its task items as nested TrabajoItem objects. Nothing here validates or links the
 * fields.
 */
package bridebex.amroute.Modelo;

import java.util.ArrayList;

public class TrabajoItem {
    public String Id;
    public String CodigoCliente;
    public int Activa;
    public String IdOrden;
    public String Para;
    public String De;
    public String Observaciones;
    public String Descripcion;
    public String Direccion;
    public String Direccion2;
    public String Poblacion;
    public String Provincia;
    public String CPostal;
    public String Pais;
    public String Nombre;
    public String Nombre2;
    public int Archivado;
    public int Visible;
    public String FechaArchivo;
    public String FechaFinalizacion;
    public String Orden;
    public String Formulario;
    public String EmpresaCarga;
    public String FechaCarga;
    public String FechaPrevistaFin;
    public String FechaFin;

    public int Estado;
    public int EstadoInstruccion;
    public int Confirmada;
    public String Vehiculo;
    public String Remolque;
    public int TareaConfirmada;
    public int TareaCola;
    public String Archivo;

    public String NumeroDocumento;
    public String NumeroDocumentoArchivo;
    public String NumeroPedido;
    public String NumeroAlbaran;


    //TAREA
    public String Comentario;
    public String DireccionTarea;
    public String PoblacionTarea;
    public String ProvinciaTarea;
    public String CPostalTarea;
    public String PaisTarea;
    public String NombreTarea;
    public String Pales;
    public String Temperatura;
    public String ObservacionesTarea;
    public String ParaNombreCorto;
    public String FechaEntrega;
    public String FechaFinalizcionTarea;
    public String FechaEnvio;
    public String FechaEntregaTarea;
    public String FechaEnvioTarea;
    public String PosicionGPS;
    public String PosicionGPSTarea;
    public String IdTarea;
    public String FormularioTarea;
    public int ArchivadoTarea;
    public int TareaSaltada;
    public int PosicionTarea;
    /**
     * Each entry is another TrabajoItem, so tasks reuse this same field set.
     */
    public ArrayList<TrabajoItem> Tareas;

    /**
     * Unlike NotificacionItem, nothing is initialised, so every String field and Tareas start null
     * and every int at 0; callers must assign Tareas before adding tasks.
     */
    public TrabajoItem() {
        super();
    }

}
