/*
 * Turns a list of conversation items into ListView rows, choosing one of two row layouts per item
 * by its read flag and filling in the name, the date and the message text. getView passes the
 * stored timestamp through FechaString2Formato, which reads "yyyy/MM/dd HH:mm:ss" and writes
 * "dd/MM HH:mm". FechaMostrar reorders a "dd/MM/yyyy" date so the year comes first. The selection
 * flags are sized once from the list in the constructor.
 */
package com.cylalix;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterConversaciones extends BaseAdapter {
  private Context mContext;
  Resources res;
  Drawable[] fotos;
  public static String imagen;

  protected List<ConversacionItem> items;
  protected ListView lv;
  private LayoutInflater inflater;
  private boolean[] itemSelection;
  ArrayList tipo;

  public AdapterConversaciones(Context context, List<ConversacionItem> items,ListView lv) {
    mContext = context;
    res = mContext.getResources();
    this.items=items;
    this.lv=lv;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    itemSelection = new boolean[items.size()];

  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parentView) {

    // Get the current item from ListView
    ConversacionItem item = items.get(position);
    try {
      final View row;

      // Leido equal to 1 picks the plain layout; any other value picks the unread layout, which
      // also shows the NoLeidos count.
      if(item.Leido==1)
      {
        row = inflater.inflate(R.layout.item_lista_conversacion, null);
        // Only sent items ("Enviado", ignoring case) show the status icon. Check 1 shows a single
        // check and 2 a double check; any other value leaves the icon visible with whatever image
        // the layout holds.
        if (item.Tipo.equalsIgnoreCase("Enviado"))
        {
          ImageView imgCheck = (ImageView) row.findViewById(R.id.imgCheck);
          imgCheck.setVisibility(View.VISIBLE);
          if(item.Check==1) {
            imgCheck.setImageDrawable(res.getDrawable(R.drawable.check));
          }
          if(item.Check==2) {
            imgCheck.setImageDrawable(res.getDrawable(R.drawable.doble_check3));
          }

        }
      }
      else {
        row = inflater.inflate(R.layout.item_lista_conversacion_nuevo, null);
        TextView tvNoLeido=(TextView) row.findViewById(R.id.tvNoLeido);
        tvNoLeido.setText(String.valueOf(item.NoLeidos));

      }

      final TextView info1 = (TextView) row.findViewById(R.id.tvInfo1);
      final TextView fecha = (TextView) row.findViewById(R.id.tvFecha);
      final TextView mensaje = (TextView) row.findViewById(R.id.tvMensaje);



      final ViewHolder holder = new ViewHolder();
      Context context = row.getContext();

      info1.setText(item.Nombre);
      fecha.setText(item.Fecha);
      fecha.setText(FechaString2Formato(item.Fecha,"dd/MM HH:mm"));
      mensaje.setText(item.Mensaje);

      return row;
    }
    catch (Exception e){
      throw e;
    }
  }

  public int getItemsLength(){
    if(itemSelection==null){
      return 0;
    }
    return itemSelection.length;
  }

  public void set(int pos, boolean selected){
    itemSelection[pos] = selected;
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
  }

  @Override
  public long getItemId(int position) {

    return position;
  }

  public static class ViewHolder {
    public CheckBox chkItem;
  }

  public String FechaString2Formato(String fecha,String formato)
  {String fechaMostrar="Fecha N/D";

    try
    {

      SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
      DateFormat targetFormat = new SimpleDateFormat(formato);
      fechaMostrar=targetFormat.format(sdf.parse(fecha));

    }
    catch (Exception er)
    {
      fechaMostrar="Fecha N/D";
    }


    return fechaMostrar;
  }

  /**
   * Splits on spaces and then on slashes, so "dd/MM/yyyy hh:mm" becomes "yyyy/MM/dd hh:mm"; only
   * the text before the second space is kept. A missing space or slash raises an index error,
   * which is caught, and a null input is caught the same way, so in both cases the input comes
   * back unchanged.
   */
  public String FechaMostrar(String fecha)
  {
    try
    {
      String[] s = fecha.split(" ");
      String fechaCorta = s[0];
      String hora = s[1];

      String[] fecha_divididda=fechaCorta.split("/");
      String dia=fecha_divididda[0];
      String mes=fecha_divididda[1];
      String anio=fecha_divididda[2];

      fecha=  anio + "/" + mes + "/" + dia + " " + hora;


    }
    catch (Exception  e)
    {

    }

    return fecha;
  }
}
