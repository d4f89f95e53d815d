/*
 * Binds a list of DatosItems to a ListView, one row per item. Its id is the item's position.
 * getView inflates the layout id passed in and fills only the views that this layout has.
 */
package com.calvivo;

import bridebex.amedidadatos.DatosItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridebex.R;

import java.util.ArrayList;

public class BuscadorAdapter extends BaseAdapter {
	protected BuscadorActivity activity;
	protected ArrayList<DatosItems> items;
	protected ListView lv;
	protected int Layout=0;
	private Context mContext;
    private boolean[] itemSelection;

	private LayoutInflater inflater;

	public BuscadorAdapter(BuscadorActivity activity, ArrayList<DatosItems> items,
                           ListView listView, int Layout) {
		this.activity = activity;
		this.items = items;
		lv = listView;
		this.Layout = Layout;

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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DatosItems item = this.items.get(position);
		if (inflater == null) {
			inflater = LayoutInflater.from(parent.getContext());
		}
		// Every call inflates a new row and ignores convertView.
		View v = inflater.inflate(Layout, null); 
		// A layout matching none of the three checks is returned without any text set.
		if(Layout == R.layout.item_lista) {
			TextView tvInfo1 = (TextView) v.findViewById(R.id.tvInfo1);
			tvInfo1.setText(item.Descripcion);
		}
		if(Layout == R.layout.item_lista_2_columnas) {
			TextView tvInfo1 = (TextView) v.findViewById(R.id.tvInfo1);
			TextView tvInfo2 = (TextView) v.findViewById(R.id.tvInfo2);

			tvInfo1.setText(item.Descripcion);
			tvInfo2.setText(item.Info);
		}
		if(Layout == R.layout.item_lista_icono_1_columna) {
			TextView tvInfo1 = (TextView) v.findViewById(R.id.tvInfo1);
			ImageView imgLista = (ImageView) v.findViewById(R.id.imgLista);
			tvInfo1.setText(item.Descripcion);
			// Icono is used as a drawable resource id.
			imgLista.setImageResource(item.Icono);
		}
		return v;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
