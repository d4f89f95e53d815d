/*
 * A LinearLayout that inflates activity_buscador into itself and keeps its ListView. Both
 * constructors call initialize.
 */
package com.calvivo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bridebex.R;

public class BuscadorControladorVista extends LinearLayout {
	ListView lvBuscador;

	public BuscadorControladorVista(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public BuscadorControladorVista(Context context) {
		super(context);
		initialize(context);
	}
	
	private void initialize(Context context) {
	    // Passing this as root attaches the inflated children, so findViewById can find
	    // lvBuscador.
	    inflate(context, R.layout.activity_buscador, this);
	    lvBuscador = (ListView) findViewById(R.id.lvBuscador);
	}

}
