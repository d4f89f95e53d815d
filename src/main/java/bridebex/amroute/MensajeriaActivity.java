/*
 * Hosts a ConversacionFragment for the user passed in the "Usuario" extra. It handles the result
 * for request code 0 by registering the photo, reloading the messages, uploading the file by FTP
 * and then sending a "Foto" message with its ftp URL. Back returns MenuActivity's pager to page 1
 * and reloads MensajesFragment's conversation list. It works through static members of
 * ConversacionFragment, MenuActivity and MensajesFragment, which must already be set up when these
 * calls run.
 */
package bridebex.amroute;

import bridebex.amedidadatos.ConexionServicio;
import bridebex.amroute.Modelo.Datos;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.nguyenhoanglam.imagepicker.activity.ImagePicker;
import com.nguyenhoanglam.imagepicker.model.Image;

import java.util.ArrayList;

public class MensajeriaActivity extends AppCompatActivity {

    public static Toolbar tlbConver;
    public static TextView tvUsuarioTitulo;
    ImagePicker imagePicker;
    public int REQUEST_CODE_PICKER=0;
    String  Usuario, Accion;
    MensajeriaActivity _act;
    ArrayList<Image> images;
    Bundle arguments;
    FragmentTransaction ft;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensajeria);

        // Without extras, Accion stays "" and Usuario stays null, so the fragment receives a null
        // "Usuario".
        Accion="";

        Bundle oExtras= getIntent().getExtras();
        if(oExtras!=null){

            Accion=oExtras.getString("TipoAccion");
            Usuario=oExtras.getString("Usuario");
        }

        _act=this;
        tlbConver = (Toolbar)findViewById(R.id.tlbconver);
        tvUsuarioTitulo=(TextView)findViewById(R.id.tvUsuarioTitulo);

        try {

            arguments = new Bundle();
            arguments.putString("Usuario", Usuario);

            ConversacionFragment fragment = ConversacionFragment.newInstance(arguments, 3);

            ft = getSupportFragmentManager().beginTransaction();
            // replace with the tag "ConversacionFragment" swaps out any fragment already in the
            // container instead of stacking another one.
            ft.replace(R.id.contenido_mensajeria, fragment, "ConversacionFragment");
            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.menu_conversacion, menu);

            return true;
        }
        catch (Exception e) {
            Toast.makeText(this,"Error On Create Options menu "+e.getMessage(),Toast.LENGTH_SHORT).show();

            return true;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        menuItem.getItemId();

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 0 matches REQUEST_CODE_PICKER. RESULT_CANCELED does nothing. The photo is
        // registered only when the result carries no data.
        if (requestCode == 0) {
            if (resultCode == RESULT_CANCELED) {
            } else {

                if (data == null) {

                    ConversacionFragment.RegistroFoto();
                    ConversacionFragment.CargarListaMensajes();

                    Thread t = new Thread(new Runnable() {
                        public void run() {

                            ConexionServicio.ConexionServicioFTP(Datos.activar.FTP_URL,Datos.activar.FTP_USUARIO,Datos.activar.FTP_PWD,Datos.activar.FTP_CARPETA,Datos.activar.FTP_PUERTO,Datos.Modo,ConversacionFragment.Foto,TrabajoConfirmarFragment.ruta_fotos);
                            ConversacionFragment.EnviarMensaje("Foto", "Foto enviada", "ftp://" + Datos.activar.FTP_URL + ":" + String.valueOf(Datos.activar.FTP_PUERTO) + "/"  + ConversacionFragment.NombreFoto);

                        }});
                    t.start();

                }
            }
        }

    }


    @Override
    public void onBackPressed() {
        // After the activity finishes, page 1 of the static pager is selected and the list is
        // reloaded. This needs MensajesFragment.act to have been set by onAttach.
        super.onBackPressed();

        MenuActivity.view6.setCurrentItem(1);
        MensajesFragment.CargarListaConversaciones("");


    }
}
