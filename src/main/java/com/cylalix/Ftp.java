/*
 * Wraps one Apache Commons FTPClient for downloads. Calls go in order: conectar logs in with the
 * active account's host, port, user, password and folder; downloadFile can then run any number of
 * times; desconectar ends the session.
 */
package com.cylalix;

import bridebex.amroute.Modelo.Datos;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads the files that ConexionServicio uploads, from the same FTP folder, with the FTP
 * settings of the active account (Datos.activar).
 */
public class Ftp {
    private FTPClient f;

    public Ftp() {
        f = new FTPClient();
    }

    public void conectar() throws IOException {
        f.connect(Datos.activar.FTP_URL, Datos.activar.FTP_PUERTO);
        // A refused login throws with the server's reply text.
        if (!f.login(Datos.activar.FTP_USUARIO, Datos.activar.FTP_PWD)) {
            throw new IOException("FTP: login rechazado " + f.getReplyString());
        }
        f.changeWorkingDirectory(Datos.activar.FTP_CARPETA);
        f.setFileType(FTP.BINARY_FILE_TYPE);
        // Binary type keeps image bytes intact, and passive mode has the client open each data
        // connection.
        f.enterLocalPassiveMode();
    }

    public void downloadFile(String remoteName, String localPath) throws IOException {
        File local = new File(localPath);
        local.getParentFile().mkdirs();
        OutputStream out = new BufferedOutputStream(new FileOutputStream(local));
        try {
            // On failure, finally still closes the local file but leaves it on disk, possibly
            // partial.
            if (!f.retrieveFile(remoteName, out)) {
                throw new IOException("FTP: no se pudo descargar " + remoteName + " " + f.getReplyString());
            }
        } finally {
            out.close();
        }
    }

    public void desconectar() throws IOException {
        f.logout();
        f.disconnect();
    }
}
