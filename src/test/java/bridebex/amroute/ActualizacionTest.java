/*
 * Tests MenuActivity.updateApplication, which compares the installed version with the store's.
 * onPostExecute is given store versions directly. A newer one must open the app's store page,
 * through the market address when a store app handles it and through the web address otherwise.
 * isUpdateRequired compares the dot-separated parts as numbers.
 */
package bridebex.amroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActualizacionTest extends PruebaBase {

    @Test
    public void unaVersionMasNuevaEnLaTiendaAbreSuFichaYUnaIgualOAnteriorNo() {
        // After the menu opens, the following loop empties the queue of activities it started, so
        // later checks see only what updateApplication starts.
        MenuActivity menu = menu("conductor1", "clave-conductor");
        while (shadowOf(menu).getNextStartedActivity() != null) ;
        String tienda = "market://details?id=" + app.getPackageName();
        String web = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        // With checkActivities on, an intent no registered activity resolves fails, which is why
        // instalar registers a handler first.
        shadowOf(app).checkActivities(true);
        instalar(web, "com.android.chrome");
        // No store is reachable here: the test hands on the version the store page would give.
        MenuActivity.updateApplication comprobar = menu.new updateApplication();

        // An equal version and an older one must start nothing.
        comprobar.onPostExecute("1.29");
        comprobar.onPostExecute("1.28.9");
        assertNull(shadowOf(menu).getNextStartedActivity());

        comprobar.onPostExecute("1.30");
        assertEquals(web, siguiente(menu).getDataString());
        instalar(tienda, "com.android.vending");
        comprobar.onPostExecute("1.30");
        assertEquals(tienda, siguiente(menu).getDataString());
    }

    @Test
    public void comparaLasVersionesParteAParteYComoNumeros() {
        MenuActivity.updateApplication comprobar = Robolectric.buildActivity(MenuActivity.class).get().new updateApplication();

        assertTrue(comprobar.isUpdateRequired("1.29", "2.0"));
        assertTrue(comprobar.isUpdateRequired("1.29", "1.30"));
        assertTrue(comprobar.isUpdateRequired("1.29", "1.29.1"));
        assertFalse(comprobar.isUpdateRequired("1.29", "1.29"));
        // "1.3" counts as older than "1.29" because parts compare as numbers, 3 < 29; a
        // non-numeric version never asks for an update.
        assertFalse(comprobar.isUpdateRequired("1.29", "1.3"));
        assertFalse(comprobar.isUpdateRequired("1.29", "0.99"));
        assertFalse(comprobar.isUpdateRequired("1.29", "Varies with device"));
    }

    /** An app that opens the given address, as the package manager would list it. */
    private void instalar(String direccion, String paquete) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = paquete;
        info.activityInfo.name = paquete + ".Ver";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(direccion)), info);
    }
}
