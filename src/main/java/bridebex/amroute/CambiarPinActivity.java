/*
 * Lets the user set a PIN right after activation. The two entries must match; the PIN is then
 * written to the current user's row in bridebex_configuracion and the app moves on to
 * LoginActivity. It opens the same local database name and version as the activation screen and
 * calls ActivarBL.Activar() before the update.
 */
package bridebex.amroute;

import bridebex.amedidadatos.DatosSQLite;
import bridebex.amroute.Modelo.ActivarBL;
import bridebex.amroute.Modelo.Datos;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

public class CambiarPinActivity extends AppCompatActivity {
    TextView btnAceptar;
    RelativeLayout fondoCuadro;
    TextInputLayout view2;
    TextInputLayout view3;
    TextInputLayout view4;
    public static Toolbar tlbConver;
    public static TextView tvUsuarioTitulo;
    public static TextView tvUsuarioTitulo1;
    CambiarPinActivity _act;
    EditText txtIntroducir;
    EditText txtConfirmar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambiar_pin);
        _act=this;
        tlbConver=(Toolbar)findViewById(R.id.tlbconver);
        tvUsuarioTitulo=(TextView)findViewById(R.id.tvUsuarioTitulo);
        tvUsuarioTitulo1=(TextView)findViewById(R.id.tvUsuarioTitulo1);
        fondoCuadro=(RelativeLayout)findViewById(R.id.fondoCuadro);
        view2=(TextInputLayout)findViewById(R.id.view2);
        view3=(TextInputLayout)findViewById(R.id.view3);
        view4=(TextInputLayout)findViewById(R.id.view4);
        txtIntroducir=(EditText)findViewById(R.id.txtIntroducir);
        txtConfirmar=(EditText)findViewById(R.id.txtConfirmar);
        btnAceptar=(TextView)findViewById(R.id.btnAceptar);
        // The logo and title change only when Datos.Modo matches this mode name, ignoring case.
        if(Datos.Modo.equalsIgnoreCase("GF Route")) {
            tlbConver.setLogo(getResources().getDrawable(R.drawable.iconofuentes));
            tvUsuarioTitulo.setText("GF Route");
        }
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nuevopin=txtIntroducir.getText().toString();
                // The comparison ignores case, so abc and ABC count as the same PIN; two empty
                // fields also match and store an empty PIN.
                if(nuevopin.equalsIgnoreCase(txtConfirmar.getText().toString())){
                    ContentValues cv=new ContentValues();
                    cv.put("Pin",nuevopin);
                    ActivarBL act=new ActivarBL();
                    act.cnn=new DatosSQLite(_act, "Bridebex", 6);
                    act.cnn.IniciarBaseDatos();
                    // Activar() runs before act.Usuario is read, and that field selects the row
                    // the new Pin is written to.
                    act.Activar();
                    act.cnn.Actualizar("bridebex_configuracion", cv, "Usuario='" + act.Usuario + "'");
                    Intent intent1 = new Intent(_act, LoginActivity.class);
                    startActivity(intent1);
                    // finish() removes this screen, so going back from the login screen does not
                    // return here.
                    finish();
                }else{
                    txtIntroducir.setError("No se ha introducido la misma contraseña");
                    txtIntroducir.requestFocus();
                }
            }
        });
    }
}
