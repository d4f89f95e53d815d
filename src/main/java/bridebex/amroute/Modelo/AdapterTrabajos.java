/*
 * Builds the rows of the work-order list. Each TrabajoItem becomes a card showing its Id, document
 * number and send date, with a collapsible panel that holds one view per task in item.Tareas. The
 * panel's open or closed state is read from item.Visible and written back through
 * Datos.activar.cnn each time it is toggled. Tapping a task's link parses its form template into
 * the static list TrabajosFragment.Mostrar and opens a dialog with the task's data and an
 * AdapterFormulario over that list. The dialog's confirm button serialises Mostrar and passes it
 * to TrabajoBL.ConfirmarTrabajo. The static alert1, TareaSeleccionada and Mostrar are shared by
 * every instance, and each tap overwrites them, so only the last opened task is tracked.
 */
package bridebex.amroute.Modelo;

import bridebex.amroute.R;
import bridebex.amroute.TrabajosFragment;
import bridebex.amroute.firma.SignaturePadActivity;
import bridebex.amroute.formulario.AdapterFormulario;
import bridebex.amroute.formulario.FormItems;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions double as item ids, and getView builds each row from items alone, so the adapter holds
 * no per-row state besides the TrabajoItem objects it mutates.
 */
public class AdapterTrabajos extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    public static ViewHolder holder;
    /**
     * IdTarea of the task whose dialog was opened last; CargarVistas confirms whatever task this
     * names, so a task link must have been tapped before the confirm button is pressed.
     */
    public static String TareaSeleccionada;
    AdapterFormulario _adapterformulario;
    Bundle arguments;
    private boolean[] itemSelection;
    protected List<TrabajoItem> items;
    protected ListView lv;
    Resources res;

    ArrayList tipo;
    CheckBox chkBox;
    FragmentTransaction ft;
    Activity ACT;

    /**
     * Last date and time strings produced by the picker listeners, in dd/MM/yyyy and HH:mm form.
     */
    public static String Fecha;
    public static String Hora;

    static View vista ;
    public static String imagen;
    /**
     * Task dialog opened by the last task-link tap; CargarVistas cancels it, so that tap has to
     * come before any confirmation.
     */
    static AlertDialog alert1;
    static EditText txtTextoHora;
    static EditText txtTextoFecha;


    public static final int TIME_DIALOG_ID = 0;
    public static final int DATE_DIALOG_ID = 2;


    /**
     * Index into TrabajosFragment.Mostrar that both picker listeners update; it has to point at an
     * existing entry when a picker returns, otherwise get throws IndexOutOfBoundsException.
     */
    public static int PosicionSeleccionada;


    /**
     * Stores the caller's list reference as given, so later changes to that list appear once
     * notifyDataSetChanged is called.
     */
    public AdapterTrabajos(Activity ACT,Context context, List<TrabajoItem> items, ListView lv ) {
        this.ACT = ACT;
        mContext = context;
        res = mContext.getResources();
        this.items = items;
        this.lv = lv;
        //Obtenemos el inflater
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TrabajoItem item = items.get(position);
        //Se crea siempre una vista nueva a partir del layout XML item_lista_trabajo
        try {
                // Because the row is new on each call, panelTareas starts empty and ends with
                // exactly one child per task, with no task views left over from another item.
                convertView = inflater.inflate(R.layout.item_lista_trabajo, null);
            //Referenciamos los objetos
            TextView  txtODT = (TextView) convertView.findViewById(R.id.txtODT);
            TextView  txtNumeroDocumento = (TextView) convertView.findViewById(R.id.txtNumeroDocumento);
            TextView  txtFecEnvio = (TextView) convertView.findViewById(R.id.txtFecEnvio);
            final LinearLayout panelTareas = (LinearLayout) convertView.findViewById(R.id.panelTareas);
            final LinearLayout separadorCabecera = (LinearLayout) convertView.findViewById(R.id.separadorCabecera);
            final ImageView imgCabecera = (ImageView) convertView.findViewById(R.id.imgCabecera);
            final LinearLayout cuadroTrabajo = (LinearLayout) convertView.findViewById(R.id.cuadroTrabajo);

            //Mostrar u ocultar las tareas del trabajo
            imgCabecera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the task panel and stores the new state as Visible 0/1 in
                    // bridebex_orden_de_trabajo, so a later redraw from item.Visible shows the same
                    // state.
                    if (panelTareas.getVisibility() == LinearLayout.VISIBLE){
                        imgCabecera.setImageDrawable(res.getDrawable(R.drawable.ic_action_add));
                        panelTareas.setVisibility(LinearLayout.GONE);
                        cuadroTrabajo.setBackground(res.getDrawable(R.drawable.cuadro_item_trabajo_cerrado));
                        separadorCabecera.setVisibility(LinearLayout.GONE);
                        //Almacenamos la información en el store
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("Visible", 0);
                        item.Visible = 0;
                        Datos.activar.cnn.Actualizar("bridebex_orden_de_trabajo", contentValues, "Id=" + DatabaseUtils.sqlEscapeString(item.Id));

                    }
                    else{
                        imgCabecera.setImageDrawable(res.getDrawable(R.drawable.ic_action_minus));
                        panelTareas.setVisibility(LinearLayout.VISIBLE);
                        cuadroTrabajo.setBackground(res.getDrawable(R.drawable.cuadro_item_tarea));
                        separadorCabecera.setVisibility(LinearLayout.GONE);
                        //Almacenamos la información en el store
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("Visible", 1);
                        item.Visible = 1;
                        Datos.activar.cnn.Actualizar("bridebex_orden_de_trabajo", contentValues, "Id=" + DatabaseUtils.sqlEscapeString(item.Id));
                    }
                }
            });

            // Sets the initial look to match what the click handler would produce: Visible 1 shows
            // the open panel with the minus icon, and any other value, including 0, shows it
            // closed with the add icon.
            if (item.Visible == 1){
                imgCabecera.setImageDrawable(res.getDrawable(R.drawable.ic_action_minus));
                cuadroTrabajo.setBackground(res.getDrawable(R.drawable.cuadro_item_tarea));
                panelTareas.setVisibility(LinearLayout.VISIBLE);
                separadorCabecera.setVisibility(LinearLayout.GONE);
            }else{
                imgCabecera.setImageDrawable(res.getDrawable(R.drawable.ic_action_add));
                cuadroTrabajo.setBackground(res.getDrawable(R.drawable.cuadro_item_trabajo_cerrado));
                panelTareas.setVisibility(LinearLayout.GONE);
                separadorCabecera.setVisibility(LinearLayout.GONE);
            }

            //Tipografías
            final Context context = convertView.getContext();
            AssetManager  assetManager = context.getAssets();
            // Both typefaces are loaded once per row and shared by every task view built in the
            // loop below.
            Typeface RobotoCondensed = Typeface.createFromAsset(assetManager, "RobotoCondensed-Regular.ttf" );
            Typeface RobotoBold = Typeface.createFromAsset(assetManager, "Roboto-Bold.ttf" );

            //Asignamos el contenido
            txtODT.setText(item.Id);
            txtNumeroDocumento.setText(item.NumeroDocumento);
            txtFecEnvio.setText(item.FechaEnvio);

            //Rellenamos la lista con las tareas para ese trabajo
            for (final TrabajoItem lItm : item.Tareas) {

                View convertViewTarea;

                // A confirmed task, with TareaConfirmada other than 0, uses the confirmed layout
                // and its finish date. An unconfirmed task uses the queue layout when TareaCola is
                // 1 and the plain task layout otherwise. For example, TareaConfirmada 0 with
                // TareaCola 1 gives item_lista_tarea_cola.
                if (lItm.TareaConfirmada == 0 ) {
                    if (lItm.TareaCola == 1){
                        convertViewTarea = inflater.inflate(R.layout.item_lista_tarea_cola, null);
                    }
                    else {
                        convertViewTarea = inflater.inflate(R.layout.item_lista_tarea, null);
                    }
                }
                else {
                    convertViewTarea = inflater.inflate(R.layout.item_lista_tarea_confirmada, null);
                    TextView txtFechaConfirmada = (TextView) convertViewTarea.findViewById(R.id.txtFechaConfirmada);
                    TextView tvFechaConfirmada = (TextView) convertViewTarea.findViewById(R.id.tvFechaConfirmada);
                    tvFechaConfirmada.setTypeface(RobotoBold);
                    txtFechaConfirmada.setText(lItm.FechaFinalizcionTarea);
                }
                //Referenciamos los objetos
                TextView txtIdTarea = (TextView) convertViewTarea.findViewById(R.id.txtIdTarea);
                TextView tvTarea = (TextView) convertViewTarea.findViewById(R.id.tvTarea);
                TextView txtEnlace = (TextView) convertViewTarea.findViewById(R.id.txtEnlace);
                TextView tvDescripcion = (TextView) convertViewTarea.findViewById(R.id.tvDescripcion);

                //Acciones sobre tareas
                txtEnlace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Formulario
                        CargarFormulario(lItm.FormularioTarea);

                        // CargarFormulario, called just above, runs first so that
                        // TrabajosFragment.Mostrar already holds this task's fields when
                        // AdapterFormulario is built over it at the end of this handler.
                        final TextView tvClasificador;
                        final TextView tvFechaEnvio;
                        final TextView txtDescript;

                        final ListView lvClasificador;
                        final ImageView btnFirma;
                        final ImageView btnConfirmarTarea;

                        final LinearLayout layout;

                        //Mostrar Tarea
                        ACT.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        // Replaces the adapter's inflater field with one taken from the row's
                        // context, and every later getView call inflates with it.
                        inflater = LayoutInflater.from(context);
                        vista = inflater.inflate( R.layout.tarea_alert_dialog, null);
                        final ArrayList valores = new ArrayList();
                        holder= new AdapterTrabajos.ViewHolder();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCustomTitle(vista);
                        btnFirma = (ImageView) vista.findViewById(R.id.btnFirma);
                        btnConfirmarTarea = (ImageView) vista.findViewById(R.id.btnConfirmarTarea);
                        tvClasificador = (TextView) vista.findViewById(R.id.tvClasificador); //Título
                        tvFechaEnvio = (TextView) vista.findViewById(R.id.txtFecEnvio); //Fecha envío
                        txtDescript = (TextView) vista.findViewById(R.id.txtDescript); //Descripción

                        layout = (LinearLayout) vista.findViewById(R.id.ContenedorVistas);
                        lvClasificador  = (ListView) vista.findViewById(R.id.lvClasificador);

                        btnFirma.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent mainIntent = new Intent(context, SignaturePadActivity.class);
                                ACT.startActivity(mainIntent);
                            }
                        });

                        // Confirmation goes through the static CargarVistas, which reads
                        // TareaSeleccionada and Mostrar rather than this handler's locals, so both
                        // must still belong to this task.
                        btnConfirmarTarea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CargarVistas();
                            }
                        });

                        //Variable para cargar las vistas
                        TareaSeleccionada = lItm.IdTarea;

                        //Datos de la tarea
                        Cursor dt = Datos.activar.cnn.Consultar("Select * from bridebex_tarea where Id=" + DatabaseUtils.sqlEscapeString(lItm.IdTarea));
                        // A null cursor or an empty result leaves the title, date and description
                        // as the layout defines them. If several rows match, each row overwrites
                        // the labels, so the last one is shown, while valores collects three
                        // strings per row.
                        if (dt != null ) {
                            if (dt.moveToFirst()) {
                                do {
                                    String Id = dt.getString(dt.getColumnIndex("Id"));
                                    tvClasificador.setText("TAREA Nº " + Id);
                                    valores.add(Id);

                                    String Descripcion = dt.getString(dt.getColumnIndex("Descripcion"));
                                    txtDescript.setText(Descripcion);
                                    valores.add(Descripcion);

                                    String FechaEnvio = dt.getString(dt.getColumnIndex("FechaEnvio"));
                                    tvFechaEnvio.setText(FechaEnvio);
                                    valores.add(FechaEnvio);

                                } while(dt.moveToNext());
                            }
                            dt.close();
                        }

                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                ACT.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            }
                        });

                        alert1 = builder.create();
                        alert1.show();
                        // Clearing FLAG_ALT_FOCUSABLE_IM and FLAG_NOT_FOCUSABLE lets edit fields
                        // inside the dialog's list take focus and bring up the soft keyboard.
                        alert1.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                        //Se carga la Lista con los campos del formulario llamando al Adaptador que los recibe a través de un ArrayList
                        _adapterformulario = new AdapterFormulario(alert1.getContext(),  ACT, TrabajosFragment.Mostrar, lvClasificador);
                        lvClasificador.setAdapter(_adapterformulario);
                        _adapterformulario.notifyDataSetChanged();
                    }
                });

                TextView txtDescripcion = (TextView) convertViewTarea.findViewById(R.id.txtDescripcion);

                //Asignamos el contenido
                txtIdTarea.setText(lItm.IdTarea);
                txtDescripcion.setText(lItm.Descripcion);

                //Tipografia
                txtIdTarea.setTypeface(RobotoCondensed);
                txtDescripcion.setTypeface(RobotoCondensed);
                tvTarea.setTypeface(RobotoBold);
                tvDescripcion.setTypeface(RobotoBold);
                txtEnlace.setTypeface(RobotoBold);

                // Task views are appended in the order of item.Tareas.
                panelTareas.addView(convertViewTarea);
            }

            //Devolvemos la vista
            return convertView;
        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Cancels the task dialog, which runs its cancel listener and releases the portrait lock. It
     * then joins every Mostrar entry as Tipo,NombreEtiqueta,Valor followed by a semicolon, and
     * passes the result with TareaSeleccionada to TrabajoBL.ConfirmarTrabajo. Entries T/Nombre/ana
     * and C/Ok/1 give "T,Nombre,ana;C,Ok,1;". An empty Mostrar gives an empty string.
     */
    public static void CargarVistas(){

        alert1.cancel();
        String Campos="";
        for (FormItems itm : TrabajosFragment.Mostrar) {
            if (Campos.equalsIgnoreCase("")) {
                Campos =  itm.Tipo + "," +  itm.NombreEtiqueta + "," + itm.Valor + ";" ;
            }else {
                Campos = Campos +  itm.Tipo + "," +  itm.NombreEtiqueta + "," + itm.Valor + ";" ;
            }
        }
        TrabajoBL _trabajoBL = new TrabajoBL();
        _trabajoBL.ConfirmarTrabajo(Campos, TareaSeleccionada);
    }

    /**
     * Replaces TrabajosFragment.Mostrar with a new list built from a template of
     * semicolon-separated fields, each written as type,label and optionally a value. Types T, F
     * and C are added with their layouts. O, S and unknown types are skipped, and so are empty
     * pieces. Example: "T,Nombre;C,Ok,1;O,x" gives Nombre with Valor "" and Ok with Valor "1".
     * Plantilla must not be null, every field needs a label, and a C field also needs its value
     * part.
     */
    public ArrayList<FormItems> CargarFormulario(String Plantilla) {
        TrabajosFragment.Mostrar = new ArrayList<FormItems>();
        String [] Campos = Plantilla.split(";");
        for (String Campo : Campos) {
            if(!Campo.equalsIgnoreCase("")){
                String [] Secciones = Campo.split(",");

                //Se comprueba el tipo de campo
                if (Secciones[0].equalsIgnoreCase("T")) {
                    //Texto
                    FormItems  item = new FormItems();
                    item.Tipo = "T";
                    item.Layout = R.layout.item_texto;
                    item.NombreEtiqueta = Secciones[1];
                    // A two-part field has no value, so Valor starts empty; any parts after the
                    // third are ignored.
                    if (Secciones.length == 2) {
                        item.Valor = "";
                    }else {
                        item.Valor = Secciones[2];
                    }
                    TrabajosFragment.Mostrar.add(item); //Se añade el objeto formulario
                }
                if (Secciones[0].equalsIgnoreCase("F")) {
                    //Fecha
                    FormItems  item = new FormItems();
                    item.Tipo = "F";
                    item.Layout = R.layout.item_fecha;;
                    item.NombreEtiqueta = Secciones[1];
                    if (Secciones.length == 2) {
                        item.Valor = "";
                    }else {
                        item.Valor = Secciones[2];
                    }
                    TrabajosFragment.Mostrar.add(item); //Se añade el objeto formulario
                }
                if (Secciones[0].equalsIgnoreCase("C")) {
                    //CheckBox
                    FormItems  item = new FormItems();
                    item.Tipo = "C";
                    item.Layout = R.layout.item_check;
                    item.NombreEtiqueta = Secciones[1];

                    item.Valor = Secciones[2];

                    TrabajosFragment.Mostrar.add(item); //Se añade el objeto formulario
                }
                if (Secciones[0].equalsIgnoreCase("O")) {
                    //Opciones: no se añaden al formulario
                }
                if (Secciones[0].equalsIgnoreCase("S")) {
                    //Secciones: no se añaden al formulario
                }
            }
        }
        return TrabajosFragment.Mostrar;
    }

    /**
     * Reports 0 while itemSelection is null; set writes into the same array and needs an index
     * below this length.
     */
    public int getItemsLength(){
        if (itemSelection == null){
            return 0;
        }
        else {
            return itemSelection.length;
        }
    }
    public void set(int index, boolean value){
        itemSelection[index] = value;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    //Toma la hora seleccionada en el TimePickerDialog
    public static TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            FormItems item = TrabajosFragment.Mostrar.get(PosicionSeleccionada);
            String min;
            String h;
            // Pads hour and minute to two digits each: 9 and 5 give 09:05, 14 and 7 give 14:07,
            // and 14 and 30 stay 14:30.
            if (hourOfDay<10){
                if (minute<10){
                    min="0"+ String.valueOf(minute);
                    h="0"+ String.valueOf(hourOfDay);
                    Hora = h + ":" + min;
                } else{
                    h = "0"+ String.valueOf(hourOfDay);
                    Hora =  h+ ":" + minute;
                }
            } else{
                if (minute<10){
                    min= "0"+ String.valueOf(minute);
                    Hora = hourOfDay + ":" + min;
                } else{
                    Hora = hourOfDay + ":" + minute;
                }
            }
            txtTextoHora = item.txtTextoHora;
            txtTextoHora.setText(Hora);
            // Valor joins the date field and the time field with a space, so the selected
            // FormItems needs both txtTextoFecha and txtTextoHora set, even if only the time was
            // picked.
            item.Valor = item.txtTextoFecha.getText().toString() + " " + item.txtTextoHora.getText().toString()  ;
        }
    };


    //Toma la fecha seleccionada en el DatePickerDialog
    public static DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            FormItems item = TrabajosFragment.Mostrar.get(PosicionSeleccionada);
            String dia;
            String mes;

            // Pads day and month to two digits; day 7 with monthOfYear 0 gives 07/01/ followed by
            // the year.
            if (dayOfMonth<10){
                dia="0"+ String.valueOf(dayOfMonth);
            } else {
                dia = String.valueOf(dayOfMonth);
            }
            //monthOfYear empieza en 0
            if ( monthOfYear + 1 < 10){
                mes = "0"+ String.valueOf(monthOfYear + 1);
            } else {
                mes = String.valueOf(monthOfYear + 1);
            }
            Fecha = dia + "/" + mes + "/" + year;
            txtTextoFecha= item.txtTextoFecha;
            txtTextoFecha.setText(Fecha);
            // Rebuilds Valor from the date and time fields in the same way as the time listener,
            // so the date and time pickers can be used in either order.
            item.Valor = item.txtTextoFecha.getText().toString() +  " " + item.txtTextoHora.getText().toString() ;
        }

    };

    /*
     * View holder del formulario
     */
    public static class ViewHolder {
        public ListView Formulario;
    }


}
