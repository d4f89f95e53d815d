/*
 * Builds a fixed form of seventeen FormItems entries, shows them in lvFormulario through
 * AdapterFormulario, and reads them back when btnAceptar is pressed. onCreate binds the views,
 * wires the accept button to RecuperarInfo, then calls CargarFormulario, which fills the static
 * Mostrar list and sets the adapter. RecuperarInfo later walks that same list. onCreateDialog
 * builds the time and date pickers with listeners taken from AdapterFormulario, opened at the
 * current clock time or date.
 */
package bridebex.amroute.formulario;

import bridebex.amroute.R;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class FormActivity extends AppCompatActivity {

    String Nombre;
    String Apellido;

    Button btnNuevo;
    Button btnEditText;
    Button btnCheckBox;
    EditText Texto;
    EditText Texto2;

    ListView lvFormulario;
    LinearLayout panelForm;
    Switch sw50;
    Button btnAceptar;
    AppCompatActivity _act;
    /**
     * Static, so it can be reached without a reference to the activity; each CargarFormulario call
     * replaces it with a new list, and RecuperarInfo reads whichever list is current.
     */
    public static ArrayList<FormItems> Mostrar;

    AdapterFormulario _adapterformulario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);

        // Kept so the same object can be handed to the adapter both as a plain Context and typed
        // as an AppCompatActivity.
        _act = this;

        //Iniciación de los componentes Visuales
        btnNuevo =  (Button)findViewById(R.id.btnNuevo);
        btnEditText =  (Button)findViewById(R.id.btnEditText);
        btnCheckBox =  (Button)findViewById(R.id.btnCheckBox);
        lvFormulario =  (ListView)findViewById(R.id.lvFormulario);
        // Lets focusable children inside the rows, such as text fields, take focus before the
        // ListView itself does, so typing into a row works.
        lvFormulario.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
        panelForm =  (LinearLayout) findViewById(R.id.panelForm);


        sw50 = (Switch) findViewById(R.id.sw50);
        btnAceptar =  (Button)findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecuperarInfo();
            }
        });

     // Runs after the accept listener is set, but clicks are only delivered once onCreate returns,
     // by which time Mostrar exists.
     CargarFormulario();



    }



    private int getYear() {
        return(new GregorianCalendar().get(Calendar.YEAR));
    }
    /**
     * Calendar.MONTH is zero-based (January is 0), which is the form DatePickerDialog expects, so
     * no adjustment is made.
     */
    private int getMonth() {
        return(new GregorianCalendar().get(Calendar.MONTH));
    }
    /**
     * Calendar.DATE is the day of the month, 1 to 31.
     */
    private int getDay() {
        return(new GregorianCalendar().get(Calendar.DATE));
    }

    /**
     * HOUR_OF_DAY is 0 to 23, matching the 24-hour mode (true) passed to the TimePickerDialog
     * below.
     */
    private int getHour() {
        return(new GregorianCalendar().get(Calendar.HOUR_OF_DAY));
    }
    private int getMinute() {
        return(new GregorianCalendar().get(Calendar.MINUTE));
    }


    /**
     * Android calls this with the id given to showDialog; the switch needs both AdapterFormulario
     * ids to be compile-time constants, and neither can equal 1 or the cases would clash.
     */
    @Override
      protected Dialog onCreateDialog(int id) {
        switch (id) {
          case AdapterFormulario.TIME_DIALOG_ID:
                return new TimePickerDialog(this, AdapterFormulario.mTimeSetListener, getHour(), getMinute(),
                		true);
              // Id 1, like any id not listed, falls through to return null, so no dialog is
              // created for it.
              case 1:
                break;
              case AdapterFormulario.DATE_DIALOG_ID:
                return new DatePickerDialog(this,AdapterFormulario.mDateSetListener, getYear(), getMonth(),
                        getDay());
            }
          return null;
     }


    /**
     * Each add() puts one entry into the list the adapter receives, in this order. Layout picks
     * the row resource and Tipo tags the kind. Only the C entries set Check, and only the O and S
     * selector entries fill Items.
     */
    public void CargarFormulario(){

        Mostrar = new ArrayList<FormItems>();



        FormItems dato1 = new FormItems();
        dato1.Layout = R.layout.item_texto;
        dato1.NombreEtiqueta = "Observaciones";
        dato1.Tipo = "T";//T = Texto normal, F = texto fecha, H = texto Hora, C = CheckBox
        Mostrar.add(dato1);

        FormItems dato2 = new FormItems();
        dato2.Layout = R.layout.item_texto_numerico;
        dato2.NombreEtiqueta = "Código de Cliente";
        dato2.Tipo = "T";
        Mostrar.add(dato2);

        FormItems dato3 = new FormItems();
        dato3.Layout = R.layout.item_fecha;
        dato3.NombreEtiqueta = "Fecha de Alta";
        dato3.Tipo = "F";
        Mostrar.add(dato3);

        FormItems dato4 = new FormItems();
        dato4.Layout = R.layout.item_fecha;
        dato4.NombreEtiqueta = "Fecha de Intervención";
        dato4.Tipo = "F";
        Mostrar.add(dato4);

        FormItems dato5 = new FormItems();
        dato5.Layout = R.layout.item_check;
        dato5.NombreEtiqueta = "Comprobado";
        dato5.Check = false;
        dato5.Tipo = "C";
        Mostrar.add(dato5);

        FormItems dato6 = new FormItems();
        dato6.Layout = R.layout.item_check;
        dato6.NombreEtiqueta = "Facturado";
        dato6.Check = false;
        dato6.Tipo = "C";
        Mostrar.add(dato6);

        FormItems dato7 = new FormItems();
        // An O entry uses the item_selector row and carries its five choices in Items; the S
        // entries below use item_selector_spinner instead.
        dato7.Layout = R.layout.item_selector;
        dato7.NombreEtiqueta = "Provincias de Murcia";
        dato7.Tipo = "O";
        ArrayList<String> listabusqueda = new ArrayList<String>();
        listabusqueda.add("Las Torres de Cotillas");
        listabusqueda.add("Murcia");
        listabusqueda.add("Molina de Segura");
        listabusqueda.add("Ceutí");
        listabusqueda.add("Alguazas");
        dato7.Items = listabusqueda;
        Mostrar.add(dato7);

        FormItems dato8 = new FormItems();
        dato8.Layout = R.layout.item_selector;
        dato8.NombreEtiqueta = "Clientes";
        dato8.Tipo = "O";
        ArrayList<String> listabusqueda2 = new ArrayList<String>();
        listabusqueda2.add("Cliente Alfa");
        listabusqueda2.add("Cliente Beta");
        listabusqueda2.add("Cliente Gamma");
        listabusqueda2.add("Cliente Delta");
        listabusqueda2.add("Cliente Epsilon");
        dato8.Items = listabusqueda2;
        Mostrar.add(dato8);

        FormItems dato9 = new FormItems();
        dato9.Layout = R.layout.item_selector_spinner;
        dato9.NombreEtiqueta = "Lista Opciones";
        dato9.Tipo = "S";
        ArrayList<String> listabusqueda3 = new ArrayList<String>();
        listabusqueda3.add("Las Torres de Cotillas");
        listabusqueda3.add("Murcia");
        listabusqueda3.add("Molina de Segura");
        listabusqueda3.add("Ceutí");
        listabusqueda3.add("Alguazas");
        dato9.Items = listabusqueda3;
        Mostrar.add(dato9);

        FormItems dato10 = new FormItems();
        dato10.Layout = R.layout.item_selector_spinner;
        dato10.NombreEtiqueta = "Lista Operarios de la Empresa";
        dato10.Tipo = "S";
        ArrayList<String> listabusqueda4 = new ArrayList<String>();
        listabusqueda4.add("Operario 1");
        listabusqueda4.add("Operario 2");
        listabusqueda4.add("Operario 3");
        listabusqueda4.add("Operario 4");
        dato10.Items = listabusqueda4;
        Mostrar.add(dato10);

        FormItems dato11 = new FormItems();
        // This B entry has no label and no Valor; it only places the item_confirmar_formulario row
        // between the other fields.
        dato11.Layout = R.layout.item_confirmar_formulario;
        dato11.Tipo = "B";
        Mostrar.add(dato11);

        FormItems dato12 = new FormItems();
        dato12.Layout = R.layout.item_texto;
        dato12.NombreEtiqueta = "Direccion";
        dato12.Tipo = "T";//T = Texto normal, F = texto fecha, H = texto Hora, C = CheckBox
        Mostrar.add(dato12);

        FormItems dato13 = new FormItems();
        dato13.Layout = R.layout.item_texto;
        dato13.NombreEtiqueta = "Nombre";
        dato13.Tipo = "T";//T = Texto normal, F = texto fecha, H = texto Hora, C = CheckBox
        Mostrar.add(dato13);

        FormItems dato14 = new FormItems();
        dato14.Layout = R.layout.item_texto;
        dato14.NombreEtiqueta = "Descripcion";
        dato14.Tipo = "T";//T = Texto normal, F = texto fecha, H = texto Hora, C = CheckBox
        Mostrar.add(dato14);

        FormItems dato15 = new FormItems();
        dato15.Layout = R.layout.item_texto;
        dato15.NombreEtiqueta = "Trabajo";
        dato15.Tipo = "T";//T = Texto normal, F = texto fecha, H = texto Hora, C = CheckBox
        Mostrar.add(dato15);

        FormItems dato16 = new FormItems();
        dato16.Layout = R.layout.item_texto;
        dato16.NombreEtiqueta = "Tarea";
        dato16.Tipo = "T";//T = Texto normal, F = texto fecha, H = texto Hora, C = CheckBox
        Mostrar.add(dato16);

        FormItems dato17 = new FormItems();
        dato17.Layout = R.layout.item_texto;
        dato17.NombreEtiqueta = "Campo";
        dato17.Tipo = "T";//T = Texto normal, F = texto fecha, H = texto Hora, C = CheckBox
        Mostrar.add(dato17);

        // The activity is passed twice, once as Context and once as _act, and the adapter gets the
        // list view it is bound to.
        _adapterformulario = new AdapterFormulario(this, _act, Mostrar, lvFormulario);

        lvFormulario.setAdapter(_adapterformulario);
        _adapterformulario.notifyDataSetChanged();



    }

    /**
     * Shows Valor of each entry whose Tipo is T, in list order. Valor holds only what has been
     * stored in the entry by the time of the click. The loop bound i <= size-1 is the same as i <
     * size.
     */
    public void RecuperarInfo(){

        FormItems d;

        for(int i = 0; i<=Mostrar.size()-1; i++) {

           d = Mostrar.get(i);

                    // With the list built above, eight entries match (dato1, dato2 and dato12 to
                    // dato17), so one press queues eight long toasts that show one after another.
                    if(d.Tipo.equalsIgnoreCase("T")){
                        Toast.makeText(this, d.Valor,Toast.LENGTH_LONG).show();
                    }

        }



    }

}
