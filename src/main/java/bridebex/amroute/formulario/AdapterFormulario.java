/*
 * Turns a list of FormItems into editable form rows for a ListView and keeps each item's Valor in
 * step with what the user enters. getView inflates the item's own layout once, then stores both
 * the built view and its widgets on the FormItems. Listeners attached there write the user's input
 * straight back into that same object. Date and time fields do not pick values inline: a click
 * records the list and position in static fields and asks the activity to show a dialog, and the
 * static listeners at the end of the class later use those fields to find the item and fill it in.
 */
package bridebex.amroute.formulario;

import bridebex.amroute.R;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;

/**
 * Builds one form row per FormItems entry, picked by Tipo: T is free text, F is a date plus time
 * pair, C is a checkbox, O is a text field that opens a searchable option dialog, S is a
 * spinner and B is the confirm button. Every row writes the user's input back to fItems.Valor
 * as a string.
 */
public class AdapterFormulario extends BaseAdapter {

    /**
     * Context used to build the option dialog for O rows; the constructor sets it to the activity,
     * not to the separate contexto argument.
     */
    private Context mContext;
    /**
     * The form definition; positions in this list are the row positions the ListView asks for, and
     * every listener writes into these same objects.
     */
    protected final ArrayList<FormItems> items;
    private boolean[] itemSelection;

    protected ListView lv;
    EditText txtTexto;
    /**
     * These static fields are shared by every instance, so the static dialog listeners below can
     * reach the row that opened the dialog through holder, FormularioSeleccionado and
     * PosicionSeleccionada.
     */
    static View item;
    /**
     * Set by every constructor call, so the newest adapter's activity is the one that shows the
     * date and time dialogs and supplies font assets.
     */
    public static Activity activity;

    Context _context;
    private LayoutInflater inflater;
    public static ViewHolder holder;
    /**
     * Last date text built by the date listener, in day/month/year form with two-digit day and
     * month.
     */
    public static String Fecha;
    /**
     * Last time text built by the time listener, in hour:minute form.
     */
    public static String Hora;
    public static int PosicionSeleccionada;
    public static ArrayList<FormItems> FormularioSeleccionado;
    /**
     * Ids passed to activity.showDialog by the time and date fields.
     */
    public static final int TIME_DIALOG_ID = 0;
    public static final int DATE_DIALOG_ID = 2;


    /**
     * Widgets of one built row, kept together so listeners can reach them; only the fields for
     * that row's type are filled in.
     */
    public static class ViewHolder{

        public View VistaOpciones;
        public ArrayList<String> _ListaOpciones;
        public ArrayList<String> _ListaOpcionesSpinner;
        public AlertDialog.Builder builder1;
        public AlertDialog alert11;
        public Spinner spSelector;
        public TextView tvTitulo;
        public CheckBox chkBox;
        public ListView lvOpciones;
        public TextView tvEtiqueta;
        public EditText txtTexto;
        public EditText txtTextoFecha;
        public EditText txtTextoHora;


        public Button btnConfirmar;
        public SearchView svBuscador;

/**
 * Position of the row this holder was built for.
 */
public int Id;

    }

    /**
     * Keeps references to the caller's list and ListView rather than copying them, and clears the
     * shared static holder so no row from an earlier adapter is reused.
     */
    public AdapterFormulario(Context contexto, Activity actv, ArrayList<FormItems> items, ListView Selector)
    {
        activity=actv;
        mContext=activity;
        this._context = contexto;
        this.items = items;
        lv=Selector;
        itemSelection = new boolean[items.size()];
        holder=null;

        // A single inflater from the activity serves every row layout and the option dialog
        // layout.
        inflater = (LayoutInflater) actv.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * One row for each FormItems entry, including the confirm button.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * The row id is simply its position.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Returns the row for one position, building it from the item's Layout unless a recycled view
     * can be reused, and records it on the item's vista.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final FormItems fItems = items.get(position);
        item = convertView;

        // A row is reused only when Android passes a recycled view, the item already built one,
        // and that view yields a ViewHolder for the key position; otherwise a new row is built for
        // the item's type.
        if (item!=null && fItems.vista != null && item.getTag(position) instanceof ViewHolder) {
            holder = (ViewHolder) item.getTag(position);

        } else {

            // The type checks are separate ifs on different letters, so at most one branch builds
            // the row.
            if(fItems.Tipo.equalsIgnoreCase("T")) {
                item = inflater.inflate(fItems.Layout, null);
                holder = new ViewHolder();
                holder.tvEtiqueta=(TextView)item.findViewById(R.id.tvEtiqueta);
                // Each branch loads the bold font from assets and applies it to the label, so the
                // assets must contain Roboto-Bold.ttf.
                Typeface tf2 = Typeface.createFromAsset(activity.getAssets(), "Roboto-Bold.ttf");
                holder.tvEtiqueta.setTypeface(tf2);

                holder.tvEtiqueta.setText(fItems.NombreEtiqueta);
                holder.txtTexto=(EditText)item.findViewById(R.id.txtTexto);
                fItems.tvEtiqueta=(TextView)item.findViewById(R.id.tvEtiqueta);
                fItems.tvEtiqueta.setText(fItems.NombreEtiqueta);
                fItems.txtTexto=(EditText)item.findViewById(R.id.txtTexto);

                // A null Valor leaves the field empty; any stored text is shown again when the row
                // is rebuilt.
                if(fItems.Valor!=null)
                    fItems.txtTexto.setText(fItems.Valor);

                fItems.Id=position;

                // Both onTextChanged and afterTextChanged copy the whole text into Valor, so Valor
                // always holds the field's current text rather than only the change.
                fItems.txtTexto.addTextChangedListener(new TextWatcher() {

                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                fItems.Valor=s.toString();
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void afterTextChanged(Editable s) {
                                fItems.Valor=s.toString();

                            }

                        } );

                // From here on the item counts as built, which is one of the conditions for
                // reusing a row.
                fItems.vista=item;

            }

            // Date plus time row: txtTexto shows the date and txtTexto2 the time, and Valor keeps
            // both as one string joined by a space.
            if(fItems.Tipo.equalsIgnoreCase("F")) {
                item = inflater.inflate(fItems.Layout, null);
                holder = new ViewHolder();
                holder.tvEtiqueta=(TextView)item.findViewById(R.id.tvEtiqueta);

                Typeface tf2 = Typeface.createFromAsset(activity.getAssets(), "Roboto-Bold.ttf");
                holder.tvEtiqueta.setTypeface(tf2);

                holder.tvEtiqueta.setText(fItems.NombreEtiqueta);
                fItems.txtTextoFecha=(EditText)item.findViewById(R.id.txtTexto);
                holder.txtTextoFecha=(EditText)item.findViewById(R.id.txtTexto);
                holder.txtTextoFecha.setTag(R.id.txtTexto,position);
                holder.Id=position;
                holder.txtTextoHora=(EditText)item.findViewById(R.id.txtTexto2);
                holder.txtTextoHora.setTag(R.id.txtTexto2,position);
                fItems.txtTextoHora=(EditText)item.findViewById(R.id.txtTexto2);

                // Tapping the date field opens the date dialog instead of letting the user type
                // into it.
                fItems.txtTextoFecha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        fItems.txtTextoFecha.requestFocus();

                        //Obtenemos el id del elemento que ha generado el evento
                        holder = (ViewHolder) item.getTag();
                        //Obtenemos la clase FormItems con la que se ha generado el formulario
                        FormItems fitem = items.get(holder.Id);

                        // Se almacena la posición del elemento seleccionado para que,
                        // posteriormente, poder actualizar de forma precisa el valor del campo
                        PosicionSeleccionada=position;
                        // The static date listener reads this list and PosicionSeleccionada, so
                        // both must be set before showDialog is called.
                        FormularioSeleccionado=items;

                        // Obtenemos el elemento de la vista
                        holder.txtTextoFecha= (EditText) item.findViewById(R.id.txtTexto);

                        // Se llama al dialog
                        activity.showDialog(DATE_DIALOG_ID);
                        notifyDataSetChanged();

                    }
                });

                // Same flow as the date field, but it opens the time dialog, whose listener writes
                // the time half of Valor.
                fItems.txtTextoHora.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        fItems.txtTextoHora.requestFocus();

                        //Obtenemos el id del elemento que ha generado el evento
                        holder = (ViewHolder) item.getTag();

                        //Obtenemos la clase FormItems con la que se ha generado el formulario
                        FormItems fitem = items.get(holder.Id);

                        // Se almacena la posición del elemento seleccionado para que,
                        // posteriormente, poder actualizar de forma precisa el valor del campo
                        PosicionSeleccionada=position;
                        FormularioSeleccionado=items;

                        // Obtenemos el elemento de la vista
                        holder.txtTextoHora= (EditText) item.findViewById(R.id.txtTexto2);

                        // Se llama al dialog
                        activity.showDialog(TIME_DIALOG_ID);
                        notifyDataSetChanged();

                    }
                });

                // A stored Valor is split on spaces: the first part goes into the date field and
                // the second into the time field. Valor " 09:05", written when only a time was
                // picked, splits into an empty date and "09:05".
                if(fItems.Valor!=null && !fItems.Valor.equalsIgnoreCase("")) {

                   String[]pFyh = fItems.Valor.split(" ");

                    holder.txtTextoFecha.setText(pFyh[0]);
                    if(pFyh.length>1)
                    holder.txtTextoHora.setText(pFyh[1]);
                }

                fItems.vista=item;
            }

            // Checkbox row: Valor holds the text "True" or "False", not a boolean.
            if(fItems.Tipo.equalsIgnoreCase("C")){

                item = inflater.inflate(fItems.Layout, null);
                holder = new ViewHolder();
                holder.tvEtiqueta=(TextView)item.findViewById(R.id.tvEtiqueta);
                Typeface tf2 = Typeface.createFromAsset(activity.getAssets(), "Roboto-Bold.ttf");
                holder.tvEtiqueta.setTypeface(tf2);

                holder.tvEtiqueta.setText(fItems.NombreEtiqueta);
                holder.chkBox=(CheckBox)item.findViewById(R.id.chkBox);
                fItems.chkBox=(CheckBox)item.findViewById(R.id.chkBox);

                holder.chkBox.setTag(R.id.chkBox,position);
                // The item's Check flag is applied first, but the later step driven by Valor
                // decides the final state.
                holder.chkBox.setChecked(fItems.Check);
                holder.Id=position;

                // An empty Valor on an unchecked item becomes "False", so every checkbox row has a
                // value to submit.
                if(fItems.Valor.equalsIgnoreCase("") && fItems.Check!=true){
                    fItems.Valor="False";
                }
                // The listener is attached before the final setChecked, so if that call changes
                // the state it rewrites Valor. With Check true and Valor "", the box starts
                // checked, Valor is not "True", setChecked(false) fires the listener, and Valor
                // becomes "False".
                holder.chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        if(isChecked){
                            fItems.Valor="True";
                        }else{
                            fItems.Valor="False";
                        }
                    }
                });

                if(fItems.Valor.equalsIgnoreCase("True")){
                    holder.chkBox.setChecked(true);
                }else{
                    holder.chkBox.setChecked(false);
                }
                fItems.vista=item;

            }

            // Option row: a text field that opens a dialog listing the item's Items, with a search
            // box that filters them.
            if(fItems.Tipo.equalsIgnoreCase("O")){

                item = inflater.inflate(fItems.Layout, null);
                holder = new ViewHolder();

                holder.tvEtiqueta=(TextView)item.findViewById(R.id.tvEtiqueta);
                holder.tvEtiqueta.setText(fItems.NombreEtiqueta);

                Typeface tf2 = Typeface.createFromAsset(activity.getAssets(), "Roboto-Bold.ttf");
                holder.tvEtiqueta.setTypeface(tf2);

                // The item keeps this field as Selector; the dialog's click listeners write the
                // chosen text into it.
                fItems.Selector=(EditText)item.findViewById(R.id.txtTexto);
                holder.txtTexto=(EditText) item.findViewById(R.id.txtTexto);
                holder.txtTexto.setTag(R.id.txtTexto,position);

                holder.Id=position;

                if (fItems.Valor != null)
                    fItems.Selector.setText(fItems.Valor);

                // The dialog is built again on every tap, so changes made to Items between taps
                // show up the next time it opens.
                fItems.Selector.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        try{

                            notifyDataSetChanged();

                            // Cargamos el layout lista_alert_dialog2

                            holder.VistaOpciones = inflater.inflate(R.layout.lista_alert_dialog2, null);

                            // The new list is replaced at once, so the dialog shows the item's own
                            // Items list itself.
                            holder._ListaOpciones=new ArrayList<>();
                            holder._ListaOpciones=fItems.Items;

                            // Creamos el constructor del Alert Dialog

                            holder.builder1 = new AlertDialog.Builder(mContext);

                            // Cargamos todas las referencias graficas del layout del Alert Dialog

                            holder.tvTitulo=(TextView) holder. VistaOpciones.findViewById(R.id.tvTitulo);

                            holder.svBuscador=(SearchView)holder. VistaOpciones.findViewById(R.id.svBuscador);

                            holder.lvOpciones=(ListView)holder. VistaOpciones.findViewById(R.id.lvOpciones);

                            fItems.lvOpciones=holder.lvOpciones;

                            holder.tvTitulo.setText(fItems.NombreEtiqueta);

                            // Each change in the search text rebuilds the list from the full
                            // Items, not from the previous filtered result.
                            holder.svBuscador.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                @Override
                                public boolean onQueryTextSubmit(String s) {
                                    return false;
                                }

                                @Override
                                public boolean onQueryTextChange(String s) {
                                    ArrayList<String> ListaBusqueda = new ArrayList<String>();

                                    for (int i=0; i<fItems.Items.size();i++){
                                        String Item =fItems.Items.get(i);
                                        // The match ignores case and looks for the text anywhere
                                        // in the entry: with Items "Norte" and "Sur", the text
                                        // "UR" keeps only "Sur".
                                        if (Item.toLowerCase().contains(s.toLowerCase())) {
                                            ListaBusqueda.add(Item);
                                        }
                                    }

                                    // The filtered list is kept on the item so a tap can be mapped
                                    // back to an entry through it.
                                    fItems.listabusqueda=ListaBusqueda;

                                    // Creamos un Array Adapter para construir la ListView
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,ListaBusqueda);
                                    // Se le asigna el adaptador a la ListView
                                    fItems.lvOpciones.setAdapter(adapter);
                                    // Filtering replaces the tap listener as well, because
                                    // positions now count in the filtered list. In the example
                                    // above, position 0 means "Sur" here but "Norte" in Items.
                                    fItems.lvOpciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {

                                                holder.txtTexto=fItems.Selector;
                                                fItems.Valor=fItems.listabusqueda.get(position);
                                                holder.txtTexto.setText(fItems.Valor);
                                             // The dialog is reached through the item, since the
                                             // shared holder may have changed by the time of the
                                             // tap.
                                             fItems.alert11.cancel();
                                            notifyDataSetChanged();

                                        }

                                    });

                                    return false;
                                }
                            });

                            // The whole layout, including title, search box and list, is placed in
                            // the dialog's custom title area.
                            holder.builder1.setCustomTitle(holder. VistaOpciones);

                            // Creamos un Array Adapter para construir la ListView

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,holder._ListaOpciones);

                            // Se le asigna el adaptador a la ListView
                            holder.lvOpciones.setAdapter(adapter);

                            // This first tap listener is used until a search starts; its position
                            // indexes Items directly.
                            holder.lvOpciones.setOnItemClickListener

                                    (new AdapterView.OnItemClickListener()
                                    {

                                        public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {

                                            String Valor = fItems.Items.get(position);

                                            holder.txtTexto=fItems.Selector;
                                            holder.txtTexto.setText(Valor);

                                            // Valor is read back from the field after setting it,
                                            // so both hold the same text.
                                            fItems.Valor=fItems.Selector.getText().toString();
                                            fItems.alert11.cancel();

                                        }

                                    });

                            // Mostramos el Alert Dialog
                            holder.alert11 = holder.builder1.create();
                            // Stored on the item so both tap listeners can close this dialog.
                            fItems.alert11=holder.alert11;
                            // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM after show
                            // lets the dialog take focus and keyboard input, which the search box
                            // needs.
                            holder.alert11.show();

                            // Se eliminan flags de la ventana del diálogo, entre ellas las de foco
                            holder.alert11.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_BLUR_BEHIND
                                    | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

                        }catch(Exception ex){

                            // Any error while building the dialog is only printed, so the tap may
                            // simply show nothing.
                            ex.printStackTrace();

                        }

                        // The list is asked to redraw whether or not the dialog opened.
                        notifyDataSetChanged();
                    }

                });

                fItems.vista=item;

            }

            if(fItems.Tipo.equalsIgnoreCase("B")){
                item = inflater.inflate(fItems.Layout, null);
                holder = new ViewHolder();
                // The inflated layout's root itself is cast to Button, so this Layout must have a
                // Button as its root; no click handling is set here.
                holder.btnConfirmar=(Button)item;
                fItems.vista=item;
            }

            // Si es un campo Selector se carga el Spinner:

            if(fItems.Tipo.equalsIgnoreCase("S")){

                // Spinner row: shows Items, and Valor holds the text of the selected entry.
                item = inflater.inflate(fItems.Layout, null);
                holder = new ViewHolder();
                holder.tvEtiqueta=(TextView)item.findViewById(R.id.tvEtiqueta);

                Typeface tf2 = Typeface.createFromAsset(activity.getAssets(), "Roboto-Bold.ttf");
                holder.tvEtiqueta.setTypeface(tf2);

                holder.tvEtiqueta.setText(fItems.NombreEtiqueta);
                holder.spSelector=(Spinner)item.findViewById(R.id.spSelector);
                fItems.spSelector=(Spinner)item.findViewById(R.id.spSelector);

                holder._ListaOpcionesSpinner=new ArrayList<String>();
                holder._ListaOpcionesSpinner=fItems.Items;

                holder.Id=position;
                // Creamos un Array Adapter para construir la ListView
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,holder. _ListaOpcionesSpinner);

                // Se le asigna el adaptador al Spinner
                holder.spSelector.setAdapter(adapter);
                // A rebuilt row shows the entry kept in Valor; an empty Valor (-1) leaves the
                // first entry selected.
                holder.spSelector.setSelection(fItems.Items.indexOf(fItems.Valor));

                fItems.spSelector.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener(){
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Valor stores the entry's text, which the existing-value lookup
                                // matches again with indexOf when the row is rebuilt.
                                fItems.Valor=parent.getSelectedItem().toString();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                // With nothing selected Valor becomes empty, which indexOf later
                                // maps to -1.
                                fItems.Valor = "";
                            }
                        });
                fItems.vista=item;

            }

                // The one-argument setTag holds a single object, so after these two calls the
                // view's tag is the holder, which the date and time click listeners read back with
                // getTag().
                item.setTag(position);
                item.setTag(holder);


        }
            // On the reuse path this is the recycled view as passed in; otherwise it is the newly
            // built row.
            return item;
    }

    /**
     * Evento para obtener la hora elegida por el usuario en el timePicker
     */
    public static TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                // Zero-pads the hour and minute and writes the time into the item saved by the
                // last date or time field tap. hourOfDay 9 and minute 5 give "09:05"; hourOfDay 14
                // and minute 7 give "14:07".
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                    String pMinute="";
                    String pHour="";
                    // Comprobamos los minutos y las horas introducidas por el usuario y las formateamos y las añadimos a los String pHour y pMinute.

                    FormItems fitem = FormularioSeleccionado.get(PosicionSeleccionada);

                    // The four branches cover every combination of a one-digit or two-digit hour
                    // and minute, so both parts always come out with two digits.
                    if (hourOfDay < 10) {
                        if (minute < 10) {
                            pMinute = "0"
                                    + minute;
                            pHour = "0"
                                    + hourOfDay;
                            Hora = pHour
                                    + ":" + pMinute;
                        } else {
                            pHour = "0"
                                    + hourOfDay;
                            Hora = pHour
                                    + ":" + minute;
                        }
                    } else {
                        if (minute < 10) {
                            pMinute = "0"
                                    + minute;
                            Hora = hourOfDay
                                    + ":" + pMinute;
                        } else {
                            Hora = (hourOfDay
                                    + ":" + minute);
                        }
                    }

                    // The shared holder is pointed at the selected item's time field, so it refers
                    // to the row that opened the dialog.
                    holder.txtTextoHora=fitem.txtTextoHora;

                    holder.txtTextoHora.setText(Hora);
                    fitem.txtTextoHora.setText(Hora);
                    // Valor is rebuilt from both fields, keeping whatever date is already shown;
                    // with no date yet it starts with a space.
                    fitem.Valor=fitem.txtTextoFecha.getText().toString() + " " + fitem.txtTextoHora.getText().toString();
                }
            };

    /**
     * Evento para obtener la fecha introducida por el usuario en el datePicker
     */

    public static DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // Writes the chosen date into the item saved by the last date field tap, in
                // day/month/year form.
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {

                    // The item is looked up in the form and at the position saved when the date field
                    // was clicked.
                    FormItems fitem = FormularioSeleccionado.get(PosicionSeleccionada);

                    // The picker's month counts from zero, so one is added: monthOfYear 8 becomes
                    // "09".
                    String pMonth = String.valueOf(monthOfYear + 1);
                    String pDay = String.valueOf(dayOfMonth);


                    // Day and month below 10 get a leading zero; the year is used as given.
                    if (dayOfMonth < 10) {
                        pDay = "0" + dayOfMonth;
                    }
                    if (monthOfYear + 1 < 10) {
                        pMonth = "0" + ((monthOfYear + 1));
                    }

                    Fecha = (pDay + "/" + (pMonth) + "/" + year);

                    // As in the time listener, the shared holder is pointed at the selected item's
                    // date field.
                    holder.txtTextoFecha=fitem.txtTextoFecha;
                    fitem.txtTextoFecha.setText(Fecha);

                    holder.txtTextoFecha.setText(Fecha);

                    // Valor joins the new date with the time field's current text, so picking only
                    // a date leaves a trailing space.
                    fitem.Valor=fitem.txtTextoFecha.getText().toString() + " " + fitem.txtTextoHora.getText().toString();
                }
            };
}
