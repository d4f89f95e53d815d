/*
 * Starts GfrouteActivity with Robolectric and, when it asked for permissions, answers that all
 * were granted. It then opens each screen started by the one before, until a screen starts none.
 * Last, it prints that screen's class and the text shown by its visible text views, depth first.
 */
package bridebex.fuentes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bridebex.amroute.PruebaBase;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * What the README's start command runs: starts the launcher under Robolectric with the stand-ins
 * of stubs/ running, follows the screens it opens and prints the last one.
 */
public class Arranque extends PruebaBase {

    @Test
    public void arrancar() {
        Activity pantalla = Robolectric.buildActivity(GfrouteActivity.class).setup().get();
        PermissionsRequest pedido = shadowOf(pantalla).getLastRequestedPermission();
        if (pedido != null) {
            // Removes the platform's permission screen from the started list, so the loop below
            // only follows the app's own screens.
            shadowOf(pantalla).getNextStartedActivity(); // the platform's permission screen, answered here
            int[] concedidos = new int[pedido.requestedPermissions.length];
            Arrays.fill(concedidos, PackageManager.PERMISSION_GRANTED);
            pantalla.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, concedidos);
        }
        // Each newly opened screen is asked in turn for the next one it started.
        for (Intent intent; (intent = shadowOf(pantalla).getNextStartedActivity()) != null; ) {
            pantalla = abrir(intent);
        }
        System.out.println("Pantalla: " + pantalla.getClass().getName());
        mostrar(pantalla.getWindow().getDecorView());
    }

    private static void mostrar(View vista) {
        // A hidden view is skipped together with everything inside it.
        if (!vista.isShown()) return;
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            // An empty field prints its hint in brackets; an empty field with no hint prints
            // nothing.
            String valor = texto.getText().length() > 0 ? texto.getText().toString() : "[" + texto.getHint() + "]";
            if (texto.getText().length() > 0 || texto.getHint() != null) System.out.println("  " + valor);
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) mostrar(((ViewGroup) vista).getChildAt(i));
        }
    }
}
