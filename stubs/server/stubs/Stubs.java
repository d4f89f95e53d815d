// Starts the stand-ins the app talks to: the route SOAP service (ServicioRuta), its FTP server
// (ServidorFtp) and the cell lookup service (ServicioCeldas), all sharing the DatosRuta state.
package stubs;

public class Stubs {

    private static boolean iniciado;

    /** Loads stubs/datos/ruta.json and starts the three servers; later calls do nothing. */
    public static synchronized void iniciar() {
        if (iniciado) return;
        try {
            ServicioRuta.reiniciar();
            ServicioRuta.iniciar();
            ServidorFtp.iniciar(ServicioRuta.datos.ftp);
            ServicioCeldas.iniciar();
        } catch (Exception e) {
            throw new IllegalStateException("No se pueden iniciar los servicios de prueba", e);
        }
        iniciado = true;
    }

    /** Reloads the state from the data file, empties the FTP folder and brings the service back up. */
    public static synchronized void reiniciar() {
        try {
            ServicioRuta.caido = false;
            ServicioRuta.fallan.clear();
            ServicioRuta.vacias.clear();
            ServidorFtp.caido(false);
            ServicioRuta.retener = null;
            ServicioRuta.reiniciar();
            ServidorFtp.vaciar();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
