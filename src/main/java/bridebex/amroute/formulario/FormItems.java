/*
 * Plain holder for one form field: its row layout, label, Tipo code and current Valor or Check
 * state, plus optional choices in Items. It also has public slots for the views and dialog tied to
 * that row. Every field is public and set directly by callers.
 */
package bridebex.amroute.formulario;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public class FormItems {

    /**
     * 0 means no row layout has been chosen yet.
     */
    public int Layout = 0;
    public int Id;
    public String NombreEtiqueta = "";
    public String Valor = "";
    public String Tipo = ""; //T = Texto normal, F = texto fecha, H = texto Hora, C = CheckBox
    public Boolean Check = false;


    /**
     * These view and dialog fields are never set in this class, so they stay null until whoever
     * binds the row assigns them.
     */
    public TextView tvEtiqueta;

    public EditText txtTexto;
    public EditText txtTextoFecha;
    public EditText txtTextoHora;

    public CheckBox chkBox;
    public EditText Selector;
    /**
     * Left null for entries that are not selectors; FormActivity sets it only for O and S entries.
     */
    public ArrayList<String> Items;
    public Spinner spSelector;

    public View vista;
    public ListView lvOpciones;
    public ArrayList<String> listabusqueda;
    public AlertDialog alert11;


}
