package com.cylalix;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Builds one row per message or photo of a conversation. Sent rows sit at the end side with the
 * received (check) or read (doble_check3) mark, received rows at the start side.
 */
public class AdapterMensajes extends BaseAdapter {
  private Context mContext;
  Resources res;

  protected List<ConversacionItem> items;
  protected ListView lv;
  private LayoutInflater inflater;

  public AdapterMensajes(Context context, List<ConversacionItem> items,ListView lv) {
    mContext = context;
    res = mContext.getResources();
    this.items=items;
    this.lv=lv;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
    final View row = inflater.inflate(R.layout.item_lista_mensaje, null);

    final TextView mensaje = (TextView) row.findViewById(R.id.tvMensaje);
    final TextView fecha = (TextView) row.findViewById(R.id.tvFecha);
    ImageView imgCheck = (ImageView) row.findViewById(R.id.imgCheck);

    // Tipo is "enviado" or "recibido". Check 1 shows a single tick and 2 a double tick; a sent
    // message not yet received shows none.
    if (item.Tipo.equalsIgnoreCase("enviado"))
    {
      ((LinearLayout) row).setGravity(Gravity.END);
      if(item.Check==1) {
        imgCheck.setImageDrawable(res.getDrawable(R.drawable.check));
        imgCheck.setVisibility(View.VISIBLE);
      }
      if(item.Check==2) {
        imgCheck.setImageDrawable(res.getDrawable(R.drawable.doble_check3));
        imgCheck.setVisibility(View.VISIBLE);
      }
    }

    // Photos have no Mensaje: the row shows the photo's file name (or the text of a received
    // photo that could not be downloaded).
    if (item.NombreArchivo != null)
    {
      mensaje.setText(new File(item.NombreArchivo).getName());
    }
    else {
      mensaje.setText(item.Mensaje);
    }
    fecha.setText(FechaString2Formato(item.Fecha,"dd/MM HH:mm"));

    return row;
  }

  @Override
  public long getItemId(int position) {

    return position;
  }

  /**
   * Turns a stored yyyy/MM/dd HH:mm:ss date into formato; any failure gives "Fecha N/D".
   */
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
}
