package bridebex.amroute.Modelo;

import bridebex.amroute.MenuActivity;

public class Datos {

    public static String Accion="";

    public static MenuActivity MenuActivity;
    public static Boolean IsResumed=false;
    public static int Conectado=0;

    public static String Direccion;

    public static String codigoCliente="cuenta@cliente.example";
    public static ActivarBL activar;

    //Variables para la app
    public static String Ventana="";
    public static String TecladoVisible ="No";


    public static String TipoNotificacion;
    public static String AbrirNotif;
    public static String usrnotif;

    public static String IdTareaSeleccionada; //'Se utiliza para señalar la tarea que es que pulso el usuario o el ult que intereactuo con esta'
    public static int UltimoVisto; //Se usa para almacenar el ult objeto que el usuario interactuo o vio en la interfaz para mostrar desplazar su vista a ella
    public static int ContadorOrdenes;
    public static boolean Confirmando=true;
    public static String Latitud;
    public static String Longitud;
    public static String tokenNotificacion="";
    public static String cellid;
    public static String lac;
    public static String mnc;
    public static String mcc;

    public static String Modo="GF Route";
    static Funciones Funciones = new Funciones();//Clase para las configuraciones y funciones de sistemas
    static DatosParametros Parametros = new DatosParametros();
    public static int FiltroOrdenes=0;
    public static int OrdenOrdenes=0;
    public static int FiltroEstado=0;
    /**public datos del ambiente encargado de inicializar la sesion del usuario */
    public static class DatosParametros {
        public static boolean EsNuevaActivacion;
        public static boolean SincronizarMensajes;
        public static boolean SincronizarContactos;
        public static boolean SincronizarOrdenes;

        public int HorasValidezOrdenes=256; //Horas de validez de las ordenes asignadas

    }

    public static EstructuraBD EstructuraBD = new EstructuraBD();
}
