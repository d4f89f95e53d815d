/*
 * Launch screen that prepares Firebase messaging, locks portrait orientation, deals with runtime
 * permissions and then opens LoginActivity in "GF Route" mode. onCreate stores the notification
 * token in Datos.tokenNotificacion, first read at once and then replaced when the asynchronous
 * lookup finishes. On Android M or later, login opens either right away or from
 * onRequestPermissionsResult; on older versions it opens directly. Each path calls finish(), so
 * pressing Back from login does not return here.
 */
package bridebex.fuentes;

import bridebex.amroute.LoginActivity;
import bridebex.amroute.Modelo.Datos;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.karan.churi.PermissionManager.PermissionManager;

public class GfrouteActivity extends AppCompatActivity {

    GfrouteActivity _act;
    PermissionManager permission;
    LayoutInflater li;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gfroute);


        _act = this;
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseApp.initializeApp(_act);
        // A synchronous first read of the token; it can still be null, and the listener below
        // overwrites it once the instance id resolves.
        Datos.tokenNotificacion = FirebaseInstanceId.getInstance().getToken();

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure the warning is logged and any token read earlier is kept.
                        if (!task.isSuccessful()) {
                            Log.w("GFRouteActivity", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        Datos.tokenNotificacion = task.getResult().getToken();
                    }
                });



        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Runtime permission requests exist only from API 23 (M); on older versions permissions
        // are granted at install, so login opens straight away.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Kept in a field because onRequestPermissionsResult hands the user's answer back to
            // this same instance.
            permission = new PermissionManager() {};
            // With nothing to ask there is no answer to wait for, so the login screen opens here.
            if(permission.checkAndRequestPermissions(this))
            {
                Intent intent = new Intent(_act, LoginActivity.class);
                intent.putExtra("Modo", "GF Route");
                startActivity(intent);
                finish();
            }

        }
        else
        {
            Intent intent = new Intent(_act, LoginActivity.class);
            intent.putExtra("Modo", "GF Route");
            startActivity(intent);
            finish();

        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Login opens after this whatever the grant results are; this callback only arrives after
        // the request made in the M-or-later branch, where permission was set.
        permission.checkResult(requestCode, permissions, grantResults);

        Intent intent = new Intent(_act, LoginActivity.class);
        intent.putExtra("Modo", "GF Route");
        startActivity(intent);
        finish();

    }

}
