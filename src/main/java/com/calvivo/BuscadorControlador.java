package com.calvivo;

import android.widget.ListView;

import java.util.ArrayList;

/**
 * Holds the list view taken from the given view.
 */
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
		lvBuscador.setAdapter(_adapterbuscador);
		_adapterbuscador.notifyDataSetChanged();
	}

	/**
	 * Only records the activity and list view; items is not read.
	 */
	public void ServicioDatos(Items items, BuscadorActivity activity,
                              ListView lvBuscador) {
		
		BuscadorControlador.this.activity = activity;
		BuscadorControlador.this.lvBuscador = lvBuscador;
	}

}
