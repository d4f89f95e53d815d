/*
 * Holds the ListView taken from a BuscadorControladorVista and can fill it with plain strings as
 * one-column rows. ServicioDatos only replaces the stored activity and list view.
 */
package com.calvivo;

import bridebex.amedidadatos.DatosItems;

import android.widget.ListView;

import com.bridebex.R;

import java.util.ArrayList;

public class BuscadorControlador {
	ListView lvBuscador;
	BuscadorActivity activity;
	private ArrayList<String> _ListaBuscador;
	private BuscadorAdapter _adapterbuscador;

	public BuscadorControlador(BuscadorControladorVista vista) {
		this.lvBuscador = vista.lvBuscador;
	}
	
	
	public void CargarLista(ArrayList<String> ListaBuscador) {
		_ListaBuscador = ListaBuscador;
		// Each text is shown as a one-column row and is also the row's Valor.
		ArrayList<DatosItems> items = new ArrayList<DatosItems>();
		for (String texto : ListaBuscador) {
			DatosItems item = new DatosItems();
			// For "Lima", Valor, Descripcion and DatosMostrados all become "Lima".
			item.Valor = item.Descripcion = item.DatosMostrados = texto;
			items.add(item);
		}
		// activity stays null until ServicioDatos runs; the adapter stores it, but none of its
		// methods read it.
		_adapterbuscador = new BuscadorAdapter(activity, items, lvBuscador, R.layout.item_lista);
		lvBuscador.setAdapter(_adapterbuscador);
		_adapterbuscador.notifyDataSetChanged();
	}

	public void ServicioDatos(Items items, BuscadorActivity activity,
                              ListView lvBuscador) {
		
		BuscadorControlador.this.activity = activity;
		BuscadorControlador.this.lvBuscador = lvBuscador;
	}

}
