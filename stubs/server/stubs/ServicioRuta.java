// Stand-in for the route SOAP service at http://rutas.example:8094/Ruta.asmx: every operation the
// app calls, by name (ConexionServicio) and through "Terminal" (WebService.Ejecutar), working on
// the DatosRuta state.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ServicioRuta {

    public static final String NS = "http://rutas.example:8094/";
    public static final String URL = NS + "Ruta.asmx";
    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    /** Seeds of bridebex.amedidadatos.Encriptacion, bridebex.amroute.WebService.Encriptacion and bridebex.amroute.Encriptacion. */
    public static final String SEMILLA_CONEXION = "YOUR_ENCRYPTION_SEED", SEMILLA_TERMINAL = "SEED_PLACEHOLDER",
            SEMILLA_APP = "YOUR_SECRET_SEED";
    /** ItemRespuesta.enumResultado values used here. */
    public static final int OK = 1, FALLO_AUTENTICACION = 2, ERROR_EN_PARAMETROS = 3;

    /** While true every call answers HTTP 500. */
    public static volatile boolean caido;
    /** Operations that answer HTTP 500 while named here. */
    public static final Set<String> fallan = ConcurrentHashMap.newKeySet();
    /** Operations that answer an empty text while named here. */
    public static final Set<String> vacias = ConcurrentHashMap.newKeySet();
    /** While set, every call waits for it to open before it is answered. */
    public static volatile CountDownLatch retener;
    public static volatile DatosRuta datos;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer servidor;

    static synchronized void iniciar() throws IOException {
        if (servidor != null) return;
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("rutas.example"), 8094), 0);
        servidor.createContext("/Ruta.asmx", ServicioRuta::atender);
        servidor.setExecutor(Executors.newCachedThreadPool());
        servidor.start();
    }

    static synchronized void reiniciar() {
        datos = DatosRuta.cargar();
    }

    /** Adds an order for the app to fetch; ids left at 0 (order and tasks) get the next free one. */
    public static synchronized int agregarOrden(DatosRuta.Orden o) {
        int max = 0, maxTarea = 0;
        for (DatosRuta.Orden x : datos.ordenes) {
            max = Math.max(max, x.Id);
            for (DatosRuta.Tarea t : x.Tareas) maxTarea = Math.max(maxTarea, t.Id);
        }
        if (o.Id == 0) o.Id = max + 1;
        for (DatosRuta.Tarea t : o.Tareas) {
            if (t.Id == 0) t.Id = ++maxTarea;
            t.IdOrden = o.Id;
        }
        datos.ordenes.add(o);
        return o.Id;
    }

    /** Adds a message as if another user had sent it; an empty IdMensaje or FechaEnvio is filled in. */
    public static synchronized String agregarMensaje(DatosRuta.Mensaje m) {
        if (m.IdMensaje.isEmpty()) m.IdMensaje = "M" + (datos.mensajes.size() + 1);
        if (m.FechaEnvio.isEmpty()) m.FechaEnvio = ahora("yyyy/MM/dd HH:mm:ss");
        datos.mensajes.add(m);
        return m.IdMensaje;
    }

    private static void atender(HttpExchange ex) throws IOException {
        int codigo = 200;
        String cuerpo;
        try {
            CountDownLatch espera = retener;
            if (espera != null) espera.await();
            if (caido) throw new IllegalStateException("Servicio no disponible");
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element body = (Element) f.newDocumentBuilder().parse(ex.getRequestBody())
                    .getElementsByTagNameNS(SOAP, "Body").item(0);
            Element op = hijo(body);
            Map<String, String> args = new HashMap<>();
            for (Element a = hijo(op); a != null; a = siguiente(a)) args.put(nombre(a), a.getTextContent());
            String nombre = nombre(op), texto;
            if (fallan.contains(nombre)) throw new IllegalStateException(nombre + " no disponible");
            synchronized (ServicioRuta.class) {
                texto = vacias.contains(nombre) ? cifrar(SEMILLA_CONEXION, "") : nombre.equals("Terminal")
                        ? cifrar(SEMILLA_TERMINAL, terminal(descifrar(SEMILLA_TERMINAL, args.get("arg"))))
                        : cifrar(SEMILLA_CONEXION, porNombre(nombre, args));
            }
            cuerpo = "<" + nombre + "Response xmlns=\"" + NS + "\"><" + nombre + "Result>" + xml(texto) + "</" + nombre
                    + "Result></" + nombre + "Response>";
        } catch (Exception e) {
            codigo = 500;
            cuerpo = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + xml(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] b = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body>"
                + cuerpo + "</soap:Body></soap:Envelope>").getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(codigo, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** Operations called through ConexionServicio: arguments arg1..argN, each encrypted. */
    private static String porNombre(String op, Map<String, String> args) throws Exception {
        String[] a = new String[args.size() + 1];
        for (int i = 1; i < a.length; i++) {
            String v = args.get("arg" + i);
            a[i] = v == null ? null : descifrar(SEMILLA_CONEXION, v);
        }
        DatosRuta d = datos;
        switch (op) {
            case "ActivarUsuario1": { // usuario, password, código de cliente, IMEI[, token]
                DatosRuta.Usuario u = d.usuario(a[1]);
                if (u == null || !u.Password.equals(a[2]) || !u.CodigoCliente.equals(a[3])) return "Usuario incorrecto o inactivo";
                if (!u.Imeis.contains(a[4])) {
                    if (u.Imeis.size() >= u.Terminales) return "No quedan terminales libres";
                    u.Imeis.add(a[4]);
                }
                if (a.length > 5) u.Token = a[5];
                JsonObject r = new JsonObject();
                r.addProperty("Nombre", u.Nombre);
                r.addProperty("TipoDeOperario", u.TipoDeOperario);
                for (String s : new String[]{"PRIMARIO", "SECUNDARIO"}) {
                    r.addProperty("NAMESPACE_" + s, NS);
                    r.addProperty("SOAP_ACTION_" + s, NS);
                    r.addProperty("URL_" + s, URL);
                }
                r.addProperty("KeyNotificacion", u.Token);
                r.addProperty("FTP_URL", d.ftp.Url);
                r.addProperty("FTP_USUARIO", d.ftp.Usuario);
                r.addProperty("FTP_PWD", d.ftp.Pwd);
                r.addProperty("FTP_CARPETA", d.ftp.Carpeta);
                r.addProperty("FTP_PUERTO", d.ftp.Puerto);
                JsonArray l = new JsonArray();
                l.add(r);
                return lista("ActivarUsuario1", l);
            }
            case "RenovarTokenFirebase": { // usuario, token, versión: the token is echoed back
                DatosRuta.Usuario u = d.usuario(a[1]);
                if (u == null) return "KO";
                u.Token = a[2];
                return a[2];
            }
            case "HistorialTrabajoDarComercial": { // usuario: all its orders, each followed by its tasks
                JsonArray l = new JsonArray();
                for (DatosRuta.Orden o : d.ordenes) if (visible(o, a[1])) añadirOrden(l, o);
                return lista("TrabajoDar", l);
            }
            case "TrabajoDar":
            case "TrabajoDarComercial":
            case "TrabajoDarBridebex": { // id de orden, usuario, código de cliente
                DatosRuta.Orden o = d.orden(Integer.parseInt(a[1]));
                JsonArray l = new JsonArray();
                if (o != null && visible(o, a[2])) añadirOrden(l, o);
                return lista("TrabajoDar", l);
            }
            case "TrabajoEntregado": // id de orden, usuario, código de cliente
                requerido(d.orden(Integer.parseInt(a[1])), a[1]).FechaEntrega = ahora("dd/MM/yyyy HH:mm:ss");
                return "1";
            case "ActualizaMensajeRecibido": { // id de mensaje[, de, para, código de cliente]
                DatosRuta.Mensaje m = requerido(d.mensaje(a[1]), a[1]);
                if (m.FechaRecepcion.isEmpty()) m.FechaRecepcion = ahora("yyyy/MM/dd HH:mm:ss");
                return "1";
            }
            case "ActualizaUltimaConexion": // código de cliente, usuario
                requerido(d.usuario(a[2]), a[2]).UltimaConexion = ahora("yyyy/MM/dd HH:mm:ss");
                return "1";
            case "EnviaMensaje1":
            case "EnviaMensaje": { // código de cliente, para, mensaje, de, tipo, id de mensaje
                if (d.mensaje(a[6]) == null) {
                    DatosRuta.Mensaje m = new DatosRuta.Mensaje();
                    m.CodigoCliente = a[1];
                    m.Para = a[2];
                    m.Mensaje = a[3];
                    m.De = a[4];
                    m.Tipo = a[5];
                    m.IdMensaje = a[6];
                    m.FechaEnvio = ahora("yyyy/MM/dd HH:mm:ss");
                    d.mensajes.add(m);
                }
                return "1";
            }
            case "ActualizaMensajeLeido": // código de cliente, remitente, lector: marks what it got from him
                for (DatosRuta.Mensaje m : d.mensajes) {
                    if (m.De.equals(a[2]) && m.Para.equals(a[3])) {
                        m.Leido = true;
                        if (m.FechaRecepcion.isEmpty()) m.FechaRecepcion = ahora("yyyy/MM/dd HH:mm:ss");
                    }
                }
                return "1";
            case "ContactosDar": { // código de cliente, usuario
                JsonArray l = new JsonArray();
                for (DatosRuta.Contacto c : d.contactos) {
                    if (!c.CodigoCliente.equals(a[1]) || c.Usuario.equals(a[2])) continue;
                    JsonObject j = new JsonObject();
                    j.addProperty("IdUsuario", c.Usuario);
                    j.addProperty("Nombre", c.Nombre);
                    j.addProperty("NombreCorto", c.NombreCorto);
                    j.addProperty("TipoDeOperario", c.TipoDeOperario);
                    l.add(j);
                }
                return lista("ContactosDar", l);
            }
            case "TrabajoRecoger": // formulario, id de tarea, usuario, código de cliente
                requerido(d.tarea(Integer.parseInt(a[2])), a[2]).Formulario = a[1];
                return "1";
            case "TareaRecoger3":
            case "TareaRecoger": { // id de tarea, usuario, código de cliente, "lat@lon", dirección, fecha
                DatosRuta.Tarea t = requerido(d.tarea(Integer.parseInt(a[1])), a[1]);
                t.ConfirmadaPor = a[2];
                t.Posicion = a[4];
                t.DireccionConfirmacion = a[5];
                t.FechaFinalizacion = a[6];
                return "1";
            }
            case "ArchivoTareaRecoger": { // usuario, número de documento, archivo, comentario
                DatosRuta.Archivo f = new DatosRuta.Archivo();
                f.Usuario = a[1];
                f.NumeroDocumento = a[2];
                f.Archivo = a[3];
                f.Comentario = a[4];
                d.archivos.add(f);
                return "1";
            }
            case "ActualizaPosicionGPS": { // código de cliente, usuario, "lat@lon", dirección
                // The queued cell position (MenuActivity.Consumo) encrypts client and user once more
                // with bridebex.amroute.Encriptacion.
                boolean doble = d.usuario(a[2]) == null;
                DatosRuta.Posicion p = new DatosRuta.Posicion();
                p.CodigoCliente = doble ? descifrar(SEMILLA_APP, a[1]) : a[1];
                p.Usuario = requerido(d.usuario(doble ? descifrar(SEMILLA_APP, a[2]) : a[2]), a[2]).Usuario;
                p.Posicion = a[3];
                p.Direccion = a[4];
                p.Fecha = ahora("yyyy/MM/dd HH:mm:ss");
                d.posiciones.add(p);
                return "1";
            }
            default:
                throw new IllegalArgumentException("Operación desconocida: " + op);
        }
    }

    /** Operation "Terminal": an ItemLlamada in, an ItemRespuesta out. */
    private static String terminal(String llamada) {
        JsonObject il = JsonParser.parseString(llamada).getAsJsonObject();
        String token = il.get("TOKEN").getAsString(), p = il.get("Parametros").getAsString();
        JsonObject r = new JsonObject();
        r.addProperty("TOKEN", token);
        r.addProperty("Mensaje", "");
        r.addProperty("Datos", "");
        r.addProperty("Resultado", OK);
        DatosRuta d = datos;
        if (d.usuario(token) == null) return error(r, FALLO_AUTENTICACION, "Usuario desconocido");
        JsonArray l = new JsonArray();
        switch (il.get("Clase").getAsString() + "/" + il.get("Metodo").getAsString()) {
            case "Mensajeria/NotificacionEntregada": // id de notificación
                d.notificacionesEntregadas.add(p);
                break;
            case "Mensajeria/MensajesDar": { // { 'Usuario':'...' }: what it sent and received
                String u = usuarioDe(p);
                for (DatosRuta.Mensaje m : d.mensajes) if (m.De.equals(u) || m.Para.equals(u)) l.add(GSON.toJsonTree(m));
                r.addProperty("Datos", l.toString());
                break;
            }
            case "Mensajeria/UsuariosDar": { // { 'Usuario':'...' }: the other contacts of its client
                DatosRuta.Usuario u = d.usuario(usuarioDe(p));
                if (u == null) return error(r, ERROR_EN_PARAMETROS, "Usuario desconocido");
                for (DatosRuta.Contacto c : d.contactos)
                    if (c.CodigoCliente.equals(u.CodigoCliente) && !c.Usuario.equals(u.Usuario)) l.add(GSON.toJsonTree(c));
                r.addProperty("Datos", l.toString());
                break;
            }
            case "Ordenes/ConductorOrdenRecoger":
            case "Ordenes/ComercialRecogerOrden":
            case "Ordenes/ConductorOrdenRecogida": { // id de orden
                DatosRuta.Orden o = p.matches("\\d+") ? d.orden(Integer.parseInt(p)) : null;
                if (o == null || !visible(o, token)) return error(r, ERROR_EN_PARAMETROS, "Orden desconocida: " + p);
                if (il.get("Metodo").getAsString().equals("ConductorOrdenRecogida")) {
                    o.Recogida = true;
                } else {
                    añadirOrden(l, o);
                    r.addProperty("Datos", lista("TrabajoDar", l));
                }
                break;
            }
            case "Ordenes/ComercialOrdenesVigentes": { // { 'Usuario':'...' }: its orders with tasks left to confirm
                String u = usuarioDe(p);
                for (DatosRuta.Orden o : d.ordenes) {
                    boolean pendiente = o.Tareas.isEmpty();
                    for (DatosRuta.Tarea t : o.Tareas) pendiente |= t.FechaFinalizacion.isEmpty();
                    if (visible(o, u) && pendiente) añadirOrden(l, o);
                }
                r.addProperty("Datos", l.toString());
                break;
            }
            default:
                return error(r, ERROR_EN_PARAMETROS, "Método desconocido");
        }
        return r.toString();
    }

    private static String error(JsonObject r, int resultado, String mensaje) {
        r.addProperty("Resultado", resultado);
        r.addProperty("Mensaje", mensaje);
        return r.toString();
    }

    private static String usuarioDe(String parametros) {
        return JsonParser.parseString(parametros).getAsJsonObject().get("Usuario").getAsString();
    }

    private static boolean visible(DatosRuta.Orden o, String usuario) {
        return o.Para.equals(usuario) || o.De.equals(usuario);
    }

    /** The order row (no Tareas) followed by its task rows in task order, as TrabajoBL reads them. */
    private static void añadirOrden(JsonArray l, DatosRuta.Orden o) {
        JsonObject j = GSON.toJsonTree(o).getAsJsonObject();
        j.remove("Tareas");
        l.add(j);
        List<DatosRuta.Tarea> tareas = new ArrayList<>(o.Tareas);
        tareas.sort(Comparator.comparingInt(t -> t.Orden));
        for (DatosRuta.Tarea t : tareas) l.add(GSON.toJsonTree(t));
    }

    private static String lista(String nombre, JsonArray l) {
        JsonObject j = new JsonObject();
        j.add(nombre, l);
        return j.toString();
    }

    private static <T> T requerido(T valor, String id) {
        if (valor == null) throw new IllegalArgumentException("No existe: " + id);
        return valor;
    }

    private static String ahora(String formato) {
        return new SimpleDateFormat(formato).format(new Date());
    }

    public static String cifrar(String semilla, String texto) throws Exception {
        return Base64.getEncoder().encodeToString(cifrador(semilla, Cipher.ENCRYPT_MODE).doFinal(texto.getBytes(UTF_8)));
    }

    public static String descifrar(String semilla, String texto) throws Exception {
        return new String(cifrador(semilla, Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(texto)), UTF_8);
    }

    private static Cipher cifrador(String semilla, int modo) throws Exception {
        byte[] clave = MessageDigest.getInstance("SHA-256").digest(semilla.getBytes(UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(modo, new SecretKeySpec(clave, "AES"), new IvParameterSpec("0000000000000000".getBytes(UTF_8)));
        return c;
    }

    private static Element hijo(Node n) {
        Node c = n.getFirstChild();
        while (c != null && c.getNodeType() != Node.ELEMENT_NODE) c = c.getNextSibling();
        return (Element) c;
    }

    private static Element siguiente(Node n) {
        Node c = n.getNextSibling();
        while (c != null && c.getNodeType() != Node.ELEMENT_NODE) c = c.getNextSibling();
        return (Element) c;
    }

    private static String nombre(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getTagName();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
