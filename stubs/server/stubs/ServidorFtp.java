// Stand-in for the route company's FTP server (ftp.rutas.example): Apache FtpServer on the
// address the hosts file gives that name, with the data file's FTP user, whose home is a fresh temp folder holding the upload folder.
package stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class ServidorFtp {

    /** The FTP user's home. */
    public static File raiz;
    /** The upload folder (FTP_CARPETA) inside it. */
    public static File carpeta;

    private static FtpServer servidor;

    static synchronized void iniciar(DatosRuta.Ftp ftp) throws Exception {
        if (servidor != null) return;
        raiz = Files.createTempDirectory("ftp-ruta").toFile();
        carpeta = new File(raiz, ftp.Carpeta);
        carpeta.mkdirs();
        String direccion = InetAddress.getByName(ftp.Url).getHostAddress();
        ListenerFactory escucha = new ListenerFactory();
        escucha.setServerAddress(direccion);
        escucha.setPort(ftp.Puerto);
        DataConnectionConfigurationFactory datos = new DataConnectionConfigurationFactory();
        datos.setPassiveAddress(direccion);
        datos.setPassiveExternalAddress(direccion);
        datos.setPassivePorts("30000-30100");
        escucha.setDataConnectionConfiguration(datos.createDataConnectionConfiguration());
        FtpServerFactory fabrica = new FtpServerFactory();
        fabrica.addListener("default", escucha.createListener());
        BaseUser usuario = new BaseUser();
        usuario.setName(ftp.Usuario);
        usuario.setPassword(ftp.Pwd);
        usuario.setHomeDirectory(raiz.getAbsolutePath());
        usuario.setAuthorities(Collections.singletonList(new WritePermission()));
        fabrica.getUserManager().save(usuario);
        servidor = fabrica.createServer();
        servidor.start();
    }

    /** While down, the server refuses connections. */
    public static synchronized void caido(boolean caido) {
        if (caido) servidor.suspend();
        else servidor.resume();
    }

    /** Deletes everything the app uploaded, leaving the empty upload folder. */
    static synchronized void vaciar() throws IOException {
        try (Stream<Path> s = Files.walk(raiz.toPath())) {
            s.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(raiz.toPath())).forEach(p -> p.toFile().delete());
        }
        carpeta.mkdirs();
    }
}
