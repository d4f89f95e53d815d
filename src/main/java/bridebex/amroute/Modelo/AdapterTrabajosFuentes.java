/*
 * Turns a list of TrabajoItem jobs into ListView rows, choosing one of two row designs from the
 * operator type in Datos.activar.TipoDeOperario. For type "T", every row is inflated fresh. Each
 * such row holds the job header plus one nested view per task. Its buttons confirm a task in
 * ConfirmarInstruccionActivity, or skip a task or return to a skipped one through
 * Datos.activar.trabajos and then call TrabajosFragment.CargarTrabajos. For any other type, rows
 * are recycled through a ViewHolder and show only job fields, and tapping the row or most of its
 * fields calls MostrarDialogo, which builds an AlertDialog listing the job's tasks. getView and
 * MostrarDialogo share the inflater and Resources, and the static holder and alert1 fields are
 * shared by every instance.
 */
package bridebex.amroute.Modelo;

import bridebex.amroute.ConfirmarInstruccionActivity;
import bridebex.amroute.R;
import bridebex.amroute.TrabajosFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The row count and items come straight from the list passed in, so changes to that list reach the
 * screen only after notifyDataSetChanged.
 */
public class AdapterTrabajosFuentes extends BaseAdapter {
	/**
	 * Passed to AlertDialog.Builder in MostrarDialogo, while mContext supplies resources,
	 * inflation and startActivity.
	 */
	Activity ACT;
	/**
	 * Held by reference, not copied; getCount, getItem and getView all index into it by position.
	 */
	protected List<TrabajoItem> items;


    public static String imagen;

    protected ListView lv;
    Bundle arguments;
    FragmentTransaction ft;

    ArrayList tipo;
    /**
     * Static and reassigned on every getView call, so it only refers to the holder of the row
     * currently being bound, and every adapter instance writes this same field.
     */
    public static ViewHolder holder;

    /**
     * Read by getItemsLength and written by set; nothing in this class allocates it.
     */
    private boolean[] itemSelection;

    public static String TareaSeleccionada;

    /**
     * Created from mContext in the constructor and replaced in MostrarDialogo with
     * LayoutInflater.from(mContext); getView uses whichever one is current.
     */
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Cached so drawables and colors can be loaded while binding rows and dialog items.
     */
    Resources res;

	/**
	 * lv is only stored, while act and mContext play the separate roles described on their fields.
	 */
	public AdapterTrabajosFuentes(Activity act, Context mContext, List<TrabajoItem> items, ListView lv) {
		this.ACT = act;
		this.mContext = mContext;
		this.res = mContext.getResources();
		this.items = items;
		this.lv = lv;
		
		// Fetched once from the system service and reused for every row inflation until
		// MostrarDialogo replaces it.
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	@Override
	public int getCount() {
		// Tracks the list directly, so a size change made without notifyDataSetChanged can make
		// the ListView ask for positions that no longer exist.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so a given job's id changes if the list is reordered.
		return position;
	}

	/**
	 * Caches view lookups for the non-"T" row layout; only the job fields, panelTareas,
	 * separadorCabecera and imgCabecera are filled in, and the task-level fields stay null.
	 */
	public static class ViewHolder{

        public LinearLayout CuadroTarea,panelTareas,separadorCabecera;
        public RelativeLayout CuadroTareaC,CuadroOrden;
        public TextView tvEmpresa, tvDireccion, tvPoblacion, txtFecha, tvFecha;
        public TextView tvEmpresaCarga, txtEmpresaCarga, tvPedido,txtPedido,tvFechaCarga,tvFechaEntrega,tvVehiculo,txtVehiculo, txtFechaEntrega,txtFechaCarga;
        public TextView tvAlbaran, tvPales, tvRemolque, tvFechaFin, tvTemperatura,txtAlbaran, txtPales, txtRemolque, txtFechaFin, txtTemperatura;
        public TextView  txtCPostal;
        public ImageView imgTarea, imgCabecera,imgEstadoInstruccion;
        public View OrdenVista;

        public TextView tvNombreCorto;


    }
	
	/**
	 * Rows for operator type "T" ignore convertView: a new view is inflated on each call and
	 * returned before the holder code runs. All other rows reuse convertView when its tag is a
	 * ViewHolder, so every value that can differ between jobs, including visibility and text
	 * color, must be set again on each call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// trabajoCapturado is the same reference, declared final so the click listeners below can
		// capture it.
		final TrabajoItem trabajo = items.get(position);
        // Cleared so that a holder left over from a previous row cannot be used before it is
        // reassigned below.
        holder=null;
        final TrabajoItem trabajoCapturado=trabajo;



		// "T" in any letter case selects the detailed task layout; any other value falls through
		// to the compact recycled layout.
		if(Datos.activar.TipoDeOperario.equalsIgnoreCase("T"))
		{
			// Datos.ContadorOrdenes grows by one on each binding of a job whose Confirmada is 0,
			// including rebinds caused by scrolling or reloading.
			if(trabajo.Confirmada==0) {
				Datos.ContadorOrdenes++;
			}
			// Inflated with a null parent and without looking at convertView, so panelTareas
			// starts empty before this job's task views are appended.
			convertView = inflater.inflate(R.layout.item_lista_trabajo_fuentes, null);
			
			TextView tvPedido = (TextView) convertView.findViewById(R.id.tvPedido);
			final TextView txtPedido = (TextView) convertView.findViewById(R.id.txtPedido);
			TextView tvAlbaran = (TextView) convertView.findViewById(R.id.tvAlbaran);
			TextView txtAlbaran = (TextView) convertView.findViewById(R.id.txtAlbaran);
			TextView tvPales = (TextView) convertView.findViewById(R.id.tvPales);
			TextView txtPales = (TextView) convertView.findViewById(R.id.txtPales);
			TextView tvTemperatura = (TextView) convertView.findViewById(R.id.tvTemperatura);
			TextView txtTemperatura = (TextView) convertView.findViewById(R.id.txtTemperatura);
			TextView tvFechaRecepcion = (TextView) convertView.findViewById(R.id.tvFechaRecepcion);
			TextView txtFechaRecepcion = (TextView) convertView.findViewById(R.id.txtFechaRecepcion);
			
			TextView tvRemolque = (TextView) convertView.findViewById(R.id.tvRemolque);
			TextView txtRemolque = (TextView) convertView.findViewById(R.id.txtRemolque);
			
			TextView tvVehiculo = (TextView) convertView.findViewById(R.id.tvVehiculo);
			TextView txtVehiculo = (TextView) convertView.findViewById(R.id.txtVehiculo);
			
			
			LinearLayout panelTareas = (LinearLayout) convertView.findViewById(R.id.panelTareas);
			
			LinearLayout separadorCabecera=(LinearLayout) convertView.findViewById(R.id.separadorCabecera);
			ImageView imgCabecera=(ImageView) convertView.findViewById(R.id.imgCabecera);

			// The header image is always hidden in this design.
			imgCabecera.setVisibility(android.view.View.GONE);
			

			//  Cargamos la fuente para el Header
			AssetManager assetManager = convertView.getContext().getAssets();
		    Typeface font = Typeface.createFromAsset(assetManager, "RobotoCondensed-Regular.ttf"); 
		    Typeface fontBold = Typeface.createFromAsset(assetManager, "Roboto-Bold.ttf"); 
			
			
		    // Cargamos los datos de cada linea de trabajo
			txtPedido.setText(trabajo.NumeroPedido);
			// The padded "N/D" text is shown when the number is null, "NINGUNO" in any case, or
			// empty. The null test must come first because the next branch calls methods on the
			// value.
			if(trabajo.NumeroAlbaran == null){
                txtAlbaran.setText("N/D              ");
            }else if(trabajo.NumeroAlbaran.equalsIgnoreCase("NINGUNO") |  trabajo.NumeroAlbaran.equalsIgnoreCase(""))
	        {
	        	txtAlbaran.setText("N/D              ");
	        }else{
	        	txtAlbaran.setText(trabajo.NumeroAlbaran);
	        }
			            
			// An empty Pales hides both label and value; Pales is not checked for null, so a null
			// value throws here.
			if(trabajo.Pales.equalsIgnoreCase(""))
	        {
				tvPales.setVisibility(android.view.View.GONE);
				txtPales.setVisibility(android.view.View.GONE);


	        }else{
	        	txtPales.setText(trabajo.Pales);
	        }

			// Same rule as Pales: an empty temperature hides both label and value.
			if(trabajo.Temperatura.equalsIgnoreCase(""))
	        {
				tvTemperatura.setVisibility(android.view.View.GONE);
				txtTemperatura.setVisibility(android.view.View.GONE);
	        }else{
	        	txtTemperatura.setText(trabajo.Temperatura);
	        }

			// Keeps the first 16 characters of FechaEntrega; if it is null or shorter, the
			// exception is logged and the field shows only "h".
			String entrega="";
			try {
					entrega=trabajo.FechaEntrega.substring(0,16);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			txtFechaRecepcion.setText(entrega+ "h");
			
			txtRemolque.setText(trabajo.Remolque);
			txtVehiculo.setText(trabajo.Vehiculo);
	        
			// Counts normal tasks (unconfirmed, not queued, not skipped) met so far in the loop;
			// only the first of them gets the action bar.
			int tareasActivas = 0;



            // Tasks are handled in list order; each one inflates the layout for its state and is
            // appended to panelTareas. The state tests run in this order: confirmed, then queued,
            // then skipped, then normal.
            for (final TrabajoItem tarea : trabajo.Tareas){
                    		                    
                        		// The task type is the second comma-separated field of
                        		// FormularioTarea; for example "x,O" gives "O", which selects the
                        		// carga drawables, and any other value selects descarga. A value
                        		// with no comma throws an ArrayIndexOutOfBoundsException, which is
                        		// not caught.
                        		String[] TipoTarea = tarea.FormularioTarea.split(",");
                    		    String Tipo=TipoTarea[1];
                                View vistaTarea;
                                if (tarea.TareaConfirmada == 0) {

                                    // Tarea en cola
                                    if (tarea.TareaCola == 1) {
                                        // Queued tasks get their own layout with no buttons and
                                        // are not counted in tareasActivas.
                                        vistaTarea = inflater.inflate(R.layout.item_lista_tarea_cola_fuentes, null);

                                        RelativeLayout CuadroOrden = (RelativeLayout) vistaTarea.findViewById(R.id.CuadroOrden);

                                        ImageView imgTarea = (ImageView) vistaTarea.findViewById(R.id.imageView11);

                                        if (Tipo.equalsIgnoreCase("O")) {
                                            CuadroOrden.setBackground(res.getDrawable(R.drawable.cuadro_tarea_fuentes_carga));

                                            imgTarea.setImageDrawable(res.getDrawable(R.drawable.carga_verde));

                                        } else {
                                            CuadroOrden.setBackground(res.getDrawable(R.drawable.cuadro_tarea_fuentes_descarga));
                                            imgTarea.setImageDrawable(res.getDrawable(R.drawable.descarga_rojo));
                                        }


                                    // Tarea saltada
                                    }else if (tarea.TareaSaltada == 1) {
                                    	
                                        // Only reached when TareaCola is not 1, so a task with
                                        // both flags set is drawn as queued.
                                        vistaTarea = inflater.inflate(R.layout.item_lista_tarea_saltada_fuentes, null);

                                        RelativeLayout CuadroOrden = (RelativeLayout) vistaTarea.findViewById(R.id.CuadroOrden);

                                        ImageView imgTarea = (ImageView) vistaTarea.findViewById(R.id.imageView11);

                                        if (Tipo.equalsIgnoreCase("O")) {
                                            CuadroOrden.setBackground(res.getDrawable(R.drawable.cuadro_tarea_fuentes_carga));

                                            imgTarea.setImageDrawable(res.getDrawable(R.drawable.carga_verde));

                                        } else {
                                            CuadroOrden.setBackground(res.getDrawable(R.drawable.cuadro_tarea_fuentes_descarga));
                                            imgTarea.setImageDrawable(res.getDrawable(R.drawable.descarga_rojo));
                                        }

                                    // Tareas normales.
                                    } else {

                                        // Incremented before the action-bar test, so for two
                                        // normal tasks A then B, A reaches 1 and gets the bar
                                        // while B reaches 2 and does not.
                                        tareasActivas++;

                                        vistaTarea = inflater.inflate(R.layout.item_lista_tarea_fuentes, null);

                                        LinearLayout CuadroTarea = (LinearLayout) vistaTarea.findViewById(R.id.CuadroTarea);

                                        ImageView imgTarea = (ImageView) vistaTarea.findViewById(R.id.imageView11);

                                        RelativeLayout BotoneraTarea = (RelativeLayout) vistaTarea.findViewById(R.id.BotoneraTarea);

                                        ImageButton btnConfirmar = (ImageButton) vistaTarea.findViewById(R.id.btnConfirmar);
                                  
                                        btnConfirmar.setVisibility(View.VISIBLE);


                                        ImageButton btnSiguiente = (ImageButton) vistaTarea.findViewById(R.id.btnSiguiente);

                                        btnSiguiente.setVisibility(View.VISIBLE);

                                        ImageButton btnAnterior = (ImageButton) vistaTarea.findViewById(R.id.btnAnterior);
                                        btnAnterior.setVisibility(View.GONE);

                                        // The bar is shown only for the first normal task of a job
                                        // whose Activa is 1; every other task keeps the visibility
                                        // its layout declares.
                                        if (trabajo.Activa == 1 && tareasActivas == 1) {

                                            BotoneraTarea.setVisibility(View.VISIBLE);

                                            // Position 0 can have no earlier task, so Anterior
                                            // stays hidden.
                                            if (tarea.PosicionTarea == 0) {

                                                btnAnterior.setVisibility(View.GONE);
                                                
                                            }else{
                                            	
                                            	  // Anterior appears if any task with a lower
                                            	  // PosicionTarea is skipped. For example, with
                                            	  // position 0 skipped and position 1 normal, binding
                                            	  // position 1 finds task 0 and shows the button.
                                            	  for (TrabajoItem tareaSigAnterior : trabajo.Tareas) {

	                                                        if (tareaSigAnterior.PosicionTarea < tarea.PosicionTarea && tareaSigAnterior.TareaSaltada == 1)
	                                                        {
	                                                        	btnAnterior.setVisibility(View.VISIBLE);
	                                                        }
                                            	  }
                                            }

                                            // A job with fewer than two tasks has no other task to
                                            // move on to.
                                            if (trabajo.Tareas.size() < 2)
                                            {
                                                btnSiguiente.setVisibility(View.GONE);
                                            }

                                            if (trabajo.Tareas.size() >= 2) {
                                                // The last position, size − 1, hides Siguiente. For
                                                // example, with three tasks, position 2 hides it,
                                                // which relies on PosicionTarea running from 0 to
                                                // size − 1.
                                                if (tarea.PosicionTarea == trabajo.Tareas.size()-1) {

                                                    btnSiguiente.setVisibility(View.GONE);
                                                }
                                            }

                                            // Starts ConfirmarInstruccionActivity with the task's
                                            // IdTarea in the "IdTarea" extra.
                                            btnConfirmar.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick (View v){
                                                    arguments = new Bundle();
                                                    arguments.putString("IdTarea", tarea.IdTarea);

                                                    Intent intent = new Intent(mContext, ConfirmarInstruccionActivity.class);
                                                    intent.putExtra("IdTarea",tarea.IdTarea);

                                                    mContext.startActivity(intent);
                                                }
                                            });

                                            btnSiguiente.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    
                                                    
                                                    // Records the skip in Datos.activar.trabajos before
                                                    // calling CargarTrabajos, so the reload runs after
                                                    // the change is made.
                                                    Datos.activar.trabajos.TareaSaltada(tarea.IdTarea);
                                                    TrabajosFragment.CargarTrabajos("");


                                                }
                                            });
                                            
                                            // A final reference so the Anterior listener can read
                                            // the job's task list at click time.
                                            final TrabajoItem trabajoAnterior=trabajo;

                                            btnAnterior.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    String IdTareaAnterior= "";

                                                    // Walks the task list as it stands at click time and
                                                    // keeps the last match in list order, not the
                                                    // highest position. For example, if the list holds
                                                    // positions 1 then 0, both skipped, and the current
                                                    // task is 2, the id of position 0 is kept. With no
                                                    // match, an empty id is passed on.
                                                    for (TrabajoItem tareaSigAnterior : trabajoAnterior.Tareas) {

                                                        if (tareaSigAnterior.PosicionTarea < tarea.PosicionTarea && tareaSigAnterior.TareaSaltada == 1) {

                                                            IdTareaAnterior= tareaSigAnterior.IdTarea;
                                                        }

                                                    }

                                                    Datos.activar.trabajos.VolverTareaAnterior(IdTareaAnterior);

                                                    TrabajosFragment.CargarTrabajos("");


                                                }
                                            });


                                        }




                                        // Colors for a normal task depend only on its type and are
                                        // applied whether or not it got the action bar.
                                        if (Tipo.equalsIgnoreCase("O")) {

                                            CuadroTarea.setBackground(res.getDrawable(R.drawable.cuadro_tarea_fuentes_carga));

                                            imgTarea.setImageDrawable(res.getDrawable(R.drawable.carga_verde));

                                        } else {

                                            CuadroTarea.setBackground(res.getDrawable(R.drawable.cuadro_tarea_fuentes_descarga));

                                            imgTarea.setImageDrawable(res.getDrawable(R.drawable.descarga_rojo));
                                        }
                                    }

                                }else{

                                    // Confirmed tasks use a layout with no buttons; the outer box
                                    // is set to white, only CuadroOrden carries the carga or
                                    // descarga drawable, and no icon is set.
                                    vistaTarea = inflater.inflate(R.layout.item_lista_tarea_confirmada_fuentes, null);

                                    RelativeLayout CuadroTarea = (RelativeLayout) vistaTarea.findViewById(R.id.CuadroTarea);
                                    
                                    RelativeLayout CuadroOrden = (RelativeLayout) vistaTarea.findViewById(R.id.CuadroOrden);

                                    if (Tipo.equalsIgnoreCase("O")) {

                                        CuadroOrden.setBackground(res.getDrawable(R.drawable.cuadro_tarea_fuentes_carga));
                                        CuadroTarea.setBackground(res.getDrawable(R.color.blanco));

                                    } else {
                                        CuadroOrden.setBackground(res.getDrawable(R.drawable.cuadro_tarea_fuentes_descarga));
                                        CuadroTarea.setBackground(res.getDrawable(R.color.blanco));

                                       
                                        
                                    }
                                }

                        // These ids are looked up in whichever of the four task layouts was
                        // inflated, so each layout must define them; a missing id returns null and
                        // the setText below throws.
                        TextView tvEmpresa = (TextView) vistaTarea.findViewById(R.id.tvEmpresa);
                        TextView tvPoblacion = (TextView) vistaTarea.findViewById(R.id.tvPoblacion);
                        TextView tvDireccion = (TextView) vistaTarea.findViewById(R.id.tvDireccion);
                        TextView txtCPostal = (TextView) vistaTarea.findViewById(R.id.txtCPostal);
            			
                        LinearLayout FechaEntregaTarea =   (LinearLayout)  vistaTarea.findViewById(R.id.pnlFechaEntrega);
                        TextView tvFechaEntrega = (TextView) vistaTarea.findViewById(R.id.tvFechaEntrega);
                        final TextView txtFechaEntrega = (TextView) vistaTarea.findViewById(R.id.txtFechaEntrega);
            			
            			TextView tvFecha = ((TextView)vistaTarea.findViewById(R.id.tvFecha));
                        final TextView txtFecha = (TextView) vistaTarea.findViewById(R.id.txtFecha);
            			
		    			tvEmpresa.setText(tarea.NombreTarea);
                        tvPoblacion.setText(tarea.PoblacionTarea);
                        tvDireccion.setText(tarea.DireccionTarea);
                        txtCPostal.setText(tarea.CPostalTarea);
                        // The first 16 characters of the planned end time; on null or short input,
                        // the date fields show only "h".
                        String prevista="";
                        try
                        {
                        	prevista = tarea.FechaPrevistaFin.substring(0,16);
                        }catch(Exception ex)
                        { ex.printStackTrace(); }

                        // Unconfirmed tasks get the "Fecha Prevista: " label and the planned time
                        // for either type.
                        if (tarea.TareaConfirmada == 0) {
                            if (Tipo.equalsIgnoreCase("O")) 
                            {
                            	tvFecha.setText("Fecha Prevista: ");
                            	txtFecha.setText(prevista+"h");
	            			} 
                            else 
                            {
	            				tvFecha.setText("Fecha Prevista: ");
	            				txtFecha.setText(prevista+"h");
	            			}

                        } else {

                        	// Confirmed tasks reveal the extra date panel for the planned time and
                        	// reuse tvFecha and txtFecha for the confirmation time.
                        	FechaEntregaTarea.setVisibility(android.view.View.VISIBLE);

                            tvFechaEntrega.setText("Fecha Prevista: ");
                            txtFechaEntrega.setText(prevista+"h");

                        	tvFecha.setText("Fecha Confirmada: ");
                            // Drops everything after the second ':' by keeping the first two
                            // pieces of the split; for example "a:b:c" becomes "a:bh". A null
                            // value or one with no ':' throws, and neither case is caught.
                            String[] fecha = tarea.FechaFinalizcionTarea.split(":");
                            txtFecha.setText(fecha[0] + ":" + fecha[1]+"h");

                        }
                     
                      

                        // Appended in loop order, so tasks appear in the order of trabajo.Tareas,
                        // not in PosicionTarea order.
                        panelTareas.addView(vistaTarea);

                    }
            
            
            // Returning here means none of the ViewHolder code below runs for "T" rows.
            return convertView;
            

		}



		// convertView is reused only if its tag is a ViewHolder, so an untagged "T" row or a null
		// view leads to a fresh inflation.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {

				// Carga la vista en función del trabajo
				convertView = inflater.inflate(R.layout.item_lista_trabajo_fuentes_comercial2, null);
	
		        //  Rellenamos los componentes correspondientes a la vista
		        holder = new ViewHolder();
		        
		        // The ids differ from the field names: textView7, imageView14, tvFechaEnvio and
		        // txtFechaEnvio feed tvNombreCorto, imgEstadoInstruccion and the entrega pair.
		        holder.tvNombreCorto = (TextView) convertView.findViewById(R.id.textView7);

		        holder.imgEstadoInstruccion = (ImageView) convertView.findViewById(R.id.imageView14);

                holder.tvFechaEntrega = (TextView) convertView.findViewById(R.id.tvFechaEnvio);
                holder.txtFechaEntrega = (TextView) convertView.findViewById(R.id.txtFechaEnvio);
                holder.tvEmpresaCarga = (TextView) convertView.findViewById(R.id.tvEmpresaCarga);
                holder.txtEmpresaCarga = (TextView) convertView.findViewById(R.id.txtEmpresaCarga);
                holder.tvFechaCarga = (TextView) convertView.findViewById(R.id.tvFechaCarga);
                 holder.txtFechaCarga = (TextView) convertView.findViewById(R.id.txtFechaCarga);
                holder.tvFechaFin = (TextView) convertView.findViewById(R.id.tvFechaFin);
                holder.txtFechaFin = (TextView) convertView.findViewById(R.id.txtFechaFin);
                holder.tvPedido = (TextView) convertView.findViewById(R.id.tvPedido);
                holder.txtPedido = (TextView) convertView.findViewById(R.id.txtPedido);
                holder.tvAlbaran = (TextView) convertView.findViewById(R.id.tvAlbaran);
                holder.txtAlbaran = (TextView) convertView.findViewById(R.id.txtAlbaran);
                holder.tvRemolque = (TextView) convertView.findViewById(R.id.tvRemolque);
                holder.txtRemolque = (TextView) convertView.findViewById(R.id.txtRemolque);
                holder.tvVehiculo = (TextView) convertView.findViewById(R.id.tvVehiculo);
                holder.txtVehiculo = (TextView) convertView.findViewById(R.id.txtVehiculo);

                holder.panelTareas = (LinearLayout) convertView.findViewById(R.id.panelTareas);
                
                holder.separadorCabecera = (LinearLayout) convertView.findViewById(R.id.separadorCabecera);
                holder.imgCabecera=(ImageView) convertView.findViewById(R.id.imgCabecera);

		        // The tag lets a later getView on this recycled view skip all the findViewById
		        // calls.
		        convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

            // Listeners are attached again on each bind so that a recycled view opens the dialog
            // for its current job rather than the job it showed before.
            holder.tvFechaCarga.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MostrarDialogo(trabajoCapturado.Tareas);
                }
            });

            holder.txtEmpresaCarga.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MostrarDialogo(trabajoCapturado.Tareas);
                }
            });

            holder.txtFechaCarga.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MostrarDialogo(trabajoCapturado.Tareas);
                }
            });

            holder.tvFechaEntrega.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MostrarDialogo(trabajoCapturado.Tareas);
                }
            });

            holder.txtFechaEntrega.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MostrarDialogo(trabajoCapturado.Tareas);
                }
            });

            holder.tvPedido.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MostrarDialogo(trabajoCapturado.Tareas);
                }
            });

            holder.txtPedido.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MostrarDialogo(trabajoCapturado.Tareas);
                }
            });

            holder.tvAlbaran.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MostrarDialogo(trabajoCapturado.Tareas);
                }
            });

            holder.txtAlbaran.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MostrarDialogo(trabajoCapturado.Tareas);
                }
            });

            holder.tvRemolque.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MostrarDialogo(trabajoCapturado.Tareas);
                }
            });

            holder.txtRemolque.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MostrarDialogo(trabajoCapturado.Tareas);
                }
            });

            holder.tvVehiculo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MostrarDialogo(trabajoCapturado.Tareas);
                }
            });

            holder.txtVehiculo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MostrarDialogo(trabajoCapturado.Tareas);
                }
            });


            // A tap anywhere else on the row opens the same dialog.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MostrarDialogo(trabajoCapturado.Tareas);

                }
            });

            String fechaCarga = "";
            String fechaEntrega = "";

            holder.tvNombreCorto.setText(trabajoCapturado.ParaNombreCorto);

            // Each EstadoInstruccion from 0 to 3 picks one icon; any other value sets nothing, so
            // a recycled row keeps the previous job's icon.
            if (trabajoCapturado.EstadoInstruccion == 0) {
                holder.imgEstadoInstruccion.setImageDrawable(res.getDrawable(R.drawable.ic_action_help_rojo));
            }

            if (trabajoCapturado.EstadoInstruccion == 1) {
                holder.imgEstadoInstruccion.setImageDrawable(res.getDrawable(R.drawable.ic_action_clock_rojo));
            }

            if (trabajoCapturado.EstadoInstruccion == 2) {
                holder.imgEstadoInstruccion.setImageDrawable(res.getDrawable(R.drawable.ic_action_playback_rojo));
            }

            if (trabajoCapturado.EstadoInstruccion == 3) {
                holder.imgEstadoInstruccion.setImageDrawable(res.getDrawable(R.drawable.ic_action_flag_rojo));
            }

            // Cargamos la fecha de recepción
            if (trabajoCapturado.FechaEntrega.equalsIgnoreCase("No Recibida")) {
                // "No Recibida" is shown as is; any other value is cut to its first 16 characters
                // plus "h". A null FechaEntrega throws at the test above, before any of this runs.
                holder.txtFechaEntrega.setText(trabajoCapturado.FechaEntrega);
            } else {
                try {
                    fechaEntrega = trabajoCapturado.FechaEntrega.substring(0, 16);
                } catch (Exception e) {
                    e.printStackTrace();
                    // This sentinel is tested just below so that it is shown without the "h"
                    // suffix.
                    fechaEntrega = "NINGUNA";
                }

                if (fechaEntrega.equalsIgnoreCase("NINGUNA")) {
                    holder.txtFechaEntrega.setText("NINGUNA");
                } else {
                    holder.txtFechaEntrega.setText(fechaEntrega + "h");
                }
            }


            // The color is set in both branches because a recycled row may still be red from an
            // earlier job.
            if (trabajoCapturado.FechaEntrega.equalsIgnoreCase("No Recibida")) {
                holder.txtFechaEntrega.setTextColor(res.getColor(R.color.rojo_principal));
            } else {
                holder.txtFechaEntrega.setTextColor(res.getColor(R.color.negro));
            }

            // Cargamos la empresa de Carga
            holder.txtEmpresaCarga.setText(trabajoCapturado.EmpresaCarga);

            // Cargamos la Fecha de Carga
            try {
                // fechaEntrega is reused here for the end date. If FechaCarga is null or short,
                // FechaFin is never read, fechaCarga stays empty and the end date shows "Ninguna".
                // If only FechaFin fails, the load date still shows.
                fechaCarga = trabajoCapturado.FechaCarga.substring(0, 16);
                fechaEntrega = trabajoCapturado.FechaFin.substring(0, 16);
            } catch (Exception e) {
                e.printStackTrace();
                // Clears the reception value left in fechaEntrega so that it is never shown as the
                // end date.
                fechaEntrega = "";
            }

            // When fechaCarga stayed empty, this shows only "h".
            holder.txtFechaCarga.setText(fechaCarga + "h");

            if (fechaEntrega.equalsIgnoreCase("")) {
                holder.txtFechaFin.setText("Ninguna");
            } else {
                holder.txtFechaFin.setText(fechaEntrega + "h");
            }

            // Cargamos el pedido
            holder.txtPedido.setText(trabajoCapturado.NumeroPedido);

            // Cargamos el albarán
            if (trabajoCapturado.NumeroAlbaran.equalsIgnoreCase("")) {
                // An empty albarán hides both label and value; unlike the "T" branch, there is no
                // null check, so a null value throws.
                holder.tvAlbaran.setVisibility(android.view.View.GONE);
                holder.txtAlbaran.setVisibility(android.view.View.GONE);
            } else {
                // Visibility must be restored because a recycled row may have been hidden by an
                // earlier job.
                holder.tvAlbaran.setVisibility(android.view.View.VISIBLE);
                holder.txtAlbaran.setVisibility(android.view.View.VISIBLE);
                holder.txtAlbaran.setText(trabajoCapturado.NumeroAlbaran);
            }

            // Cargamos el Remolque
            holder.txtRemolque.setText(trabajoCapturado.Remolque);

            // Cargamos el matrícula
            holder.txtVehiculo.setText(trabajoCapturado.Vehiculo);


		return convertView;

	}
	
	/**
	 * Returns 0 while itemSelection is null, otherwise its length.
	 */
	public int getItemsLength() 
	{
		if (itemSelection == null) 
		{
			return 0;
		}

		return itemSelection.length;
	}
	
	/**
	 * Writes straight into itemSelection, so the array must exist and position must be in range,
	 * or an exception is thrown.
	 */
	public void set(int position, boolean value) 
	{
		itemSelection[position] = value;
	}

    /**
     * Lists every task in Tareas whatever its queued or skipped flags, using the unconfirmed or
     * the confirmed task layout. Each task view goes into CuadroTareaDialogo inside
     * detalle_vista_dialogo, and that view becomes the dialog's custom title.
     */
    public void MostrarDialogo(ArrayList<TrabajoItem> Tareas) {

        // Replaces the shared inflater field that getView also uses; both are built from mContext.
        inflater = LayoutInflater.from(mContext);

        View promptView = inflater.inflate(R.layout.detalle_vista_dialogo, null);

        LinearLayout CuadroTarea= (LinearLayout) promptView.findViewById(R.id.CuadroTareaDialogo);

        for (TrabajoItem tarea: Tareas ) {

            View convertView;

            // Same type rule as in getView: the second comma field, with "O" meaning carga; a
            // value with no comma throws.
            String[] TipoTarea=tarea.FormularioTarea.split(",");
            String Tipo=TipoTarea[1];

                // Evaluamos si la tarea está confirmada o no.
                if (tarea.TareaConfirmada==0){

                    convertView = inflater.inflate(R.layout.item_lista_tarea_fuentes, null);

                    LinearLayout CuadroTareaDialogo =   (LinearLayout)  convertView.findViewById(R.id.CuadroTarea);

                    ImageView imgTarea = (ImageView) convertView.findViewById(R.id.imageView11);

                    if (Tipo.equalsIgnoreCase("O")) {

                         CuadroTareaDialogo.setBackground(res.getDrawable(R.drawable.cuadro_tarea_fuentes_carga));

                        imgTarea.setImageDrawable(res.getDrawable(R.drawable.carga_verde));

                    } else {

                        CuadroTareaDialogo.setBackground(res.getDrawable(R.drawable.cuadro_tarea_fuentes_descarga));

                        imgTarea.setImageDrawable(res.getDrawable(R.drawable.descarga_rojo));

                    }
                }else{

                    convertView = inflater.inflate(R.layout.item_lista_tarea_confirmada_fuentes, null);

                    RelativeLayout CuadroTareaDialogo = (RelativeLayout) convertView.findViewById(R.id.CuadroTarea);

                    RelativeLayout CuadroOrden = (RelativeLayout) convertView.findViewById(R.id.CuadroOrden);

                    ImageView imgTarea = (ImageView) convertView.findViewById(R.id.imageView11);



                    if (Tipo.equalsIgnoreCase("O")) {

                        CuadroOrden.setBackground(res.getDrawable(R.drawable.cuadro_tarea_fuentes_carga));
                        CuadroTareaDialogo.setBackground(res.getDrawable(R.color.blanco));

                        imgTarea.setImageDrawable(res.getDrawable(R.drawable.carga_verde));



                    } else {
                        CuadroOrden.setBackground(res.getDrawable(R.drawable.cuadro_tarea_fuentes_descarga));

                        CuadroTareaDialogo.setBackground(res.getDrawable(R.color.blanco));

                        imgTarea.setImageDrawable(res.getDrawable(R.drawable.descarga_rojo));

                    }
                }

                TextView tvEmpresa = (TextView) convertView.findViewById(R.id.tvEmpresa);
                TextView tvPoblacion = (TextView) convertView.findViewById(R.id.tvPoblacion);
                TextView tvDireccion = (TextView) convertView.findViewById(R.id.tvDireccion);
                TextView txtCPostal = (TextView) convertView.findViewById(R.id.txtCPostal);

                LinearLayout FechaEntregaTarea =   (LinearLayout)  convertView.findViewById(R.id.pnlFechaEntrega);
                // The date panel is always shown in the dialog and labelled by type, carga or
                // entrega.
                FechaEntregaTarea.setVisibility(android.view.View.VISIBLE);



                TextView tvFechaEntrega = (TextView) convertView.findViewById(R.id.tvFechaEntrega);
                final TextView txtFechaEntrega = (TextView) convertView.findViewById(R.id.txtFechaEntrega);


                TextView tvFecha = ((TextView)convertView.findViewById(R.id.tvFecha));
                final TextView txtFecha = (TextView) convertView.findViewById(R.id.txtFecha);

                tvEmpresa.setText(tarea.NombreTarea);
                tvPoblacion.setText(tarea.PoblacionTarea);
                tvDireccion.setText(tarea.DireccionTarea);
                txtCPostal.setText(tarea.CPostalTarea);

                if (Tipo.equalsIgnoreCase("O")) {

                    tvFechaEntrega.setText("Fecha Carga:");


                } else {

                    tvFechaEntrega.setText("Fecha Entrega:");



                }

            // On a null or short FechaPrevistaFin, the exception is logged and txtFechaEntrega
            // keeps whatever text the layout holds.
            try {
                txtFechaEntrega.setText(tarea.FechaPrevistaFin.substring(0,16)+ "h");

            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

                // Unconfirmed tasks show "No Confirmada" and an empty date for either type.
                if (tarea.TareaConfirmada == 0) {

                    if (Tipo.equalsIgnoreCase("O")) {
                        tvFecha.setText("No Confirmada");
                        txtFecha.setText("");
                    } else {

                        tvFecha.setText("No Confirmada");
                        txtFecha.setText("");

                    }

                } else {


                    tvFecha.setVisibility(android.view.View.VISIBLE);


                    tvFecha.setText("Fecha Confirmada: ");
                    // Same trimming as in getView: the first two ':' pieces plus "h"; fewer pieces
                    // throw, and this is not caught.
                    String[] fecha = tarea.FechaFinalizcionTarea.split(":");
                    txtFecha.setText(fecha[0] + ":" + fecha[1]+"h");

                }



            CuadroTarea.addView(convertView);

        }

        // Built on ACT and stored in the static alert1. The listener below reads alert1 when
        // clicked, so it cancels whichever dialog was created last.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ACT);
        alertBuilder.setCustomTitle(promptView);

        alert1 = alertBuilder.create();
        alert1.show();

        // Al pulsar sobre las tareas se cierra el diálogo.
        CuadroTarea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the task container closes the dialog.
                alert1.cancel();
            }
        });

    }

    /**
     * Only delegates to BaseAdapter, which makes the ListView call getView again for its visible
     * rows.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
     /**
      * Static, so it is shared by all adapter instances and keeps referring to the last dialog
      * after that dialog is closed.
      */
     static AlertDialog alert1;
     static View vista;
	
}
