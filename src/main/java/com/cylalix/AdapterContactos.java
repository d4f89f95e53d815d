/*
 * Turns a list of contact items into rows for a ListView: getCount and getItem read the list given
 * to the constructor, getItemId returns the position itself, and getView builds each row from that
 * same list. The selection array is sized once in the constructor, so getItemsLength reports the
 * item count at that moment and set accepts positions from zero up to that count minus one.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one contact row per item. Selection state is kept in itemSelection, one flag per item
 * given to the constructor.
 */
public class AdapterContactos extends BaseAdapter {
  private Context mContext;
  Resources res;
  Drawable[] fotos;
  public static String imagen;

  protected List<ContactosItems> items;
  protected ListView lv;
  private LayoutInflater inflater;
  private boolean[] itemSelection;
  ArrayList tipo;

  public AdapterContactos(Context context, List<ContactosItems> items,ListView lv) {
    mContext = context;
    res = mContext.getResources();
    this.items=items;
    this.lv=lv;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Every flag starts false; an empty list gives a zero-length array, and set then throws for
    // any position.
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
    ContactosItems item = items.get(position);
    try {
      final View row;
      row= inflater.inflate(R.layout.item_lista_contactos, null);


      final TextView info1 = (TextView) row.findViewById(R.id.tvInfo1);

      ImageView imagen=(ImageView) row.findViewById(R.id.imgLista);
      final ViewHolder holder = new ViewHolder();
      Context context = row.getContext();

      // Type "M", compared ignoring case, shows the Usuario field with the red user icon; any
      // other type keeps the layout's own icon and shows a name instead.
      if(item.TipoDeOperario.equalsIgnoreCase("M"))
      {
        info1.setText(item.Usuario);
        imagen.setImageDrawable(res.getDrawable(R.drawable.ic_action_user_rojo));
      }
      else {
        // A non-empty NombreCorto is shown first, an empty one falls back to Nombre, and a null
        // NombreCorto leaves the text as it was inflated.
        if (item.NombreCorto != null) {

          if(!item.NombreCorto.equalsIgnoreCase(""))
          {
            info1.setText(item.NombreCorto);
          }
          else
            {
            info1.setText(item.Nombre);
          }
        }
      }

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
}
