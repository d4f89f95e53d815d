/*
 * Hosts the task-confirmation screen. onCreate reads the task id from the launching intent, brands
 * the toolbar, and places a TrabajoConfirmarFragment into the content container, built with that
 * id and the current display date. A result for request code 10 is passed on to the detail
 * fragment's preview. Going back hands control to the work list in MenuActivity.
 */
package bridebex.amroute;

import bridebex.amroute.Modelo.Datos;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.util.ArrayList;

public class ConfirmarInstruccionActivity extends AppCompatActivity
{
    ConfirmarInstruccionActivity _act;
    FragmentTransaction ft;
    public static FragmentManager fragmentmanager;
    public int REQUEST_CODE_PICKER;
    ArrayList<Image> images;
    Bundle arguments;
    String IdTarea;
    /**
     * Static so fragments can change the toolbar and title without a reference to this activity;
     * each onCreate replaces both references.
     */
    public static Toolbar tlbConver;
    public static TextView tvUsuarioTitulo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirmar_instruccion);

        // With no extras, IdTarea stays null and is passed on to the fragment as null.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            IdTarea = extras.getString("IdTarea");
        }

        _act = this;

        tlbConver = (Toolbar) findViewById(R.id.tlbconver);
        tvUsuarioTitulo = (TextView) findViewById(R.id.tvUsuarioTitulo);

        tlbConver.setLogo(getResources().getDrawable(R.drawable.iconofuentes));
        tvUsuarioTitulo.setText("GF Route");
        try
        {
            arguments = new Bundle();
            arguments.putString("IdTarea", IdTarea);
            // FechaConfirmacion is the current date converted to text and then formatted for
            // display by the shared Datos.activar helper.
            arguments.putString("FechaConfirmacion", Datos.activar.FechaMostrar(Datos.activar.FechaToString()));
            TrabajoConfirmarFragment fContenido = TrabajoConfirmarFragment.newInstance(arguments);
            // Uses the framework fragment manager from android.app, so TrabajoConfirmarFragment
            // must be a framework fragment.
            ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.contenido_instruccion, fContenido, "TrabajoConfirmarFragment");
            ft.commit();

        }

        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 10)
        {
            // A cancelled result stops here; the preview is refreshed only for a non-cancelled
            // result that carries no Intent data.
            if (resultCode == RESULT_CANCELED) return;

            if (data == null)
            {
                TrabajoConfirmarDetalleFragment.VistaPrevia();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // The default back handling runs first; the lines after it set the shared window name,
        // move the MenuActivity pager to page 0 and reload the work list with an empty filter.
        super.onBackPressed();
        Datos.Ventana = "Trabajos";
        MenuActivity.view6.setCurrentItem(0);
        TrabajosFragment.CargarTrabajos("");
    }

}
