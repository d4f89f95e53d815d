package com.karan.churi.PermissionManager;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PermissionManager library: asks at run time for the permissions the app's
 * manifest requests and that are not granted yet, whose answer reaches the activity's
 * onRequestPermissionsResult; with nothing to ask it asks nothing and returns true.
 */
public abstract class PermissionManager {

    public static final int REQUEST_CODE = 7000;

    public boolean checkAndRequestPermissions(Activity activity) {
        List<String> pendientes = new ArrayList<>();
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permiso : info.requestedPermissions) {
                    if (ContextCompat.checkSelfPermission(activity, permiso) != PackageManager.PERMISSION_GRANTED) {
                        pendientes.add(permiso);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // own package not found: nothing to ask
        }
        if (pendientes.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, pendientes.toArray(new String[0]), REQUEST_CODE);
        return false;
    }

    public boolean checkResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        for (int resultado : grantResults) {
            if (resultado != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
