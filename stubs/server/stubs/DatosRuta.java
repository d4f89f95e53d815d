// Stand-in for the route service's database: users, contacts, orders with their tasks, messages
// and the cell table, loaded from stubs/datos/ruta.json, plus what the app sends at run time.
package stubs;

import com.google.gson.Gson;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DatosRuta {

    public static final File ARCHIVO = new File("stubs/datos/ruta.json");

    public Ftp ftp = new Ftp();
    public List<Usuario> usuarios = new ArrayList<>();
    public List<Contacto> contactos = new ArrayList<>();
    public List<Orden> ordenes = new ArrayList<>();
    public List<Mensaje> mensajes = new ArrayList<>();
    public List<Celda> celdas = new ArrayList<>();
    // Filled by the app's calls
    public List<Posicion> posiciones = new ArrayList<>();
    public List<Archivo> archivos = new ArrayList<>();
    public List<String> notificacionesEntregadas = new ArrayList<>();

    public static class Ftp {
        public String Url = "", Usuario = "", Pwd = "", Carpeta = "";
        public int Puerto;
    }

    public static class Usuario {
        public String Usuario = "", Password = "", Nombre = "", CodigoCliente = "", TipoDeOperario = "";
        public int Terminales;
        public List<String> Imeis = new ArrayList<>();   // terminals activated so far
        public String Token = "", UltimaConexion = "";
    }

    public static class Contacto {
        public String CodigoCliente = "", Usuario = "", Nombre = "", NombreCorto = "", TipoDeOperario = "";
    }

    /** An order goes from De (who sends it) to Para (the driver); both see it. */
    public static class Orden {
        public int Id;
        public String Serie = "", ODT = "", NumeroDocumento = "", CodigoCliente = "", De = "", Para = "",
                FechaEnvio = "", FechaEntrega = "", FechaPrevistaFin = "", Nombre = "", Nombre2 = "",
                Direccion = "", Direccion2 = "", CPostal = "", Pais = "", Provincia = "", Poblacion = "",
                Formulario = "", Observaciones = "";
        public boolean Recogida;
        public List<Tarea> Tareas = new ArrayList<>();
    }

    public static class Tarea {
        public int Id, IdOrden, Orden;
        public String Descripcion = "", FechaEnvio = "", FechaPrevistaFin = "", FechaFinalizacion = "", Nombre = "",
                Direccion = "", CPostal = "", Pais = "", Provincia = "", Poblacion = "", Formulario = "",
                Observaciones = "";
        // Set when the app confirms the task
        public String ConfirmadaPor = "", Posicion = "", DireccionConfirmacion = "";
    }

    public static class Mensaje {
        public String IdMensaje = "", De = "", Para = "", CodigoCliente = "", Mensaje = "", Tipo = "Mensaje",
                FechaEnvio = "", FechaRecepcion = "";
        public boolean Leido;
    }

    public static class Celda {
        public String mcc = "", mnc = "", lac = "", cellid = "", lat = "", lon = "";
    }

    public static class Posicion {
        public String CodigoCliente, Usuario, Posicion, Direccion, Fecha;
    }

    public static class Archivo {
        public String Usuario, NumeroDocumento, Archivo, Comentario;
    }

    public static DatosRuta cargar() {
        try (Reader r = Files.newBufferedReader(ARCHIVO.toPath(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, DatosRuta.class);
        } catch (Exception e) {
            throw new IllegalStateException("No se puede leer " + ARCHIVO.getAbsolutePath(), e);
        }
    }

    public Usuario usuario(String usuario) {
        for (Usuario u : usuarios) if (u.Usuario.equals(usuario)) return u;
        return null;
    }

    public Orden orden(int id) {
        for (Orden o : ordenes) if (o.Id == id) return o;
        return null;
    }

    public Tarea tarea(int id) {
        for (Orden o : ordenes) for (Tarea t : o.Tareas) if (t.Id == id) return t;
        return null;
    }

    public Mensaje mensaje(String id) {
        for (Mensaje m : mensajes) if (m.IdMensaje.equals(id)) return m;
        return null;
    }

    public List<Tarea> tareasConfirmadas() {
        List<Tarea> l = new ArrayList<>();
        for (Orden o : ordenes) for (Tarea t : o.Tareas) if (!t.FechaFinalizacion.isEmpty()) l.add(t);
        return l;
    }
}
