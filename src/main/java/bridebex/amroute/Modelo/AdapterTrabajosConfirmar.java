/*
 * Builds the confirmation list for one task. The row at position 0 is a header built from that
 * item's fields, and every later row shows one attached file with its comment and a delete button.
 * The header reads FormularioTarea as comma-separated parts: part 0 is shown as the document
 * number and part 1 chooses between the pickup and delivery label. Deleting asks for confirmation,
 * removes the matching bridebex_tarea_archivo row by task id and file name through
 * Datos.activar.cnn, then calls TrabajoConfirmarFragment.CargarDocumentos.
 */
package bridebex.amroute.Modelo;

import bridebex.amroute.R;
import bridebex.amroute.TrabajoConfirmarFragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions double as item ids, and whether a row is the header or a file depends on its position
 * alone.
 */
public class AdapterTrabajosConfirmar extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    public static ViewHolder holder;
    public static String TareaSeleccionada;
    Bundle arguments;
    private boolean[] itemSelection;
    protected List<TrabajoItem> items;
    protected ListView lv;
    Resources res;

    ArrayList tipo;
    FragmentTransaction ft;
    Activity ACT;
    static View vista ;
    public static String imagen;
    static AlertDialog alert1;

    public AdapterTrabajosConfirmar(Activity ACT, Context context, List<TrabajoItem> items, ListView lv ) {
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
    public View getView(int position, View convertView, final ViewGroup parent) {
        final TrabajoItem item = items.get(position);
        //La primera fila es la cabecera; el resto, los archivos de la tarea
        try {
            // Position alone picks the layout, so items[0] has to be the header item and every
            // later item a file.
            if (position == 0) {
                convertView = inflater.inflate(R.layout.item_cabecera_confirmar, null);

                //Referenciamos los objetos
                TextView txtOrigenDestino = (TextView) convertView.findViewById(R.id.tvOrigenDestino);
                TextView tvPedido = (TextView) convertView.findViewById(R.id.tvPedido);
                TextView tvEmpresa = (TextView) convertView.findViewById(R.id.tvEmpresa);
                TextView tvPoblacion = (TextView) convertView.findViewById(R.id.tvPoblacion);
                TextView tvDireccion = (TextView) convertView.findViewById(R.id.tvDireccion);

                //Asignamos el contenido
                String[] conceptoFormulario =  item.FormularioTarea.split(",");
                // FormularioTarea needs at least two comma-separated parts. For example, "123,O"
                // shows Recogida and NºDocumento 123, while "123,D" or any code other than O shows
                // Entrega.
                if (conceptoFormulario[1].equalsIgnoreCase("O")) {
                    txtOrigenDestino.setText("Recogida");
                }
                else {
                    txtOrigenDestino.setText("Entrega");
                }
                tvPedido.setText("NºDocumento " + conceptoFormulario[0]);
                tvEmpresa.setText(item.NombreTarea);
                tvPoblacion.setText(item.PoblacionTarea);
                tvDireccion.setText(item.DireccionTarea);

            }
            else {

                convertView = inflater.inflate(R.layout.item_confirmar_archivo, null);
                TextView tvComentario = (TextView) convertView.findViewById(R.id.tvComentario);
                TextView tvArchivo = (TextView) convertView.findViewById(R.id.tvArchivo);
                ImageView btnBorrar = (ImageView) convertView.findViewById(R.id.btnBorrar);

                tvComentario.setText(item.Comentario);
                tvArchivo.setText(item.Archivo);

                btnBorrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The confirmation dialog is built on the adapter's context; the delete
                        // runs only from its positive button.
                        final AlertDialog.Builder dialogo1 = new AlertDialog.Builder(mContext);
                        dialogo1.setTitle("Borrar Documento");
                        dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            @Override

                            public void onClick(DialogInterface dialog, int id) {
                                // Deletes the file shown in this row. CargarDocumentos then reloads
                                // the list.
                                Datos.activar.cnn.Eliminar("bridebex_tarea_archivo", "IdTarea=" + DatabaseUtils.sqlEscapeString(item.IdTarea) + " and Archivo=" + DatabaseUtils.sqlEscapeString(item.Archivo));
                                // CargarDocumentos is called only after the delete, so the list is
                                // reloaded once the row is gone.
                                TrabajoConfirmarFragment.CargarDocumentos();

                            }
                        });
                        // Pressing No closes the dialog and leaves the file and the list
                        // unchanged.
                        dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialogo1.setCancelable(true);
                            }
                        });
                        dialogo1.show();
                    }
                });

            }

            //Devolvemos la vista
            return convertView;


        }
        catch (Exception ex){
            throw ex;
        }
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

    /*
     * View holder del formulario
     */
    public static class ViewHolder {
        public ListView Formulario;
    }
}
