/*
 * Shows a searchable list and returns the picked row to the caller: onCreate reads the "Item",
 * "Datos" and "Vista" extras and fills the list either from a service reply parsed as JSON or from
 * the item's args. CargarLista builds a new BuscadorAdapter for every list it shows. An empty flag
 * also stores that list in _ListaBuscador as the full list. onQueryTextChange filters that full
 * list on each keystroke. Tapping a row puts its Valor into the result Intent's data and finishes.
 */
package com.calvivo;

import bridebex.amedidadatos.ConexionServicio;
import bridebex.amedidadatos.DatosItems;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.bridebex.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscadorActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener{
	ListView        lvBuscador;
    BuscadorActivity activity;
    private ArrayList<DatosItems> _ListaBuscador;
    private BuscadorAdapter _adapterbuscador;
    String          Datos = "";
	BuscadorControladorVista buscador;
	BuscadorControlador controlador;
	/**
	 * Row layout resource id from the "Vista" extra, handed to every adapter built here.
	 */
	int Layout = 0;

	DatosItems par = new DatosItems();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras returns null when the Intent has no extras, so the bundle.get calls below then
		// throw; a missing "Datos" string throws at equalsIgnoreCase.
		Bundle bundle = this.getIntent().getExtras();
		par = (DatosItems) bundle.getSerializable("Item");
		Datos = bundle.getString("Datos");
		Layout = bundle.getInt("Vista");
		buscador = new BuscadorControladorVista(this);
		setContentView(buscador);
		controlador = new BuscadorControlador(buscador);
		// lvBuscador is assigned only inside CargarLista, so Datos must be "Servicio" or "Local"
		// or setting the click listener below throws.
		if(Datos.equalsIgnoreCase("Servicio")) {
			ServicioDatos(par,this,buscador.lvBuscador);
		}
		if(Datos.equalsIgnoreCase("Local")) {
			CargarLista(par.args,"");
		}
		lvBuscador.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the adapter's current list, which after a search is the
				// filtered subset, so the tapped item is read from there.
				String Valor = ((DatosItems) _adapterbuscador.getItem(position)).Valor;
				Intent intent = new Intent();
				// The caller gets the chosen value back through getData() on the returned Intent.
				intent.setData(Uri.parse(Valor));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		getMenuInflater().inflate(R.menu.menu_buscador, menu);
		final MenuItem searchItem = menu.findItem(R.id.menu_buscador);
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);  
		searchView.setOnQueryTextListener(this);
		searchView.setQueryHint("Buscar...");
		MenuItemCompat.setOnActionExpandListener(searchItem, this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to the SearchView's default handling; filtering already
		// happens as the text changes.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Case-insensitive substring match on DatosMostrados: "ana" keeps "Juana Rey"; empty text
		// keeps every item.
		ArrayList<DatosItems> Lista = new ArrayList<DatosItems>();
            for (DatosItems item : _ListaBuscador) {
                if(item.DatosMostrados.toLowerCase().contains(newText.toLowerCase())){
                    Lista.add(item);
                }
            }
            // The "Si" flag leaves _ListaBuscador untouched, so each new query filters the full
            // list, not the last result.
            CargarLista(Lista,"Si");
        return false;
    }
    
    @Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// Returning true lets the search view expand.
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Returning false tells the menu not to collapse the search view.
		return false;
	}
    
    
	// An empty flag marks the full list, which is kept as the source for filtering.
	public void CargarLista(ArrayList<DatosItems> ListaBuscador,
                            String FlagLista) {
		ArrayList<DatosItems> _Lista = new ArrayList<DatosItems>();
		lvBuscador = buscador.lvBuscador;
		// Any non-empty flag, such as "Si", marks a filtered subset that must not replace the full
		// list.
		if (FlagLista.equalsIgnoreCase("")) {
			this._ListaBuscador = ListaBuscador;
		}
		_adapterbuscador = new BuscadorAdapter(BuscadorActivity.this, ListaBuscador,
				lvBuscador,Layout);
		lvBuscador.setAdapter(_adapterbuscador);
		_adapterbuscador.notifyDataSetChanged();

	}
	
	public void ServicioDatos(DatosItems par, BuscadorActivity activity,
							  ListView lvBuscador) {
		
		BuscadorActivity.this.activity = activity;
		BuscadorActivity.this.lvBuscador = lvBuscador;

		String respuesta = ConexionServicio.ConexionServicio1(par.Namespace, par.Url,
                par.Soap_Action, par.FuncionServicio, par.args, "No");
		// The reply's array is named after the function. Columnas names the field returned as
		// Valor, then the fields shown (Descripcion and, if given, Info).
		ArrayList<DatosItems> lista = new ArrayList<DatosItems>();
		try {
			// With FuncionServicio "F" the reply must hold an array under key "F"; optString
			// yields "" for a missing column. Columnas {"id","nom"} on {"id":"7","nom":"Ana"}
			// gives Valor "7" and DatosMostrados "Ana " with a trailing space.
			JSONArray filas = new JSONObject(respuesta).getJSONArray(par.FuncionServicio);
			for (int i = 0; i < filas.length(); i++) {
				DatosItems item = new DatosItems();
				item.Valor = filas.getJSONObject(i).optString(par.Columnas[0]);
				item.Descripcion = filas.getJSONObject(i).optString(par.Columnas[1]);
				item.Info = par.Columnas.length > 2 ? filas.getJSONObject(i).optString(par.Columnas[2]) : "";
				item.DatosMostrados = item.Descripcion + " " + item.Info;
				lista.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CargarLista(lista, "");
	}

}
