/*
 * Covers the two ways GfrouteActivity starts. On a new install it asks for the listed permissions,
 * and once they are granted it opens LoginActivity with "Modo" set to "GF Route" and finishes. The
 * login screen then goes on to ActivarActivity, where the client code is already filled in. When
 * every permission in the manifest is already granted, nothing is asked and it goes straight to
 * the login screen.
 */
package bridebex.fuentes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.AutoCompleteTextView;

import bridebex.amroute.ActivarActivity;
import bridebex.amroute.LoginActivity;
import bridebex.amroute.PruebaBase;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

public class GfrouteActivityTest extends PruebaBase {

    @Test
    public void arrancaPidePermisosYEnUnaInstalacionNuevaLlevaALaActivacion() {
        GfrouteActivity inicio = Robolectric.buildActivity(GfrouteActivity.class).setup().get();

        PermissionsRequest pedido = shadowOf(inicio).getLastRequestedPermission();
        assertTrue(Arrays.asList(pedido.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)));
        // The app's permissions are granted as well as reported in the callback, so later
        // permission checks also see them.
        shadowOf(app).grantPermissions(pedido.requestedPermissions);
        int[] respuesta = new int[pedido.requestedPermissions.length];
        Arrays.fill(respuesta, PackageManager.PERMISSION_GRANTED);
        inicio.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, respuesta);

        Intent login = siguiente(inicio);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("GF Route", login.getStringExtra("Modo"));
        assertTrue(inicio.isFinishing());

        LoginActivity pantallaLogin = abrir(login);
        // On a new install the login screen itself starts the activation screen.
        Intent activar = siguiente(pantallaLogin);
        assertEquals(ActivarActivity.class.getName(), activar.getComponent().getClassName());

        ActivarActivity activacion = abrir(activar);
        AutoCompleteTextView codigoCliente = activacion.findViewById(bridebex.amroute.R.id.txtCodigoCliente);
        assertEquals("cuenta@cliente.example", codigoCliente.getText().toString());
        assertTrue(activacion.findViewById(bridebex.amroute.R.id.email_sign_in_button).isShown());
    }

    @Test
    public void conLosPermisosYaConcedidosNoPideNadaYLlevaAlLogin() throws Exception {
        // GET_PERMISSIONS makes the package info list every permission the manifest asks for, and
        // all of them are granted before start.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);

        GfrouteActivity inicio = Robolectric.buildActivity(GfrouteActivity.class).setup().get();

        assertNull(shadowOf(inicio).getLastRequestedPermission());
        assertEquals(LoginActivity.class.getName(), siguiente(inicio).getComponent().getClassName());
        assertTrue(inicio.isFinishing());
    }
}
