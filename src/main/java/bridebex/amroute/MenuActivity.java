/*
 * Runs the app's main screen: a view pager of jobs, messages, contacts and, for operator type "S",
 * orders pages, kept in step with a bottom navigation bar, a toolbar search box and a drawer of
 * actions at the end edge. onCreate creates the shared Datos.activar data layer if it does not
 * exist yet, schedules a repeating location broadcast and wires listeners that write the current
 * page name to Datos.Ventana. Search routing, manual sync and back-button handling all branch on
 * that name. Static fields and static helpers such as MostrarProceso, MostrarNoLeidos and
 * PosicionGPS reach the views through _act, so they depend on onCreate having stored an instance.
 * Background work (first-activation sync, photo upload, store version check) runs off the UI
 * thread and returns to it through runOnUiThread or onPostExecute.
 */
package bridebex.amroute;

import bridebex.amedidadatos.ConexionServicio;
import bridebex.amedidadatos.DatosItems;
import bridebex.amedidadatos.DatosSQLite;
import bridebex.amroute.Modelo.ActivarBL;
import bridebex.amroute.Modelo.Datos;
import bridebex.amroute.Modelo.MyLocationListener;
import bridebex.amroute.Modelo.PosicionGPSReceiver;
import bridebex.amroute.formulario.AdapterFormulario;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.ashokvarma.bottomnavigation.BadgeItem;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlSerializer;

public class MenuActivity extends AppCompatActivity {
	/**
	 * Bundle handed to each page fragment's newInstance; every tab selection and the back press
	 * from a conversation replace it with a fresh empty Bundle.
	 */
	static Bundle arguments;

	/**
	 * Latest instance, stored near the start of onCreate; the static helpers below use it as their
	 * Context and to post work to the UI thread.
	 */
	public static MenuActivity _act;

	/**
	 * Page fragments kept statically. Their pager index follows the order onCreate adds them: 0
	 * jobs, 1 messages, 2 contacts and 3 orders, the last only for operator type "S".
	 */
	public static TrabajosFragment _ftTrabajos;
	public static ContactosFragment _ftContactos;
	public static MensajesFragment _ftMensajes;
	public static OrdenesFragment _ftOrdenes;

	public static FragmentManager fragmentmanager = null;
	public static FragmentTransaction ft;

	public static View ContenidoMenu;
	/**
	 * Badge on the messages tab: MostrarNoLeidos writes the unread count into it and shows it, and
	 * selecting the messages tab hides it again.
	 */
	public static BadgeItem numberBadgeItem;
	
	public static BottomNavigationBar bottomNavigationBar;

	/**
	 * Drawer controls for the jobs list; their listeners store the choice in Datos and reload jobs
	 * with the current search text.
	 */
	public static RadioButton rbFechaPrevistaInicio;
	public static RadioButton rbFechaRecibida;
	public static RadioButton rbAscendente;
	public static RadioButton rbDescendente;
	public static Spinner spEstado;

	List<Address> addresses;
	int myLatitude;
	int myLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// The layout must be set before any findViewById below. Any exception in this block is
			// only printed, so a failure part-way leaves the screen wired only up to that point.
			setContentView(R.layout.activity_main);

			Accion = "";
			_act = this;
			// With no extras, Accion stays the empty string and Usuario stays unset.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				Accion = extras.getString("TipoAccion");
				Usuario = extras.getString("Usuario");
			}

			// verificando updates en googleplay

			new updateApplication().execute();

			// posición gps
			Intent i = new Intent(_act, PosicionGPSReceiver.class);

			// Datos keeps a reference to this activity so code outside it can reach the screen.
			Datos.MenuActivity = this;
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			lItmActualizar = (RelativeLayout) findViewById(R.id.pnlSincronizar);
			lItmBloquear = (RelativeLayout) findViewById(R.id.pnlBloquear);
			lItmCerrarSesion = (RelativeLayout) findViewById(R.id.pnlCerrarSesion);
			lItmFiltroOrdenes = (RelativeLayout) findViewById(R.id.pnlFiltroOrdenes);
			rbFechaPrevistaInicio = (RadioButton) findViewById(R.id.rbFechaPrevistaInicio);
			rbFechaRecibida = (RadioButton) findViewById(R.id.rbFechaRecibida);
			rbAscendente = (RadioButton) findViewById(R.id.rbAscendente);
			rbDescendente = (RadioButton) findViewById(R.id.rbDescendente);
			imgCerrarPanel = (ImageView) findViewById(R.id.imgCerrarPanel);
			// The spinner position is stored directly as Datos.FiltroEstado, so the order of these
			// four entries is the state code the rest of the app receives: 0 all, 1 pending, 2 in
			// progress, 3 finished.
			ArrayList<String> listItems = new ArrayList<String>();
			listItems.add(0, "Todas");
			listItems.add(1, "Pendientes");
			listItems.add(2, "En curso");
			listItems.add(3, "Finalizadas");
			spEstado = (Spinner) findViewById(R.id.spEstado);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, listItems);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spEstado.setAdapter(adapter);
			spEstado.setSelection(0);

			// FLAG_NO_CREATE returns null when no matching broadcast is pending, so the alarm is
			// scheduled only once even though onCreate may run many times. The match depends on
			// the same request code 0 and the same intent. The repeat is 1000 * 60 * 5 = 300000 ms
			// (five minutes), first firing at once, and it can wake the device.
			boolean alarmRunning = (PendingIntent.getBroadcast(_act, 0, i,
					PendingIntent.FLAG_NO_CREATE) != null);
			if (!alarmRunning) {
				PendingIntent pendingIntent = PendingIntent.getBroadcast(_act,
						0, i, 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime(), (1000 * 60 * 5),
						pendingIntent);
			}

			new Bundle();

			view6 = (ViewPager) findViewById(R.id.view6);
			// Fragments are added in pager order. The bottom bar items further down are added in
			// the same order so that a tab position equals a pager index.
			MenuActivity.adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

			_ftTrabajos = TrabajosFragment.newInstance(arguments, 0);
			MenuActivity.adapter.addFragment(_ftTrabajos);

			_ftMensajes = MensajesFragment.newInstance(arguments, 1);
			MenuActivity.adapter.addFragment(_ftMensajes);

			_ftContactos = ContactosFragment.newInstance(arguments, 2);

			MenuActivity.adapter.addFragment(_ftContactos);

			// Datos.activar is shared and built only once per process. This opens SQLite database
			// "Bridebex" at version 6, prepares it and activates it, and it must exist before
			// TipoDeOperario is read just below.
			if (Datos.activar == null) {
				Datos.activar = new ActivarBL();

				Datos.activar.cnn = new DatosSQLite(this, "Bridebex", 6);

				Datos.activar.cnn.IniciarBaseDatos();

				Datos.activar.Activar();
			}

			// Only operator type "S", compared ignoring case, gets the orders page, which lands at
			// pager index 3.
			if (Datos.activar.TipoDeOperario.equalsIgnoreCase("S")) {
				_ftOrdenes = OrdenesFragment.newInstance(arguments, 3);
				MenuActivity.adapter.addFragment(_ftOrdenes);
			}

			rlInformacion = (RelativeLayout) findViewById(R.id.rlInformacion);
			labelInformacion = (TextView) findViewById(R.id.labelInformacion);

			// On a new activation the initial sync starts on a background thread, while the rest
			// of onCreate carries on.
			if (Datos.DatosParametros.EsNuevaActivacion) {
				CargarDatosPrimeraActivacion();
			}

			view6.setAdapter(MenuActivity.adapter);

			bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);

			// The badge starts with empty text; its real count arrives through MostrarNoLeidos.
			numberBadgeItem = new BadgeItem()
					.setBorderWidth(4)
					.setBackgroundColorResource(R.color.verde)
					.setText("");

			// Three tabs always exist in pager order: jobs, messages (carrying the badge) and
			// contacts.
			bottomNavigationBar
					.addItem(
							new BottomNavigationItem(
									R.drawable.ic_action_paste_blanco,
									"Trabajos").setActiveColorResource(
									R.color.azul_medio)
									.setInActiveColorResource(
											R.color.gris_90))
					.addItem(
							new BottomNavigationItem(
									R.drawable.ic_action_dialog_blanco,
									"Mensajes")
									.setActiveColorResource(R.color.verde_medio)
									.setInActiveColorResource(R.color.gris_90)
									.setBadgeItem(numberBadgeItem))
					.addItem(
							new BottomNavigationItem(
									R.drawable.ic_action_users_blanco,
									"Contactos")
									.setActiveColorResource(
											R.color.rojo_secundario)
									.setInActiveColorResource(
											R.color.gris_90));
			// The orders page (pager index 3) has its tab too, as the page listeners select it.
			if (Datos.activar.TipoDeOperario.equalsIgnoreCase("S")) {
				bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.ic_action_paste_blanco, "Ordenes")
						.setInActiveColorResource(R.color.gris_90));
			}
			// initialise builds the bar from the items added so far, so it has to follow every
			// addItem call.
			bottomNavigationBar.setMode(BottomNavigationBar.MODE_SHIFTING)
					.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_RIPPLE)
					.initialise();
			// Hidden at once: a hide animation still running would be cancelled by the show in
			// MostrarNoLeidos, and its cancel hides the badge again.
			numberBadgeItem.hide(false);
			// Tabs 0 to 2 restore the default toolbar logo and title before moving the pager;
			// onBackPressed restores the same pair when leaving a conversation. Tab 3 only moves
			// the pager. Moving the pager fires onPageSelected below, which selects the same tab
			// again and records the page name.
			bottomNavigationBar
					.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
						
						@Override
						public void onTabSelected(int position) {					
							if (position == 0) {
								arguments = new Bundle();
								tlbConver
										.setLogo(getResources()
												.getDrawable(
														R.drawable.iconofuentes));
								tvUsuarioTitulo.setText("GF Route");
								view6.setCurrentItem(0);
							}
							if (position == 1) {
								// Opening the messages tab clears the unread badge.
								numberBadgeItem.hide();
								arguments = new Bundle();
								tlbConver
										.setLogo(getResources()
												.getDrawable(
														R.drawable.iconofuentes));
								tvUsuarioTitulo.setText("GF Route");
								view6.setCurrentItem(1);
							}
							if (position == 2) {
								arguments = new Bundle();
								tlbConver
										.setLogo(getResources()
												.getDrawable(
														R.drawable.iconofuentes));
								tvUsuarioTitulo.setText("GF Route");
								view6.setCurrentItem(2);
							}
							if (position == 3) {
								arguments = new Bundle();
								view6.setCurrentItem(3);
							}
						}

						@Override
						public void onTabUnselected(int position) {

						}

						@Override
						public void onTabReselected(int position) {

						}
					});

			tlbConver = (Toolbar) findViewById(R.id.tlbconver);

			tlbConver.inflateMenu(R.menu.menu_comercial);
			// This item listener returns false, so the toolbar listener set further down also
			// handles the click; both open the drawer at the end edge.
			MenuItem actionMenuItemView = tlbConver.getMenu().findItem(
					R.id.action_settings);
			actionMenuItemView
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							mDrawerLayout.openDrawer(Gravity.END);
							return false;
						}
					});

			// Sync acts on whatever page Datos.Ventana names at the moment of the click.
			lItmActualizar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDrawerLayout.closeDrawer(Gravity.END);
					ItemActualizarVentana();
				}
			});
			// Confirming writes Estado "Bloqueado" to this user's row in bridebex_configuracion
			// and closes the activity. The toolbar item "bloquear" further down repeats the same
			// flow.
			lItmBloquear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDrawerLayout.closeDrawer(Gravity.END);
					final AlertDialog.Builder dialogo1 = new AlertDialog.Builder(
							_act);
					dialogo1.setTitle("Bloquear");
					dialogo1.setPositiveButton("Si",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									ContentValues registroConfiguracion = new ContentValues();
									registroConfiguracion.put("Estado",
											"Bloqueado");
									Datos.activar.cnn.BaseDatos.update(
											"bridebex_configuracion",
											registroConfiguracion,
											"Usuario=?",
											new String[] { Datos.activar.Usuario });
									finish();
								}
							});
					dialogo1.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialogo1.setCancelable(true);
								}
							});
					dialogo1.show();
				}
			});
			// Same confirmation flow as blocking, but the stored Estado is "Inactivo".
			lItmCerrarSesion.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDrawerLayout.closeDrawer(Gravity.END);
					final AlertDialog.Builder dialogo1 = new AlertDialog.Builder(
							_act);
					dialogo1.setTitle("Cerrar Sesión");

					dialogo1.setPositiveButton("Si",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									ContentValues registroConfiguracion = new ContentValues();
									registroConfiguracion.put("Estado",
											"Inactivo");
									Datos.activar.cnn.BaseDatos.update(
											"bridebex_configuracion",
											registroConfiguracion,
											"Usuario=?",
											new String[] { Datos.activar.Usuario });
									finish();
								}
							});
					dialogo1.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialogo1.setCancelable(true);
								}
							});
					dialogo1.show();
				}
			});
			imgCerrarPanel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDrawerLayout.closeDrawer(Gravity.END);
				}
			});
			// Each pair of radio buttons is kept exclusive by unchecking the partner, and only the
			// newly checked button acts, so one choice causes one reload. These listeners read
			// searchView, which onCreate assigns further down, before the user can touch the
			// drawer.
			rbFechaPrevistaInicio
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								rbFechaRecibida.setChecked(false);
								// FiltroOrdenes 0 sorts by planned start date and 1 by received
								// date, as the button names show.
								Datos.FiltroOrdenes = 0;
								TrabajosFragment.CargarTrabajos(searchView
										.getQuery().toString());
							}
						}
					});
			rbFechaRecibida
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								rbFechaPrevistaInicio.setChecked(false);
								Datos.FiltroOrdenes = 1;
								TrabajosFragment.CargarTrabajos(searchView
										.getQuery().toString());
							}
						}
					});

			rbAscendente
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								rbDescendente.setChecked(false);
								// OrdenOrdenes 1 means ascending and 0 descending.
								Datos.OrdenOrdenes = 1;
								TrabajosFragment.CargarTrabajos(searchView
										.getQuery().toString());
							}
						}
					});
			rbDescendente
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								rbAscendente.setChecked(false);
								Datos.OrdenOrdenes = 0;
								TrabajosFragment.CargarTrabajos(searchView
										.getQuery().toString());
							}
						}
					});
			spEstado.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parant,
						View v, int position, long arg3) {
					// Android also reports the initial selection once the spinner is laid out, so
					// this fires once with position 0 after onCreate and triggers a first reload.
					Datos.FiltroEstado = position;
					TrabajosFragment.CargarTrabajos(searchView
							.getQuery().toString());
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			// Page changes, whether from swipes or from tab clicks, keep the bottom bar and
			// Datos.Ventana in step with the pager.
			view6.addOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Selecting the messages page also reloads the conversation list with an empty
					// filter.
					switch (position) {
						case 0:
							bottomNavigationBar.selectTab(0);
							Datos.Ventana = "Trabajos";
							if (Datos.activar.TipoDeOperario
									.equals("T")) {
								lItmFiltroOrdenes
										.setVisibility(View.GONE);
							} else {
								lItmFiltroOrdenes
										.setVisibility(View.VISIBLE);
							}
							break;
						case 1:
							bottomNavigationBar.selectTab(1);
							MensajesFragment.CargarListaConversaciones("");

							Datos.Ventana = "Mensajes";
							break;
						case 2:
							bottomNavigationBar.selectTab(2);
							Datos.Ventana = "Contactos";
							break;
						case 3:
							bottomNavigationBar.selectTab(3);
							Datos.Ventana = "Ordenes";
							break;
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

					// arg0 is the index of the leftmost visible page, so during a drag
					// Datos.Ventana follows that page. The orders filter panel is shown only on
					// the jobs page and only for operator types other than "T"; for example, type
					// "S" on page 0 shows it and any type on page 1 hides it.
					switch (arg0) {
						case 0:
							Datos.Ventana = "Trabajos";
							if (Datos.activar.TipoDeOperario
									.equals("T")) {
								lItmFiltroOrdenes
										.setVisibility(View.GONE);
							} else {
								lItmFiltroOrdenes
										.setVisibility(View.VISIBLE);
							}
							break;
						case 1:
							Datos.Ventana = "Mensajes";
							lItmFiltroOrdenes
									.setVisibility(View.GONE);
							break;
						case 2:
							Datos.Ventana = "Contactos";
							lItmFiltroOrdenes
									.setVisibility(View.GONE);
							break;
						case 3:
							Datos.Ventana = "Ordenes";
							lItmFiltroOrdenes
									.setVisibility(View.GONE);
							break;
					}
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});

			tvUsuarioTitulo = (TextView) findViewById(R.id.tvUsuarioTitulo);
			tvUsuarioTitulo1 = (TextView) findViewById(R.id.tvUsuarioTitulo1);
			imgIconoBarra = (ImageView) findViewById(R.id.imgIconoBarra);
			tlbConver.setLogo(getResources().getDrawable(
					R.drawable.iconofuentes));
			tvUsuarioTitulo.setText("GF Route");

			// The toolbar's search item supplies the SearchView whose query the drawer filters
			// read.
			searchView = (SearchView) MenuItemCompat
					.getActionView(tlbConver.getMenu().findItem(
							R.id.menu3_buscar));
			searchView
					.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
						@Override
						public boolean onQueryTextSubmit(String query) {
							{
								// Submitting filters only the jobs page; returning false keeps the
								// widget's default submit handling.
								if (Datos.Ventana
										.equalsIgnoreCase("Trabajos")) {
									TrabajosFragment
											.CargarTrabajos(query);
								}
								return false;
							}
						}

						@Override
						public boolean onQueryTextChange(String newText) {
							{
								// Typing filters whichever page Datos.Ventana names, so the orders
								// page and any other name get no filtering.
								if (Datos.Ventana
										.equalsIgnoreCase("Trabajos")) {
									TrabajosFragment
											.CargarTrabajos(newText);
								}
								if (Datos.Ventana
										.equalsIgnoreCase("Mensajes")) {
									MensajesFragment
											.CargarListaConversaciones(newText);
								}
								if (Datos.Ventana
										.equalsIgnoreCase("Contactos")) {
									ContactosFragment
											.CargarContactos(newText);
								}
								return false;
							}
						}
					});
			// When a context menu is built on the toolbar, searchView is pointed at the action
			// view of the inflated copy.
			tlbConver.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
						@Override
						public void onCreateContextMenu(ContextMenu menu,
														View v, ContextMenuInfo menuinfo) {
							MenuInflater inflater = getMenuInflater();
							inflater.inflate(R.menu.menu_menu_fuentes, menu);
							searchView = (SearchView) MenuItemCompat
									.getActionView(menu.findItem(R.id.menu3_buscar));
						}
					});

			// This listener returns true for every item, so the click counts as handled.
			tlbConver
					.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem menuItem) {
							int id = menuItem.getItemId();
							if (id == R.id.action_settings) {
								mDrawerLayout.openDrawer(Gravity.END);
							}

							if (id == R.id.Barcode) {
								startScan();
							}

							if (id == R.id.Mostrar) {
								// The item's title doubles as its state: "Mostrar" hides the
								// bottom bar and switches to the closed-eye icon, and any other
								// title shows the bar again.
								if (menuItem.getTitle().toString()
										.equalsIgnoreCase("Mostrar")) {
									menuItem.setIcon(getResources()
											.getDrawable(
													R.drawable.ic_action_eye_closed));
									menuItem.setTitle("No Mostrar");
									bottomNavigationBar.setVisibility(View.GONE);
								} else {
									menuItem.setIcon(getResources()
											.getDrawable(
													R.drawable.ic_action_eye_open));
									menuItem.setTitle("Mostrar");
									bottomNavigationBar
											.setVisibility(View.VISIBLE);
								}
							}
							// Clicking the search item installs a replacement text listener on its
							// action view. In it, typing on the jobs page reloads only when the
							// query becomes empty, while submitting still filters jobs.
							if (id == R.id.menu3_buscar) {
								searchView = (SearchView) MenuItemCompat
										.getActionView(menuItem);
								searchView
										.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
											@Override
											public boolean onQueryTextSubmit(
													String s) {
												{
													if (Datos.Ventana
															.equalsIgnoreCase("Trabajos")) {
														TrabajosFragment
																.CargarTrabajos(s);
													}
													return false;
												}
											}

											@Override
											public boolean onQueryTextChange(
													String s) {
												{
													if (Datos.Ventana
															.equalsIgnoreCase("Trabajos")) {
														if (s.equalsIgnoreCase(""))
															TrabajosFragment
																	.CargarTrabajos(s);
													}
													if (Datos.Ventana
															.equalsIgnoreCase("Mensajes")) {
														MensajesFragment
																.CargarListaConversaciones(s);
													}
													if (Datos.Ventana
															.equalsIgnoreCase("Contactos")) {
														ContactosFragment
																.CargarContactos(s);
													}
													return false;
												}
											}
										});
							}
							// Toolbar copy of the drawer's block flow, writing Estado "Bloqueado".
							if (id == R.id.bloquear) {
								final AlertDialog.Builder dialogo1 = new AlertDialog.Builder(
										_act);
								dialogo1.setTitle("Bloquear");
								dialogo1.setPositiveButton(
										"Si",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												ContentValues registroConfiguracion = new ContentValues();
												registroConfiguracion.put(
														"Estado", "Bloqueado");
												Datos.activar.cnn.BaseDatos
														.update(
																"bridebex_configuracion",
																registroConfiguracion,
																"Usuario=?",
																new String[] { Datos.activar.Usuario });
												finish();
											}
										});
								dialogo1.setNegativeButton(
										"No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialogo1.setCancelable(true);
											}
										});
								dialogo1.show();
							}
							// Toolbar copy of the drawer's sign-out flow, writing Estado
							// "Inactivo".
							if (id == R.id.cerrar_sesion) {
								final AlertDialog.Builder dialogo1 = new AlertDialog.Builder(
										_act);
								dialogo1.setTitle("Cerrar Sesión");

								dialogo1.setPositiveButton(
										"Si",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												ContentValues registroConfiguracion = new ContentValues();
												registroConfiguracion.put(
														"Estado", "Inactivo");
												Datos.activar.cnn.BaseDatos
														.update(
																"bridebex_configuracion",
																registroConfiguracion,
																"Usuario=?",
																new String[] { Datos.activar.Usuario });
												finish();
											}
										});
								dialogo1.setNegativeButton(
										"No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialogo1.setCancelable(true);
											}
										});
								dialogo1.show();
							}

							return true;
						}
					});

			// A "Mensaje" action selects the messages tab, marks the messages from Datos.usrnotif
			// as read and opens the messaging screen for that user. "OrdenDeTrabajo" does nothing
			// here.
			if (Accion != null) {
				if (Datos.Accion.equalsIgnoreCase("Mensaje")) {
					bottomNavigationBar.selectTab(1);
					Datos.activar.mensaje.MarcarLeidos(Datos.usrnotif);
					Intent myIntent = new Intent(this,
							MensajeriaActivity.class);
					myIntent.putExtra("Usuario", Datos.usrnotif);
					startActivity(myIntent);
				} else {
					if (Datos.Accion.equalsIgnoreCase("OrdenDeTrabajo")) {
					}
				}
			}

			// A non-zero unread total is shown on the badge; the count is queried once for the
			// check and again for the text.
			if (Datos.activar.mensaje.RecuentoTotalNoLeidos() != 0) {

				MostrarNoLeidos(String.valueOf(Datos.activar.mensaje
						.RecuentoTotalNoLeidos()));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The drawer opens and closes at Gravity.END throughout, and onBackPressed closes it first if
	 * it is open.
	 */
	private DrawerLayout mDrawerLayout;
	public static HorizontalScrollView BarraOpciones;

	public static ImageView imgCerrarPanel;
	public static Toolbar tlbConver;
	public static RelativeLayout lItmActualizar;
	public static RelativeLayout lItmBloquear;
	public static RelativeLayout lItmCerrarSesion;
	public static RelativeLayout lItmFiltroOrdenes;
	public static ImageView imgIconoBarra;
	public static TextView tvUsuarioTitulo;
	public static TextView tvUsuarioTitulo1;

	/**
	 * Pager and adapter are static so the fragments and static helpers can switch pages.
	 */
	public static ViewPager view6;
	public static MyFragmentPagerAdapter adapter;
	/**
	 * Replaced whenever the search item or the toolbar context menu supplies a new action view;
	 * the filter listeners read the query of the current one.
	 */
	static SearchView searchView;

	private void startScan() {
	}

	static XmlSerializer xml;

	/**
	 * Starts the background sync that matches the visible page. Any other page name, such as
	 * "Ordenes", does nothing.
	 */
	void ItemActualizarVentana() {

		switch (Datos.Ventana) {
		case "Trabajos":
			Datos.activar.trabajos.SincronizarTrabajosSegundoPlano();
			break;
		case "Mensajes":
			Datos.activar.mensaje.SincronizarMensajesSegundoPlano();
			break;
		case "Contactos":
			Datos.activar.contactos.SincronizarContactosSegundoPlano();
			break;
		}
	}

	static Location loc;

	/**
	 * Latest cell-tower values written by Consumo. They keep their previous values when the
	 * operator string is null.
	 */
	static int mcc, mnc, cellID, lac;
	static String ubi;
	/**
	 * Information banner that MostrarProceso shows with a message or hides.
	 */
	static TextView labelInformacion;
	static RelativeLayout rlInformacion;
	static String elementTag;

	/**
	 * Syncs contacts, messages and then jobs one after another on a single background thread. It
	 * clears each flag once that step has run and clears EsNuevaActivacion at the end, so a later
	 * onCreate does not repeat the work.
	 */
	void CargarDatosPrimeraActivacion() {
		try {
			new Thread(new Runnable() {
				public void run() {
					if (Datos.DatosParametros.SincronizarContactos) {
						// MostrarProceso posts to the UI thread, so the banner can be updated from
						// this worker thread.
						MostrarProceso("Sincronizando contactos ...");
						Datos.activar.contactos.SincronizarContactos();
						Datos.DatosParametros.SincronizarContactos = false;
					}
					if (Datos.DatosParametros.SincronizarMensajes) {
						MostrarProceso("Sincronizando mensajes ...");
						Datos.activar.mensaje.SincronizarMensajes();
						Datos.DatosParametros.SincronizarMensajes = false;
					}
					if (Datos.DatosParametros.SincronizarOrdenes) {
						MostrarProceso("Sincronizando instrucciones ...");
						Datos.activar.trabajos.SincronizarTrabajos();
						Datos.DatosParametros.SincronizarOrdenes = false;
					}
					// The empty string hides the banner.
					MostrarProceso("");
					Datos.DatosParametros.EsNuevaActivacion = false;
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Datos.IsResumed is only ever set to true in this class.
	 */
	@Override
	public void onResume() {

		super.onResume();
		Datos.IsResumed = true;

	}

	/**
	 * Can be called from any thread, because the toast is posted to the UI thread of _act.
	 */
	public static void MostrarDireccion(final String Direccion) {
		_act.runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(_act, Direccion,
						Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	/**
	 * At most one listener is registered at a time; each PosicionGPS call unregisters the previous
	 * one before creating a new one.
	 */
	static MyLocationListener bestLocationListener;

	/**
	 * Does nothing until an instance has been stored in _act.
	 */
	public static void PosicionGPS() 
	{
		if (_act != null){
			// requestLocationUpdates without an explicit Looper delivers callbacks on the calling
			// thread's Looper, which is why the registration runs on the UI thread.
			_act.runOnUiThread(new Runnable() {
				public void run() {
					try {
						LocationManager locationManager = (LocationManager) _act
								.getSystemService(Context.LOCATION_SERVICE);
						// The listener of the previous call gives way to this one.
						if (bestLocationListener != null) {
							locationManager.removeUpdates(bestLocationListener);
						}
						bestLocationListener = new MyLocationListener();
						bestLocationListener.setMenuActivity(_act);


						Boolean gpsIsEnabled = locationManager
								.isProviderEnabled(LocationManager.GPS_PROVIDER);
						Boolean networkIsEnabled = locationManager
								.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


						try {

						// GPS is preferred and network is used only when GPS is off. Both ask for
						// updates at most every 15000 ms with a minimum distance of 0.
						if (gpsIsEnabled) {
								try {
									locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000, 0,
											bestLocationListener);
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
								}
						}
						// sinon, si le GPS est désactivé
						else {
							if (networkIsEnabled) {
								try {
									locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15000, 0,
											bestLocationListener);
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
								}
							}
							else {
								// With no location provider enabled, the cell-tower fallback
								// queues the tower data instead.
								Consumo();
							}
						}
					} catch (SecurityException e) {
						e.printStackTrace();
					}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Reads the serving GSM cell and the network operator, stores them in Datos as strings and
	 * queues a "Geolocalizacion" record through Datos.activar.envios.
	 */
	public static void Consumo() {
		TelephonyManager tel = null;
		try {
			tel = (TelephonyManager) _act
					.getSystemService(Context.TELEPHONY_SERVICE);
			GsmCellLocation loc = (GsmCellLocation) tel.getCellLocation();
			String networkOperator = tel.getNetworkOperator();

			final int[] towerData = new int[4];
			if (networkOperator != null) {
				// The operator string is the MCC followed by the MNC: the first three digits are
				// the MCC and the rest is the MNC. For example "21407" gives mcc 214 and mnc 7. A
				// non-numeric string is caught as NumberFormatException below.
				mcc = Integer.parseInt(networkOperator.substring(0, 3));
				mnc = Integer.parseInt(networkOperator.substring(3));
			}

			CellLocation.requestLocationUpdate();
			cellID = loc.getCid();
			lac = loc.getLac();
			
			towerData[0] = cellID;
			towerData[1] = lac;
			towerData[2] = mcc;
			towerData[3] = mnc;

			Datos.mcc= String.valueOf(mcc);
			Datos.mnc= String.valueOf(mnc);
			Datos.cellid = String.valueOf(cellID);
			Datos.lac = String.valueOf(lac);
						
			try {
				//Enviamos la geolocalización
				ArrayList<DatosItems> listaEnvios = new ArrayList<DatosItems>();
				
				DatosItems dItem = new DatosItems();
				
				// The record holds four items in order: the encrypted client code, the encrypted
				// user, "mcc,mnc,cellid,lac", and the literal text "Direccion".
				dItem.Valor = "arg1:" + Datos.activar.crypt.encrypt(Datos.activar.CodigoCliente);
				listaEnvios.add(dItem);
				
				dItem = new DatosItems();
				dItem.Valor = "arg2:" + Datos.activar.crypt.encrypt(Datos.activar.Usuario);
				listaEnvios.add(dItem);
				
				dItem = new DatosItems();
				dItem.Valor = Datos.mcc + "," + Datos.mnc + "," + Datos.cellid + "," + Datos.lac;
				listaEnvios.add(dItem);
				
				dItem = new DatosItems();
				dItem.Valor = "Direccion";
				listaEnvios.add(dItem);				
				
				Datos.activar.envios.Guardar("Geolocalizacion",listaEnvios);
				
		 	}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exact zero latitude or longitude is skipped. Otherwise the position is reverse-geocoded to
	 * at most one address, and its first line is shown in a long toast.
	 */
	public void setLocation(Location loc) {
		
		if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0){
			try {

				// The Geocoder lookup runs on the calling thread and can block it. An IOException
				// is only printed.
				Geocoder geocoder = new Geocoder(this, Locale.getDefault());

				List<Address> list = geocoder.getFromLocation(

				loc.getLatitude(), loc.getLongitude(), 1);

				if (!list.isEmpty()) {
					Address DirCalle = list.get(0);

					MostrarDireccion("Mi dirección es: \n" + DirCalle.getAddressLine(0));

				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Safe to call before onCreate, since it returns when _act is null. Otherwise the text and
	 * show call are posted to the UI thread.
	 */
	public static void MostrarNoLeidos(final String noleidos) {
		if (_act == null) return;
		_act.runOnUiThread(new Runnable() {
			public void run() {
				numberBadgeItem.setText(noleidos);
				numberBadgeItem.show();
			}
		});
	}

	/**
	 * An empty string hides the banner and any other text shows it. Unlike MostrarNoLeidos, this
	 * has no null check on _act.
	 */
	public static final void MostrarProceso(final String psProceso) {
		_act.runOnUiThread(new Runnable() {
			public void run() {
				if (psProceso.equals("")) {
					rlInformacion.setVisibility(View.GONE);
				} else {
					rlInformacion.setVisibility(View.VISIBLE);
					labelInformacion.setText(psProceso);
				}
			}
		});
	}

	/**
	 * Short toast centred on screen, posted to the UI thread; any failure is only printed.
	 */
	public void ShowToast(final String psTexto) {

		_act.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Toast toast = Toast.makeText(getApplicationContext(),
							psTexto, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Request codes: 0 photo capture, 10 preview, 40 contacts and 41 conversations. A cancelled
	 * result returns at once, and the work runs only when the returned intent is null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// If the result is capture Image
			if (requestCode == 0) {
				if (resultCode == RESULT_CANCELED) {
					return;
				} 
				else {
					if (data == null) {
						// The photo is recorded and the message list is refreshed on the UI thread
						// before the network work starts.
						ConversacionFragment.RegistroFoto();

						ConversacionFragment.CargarListaMensajes();

						// Upload and send share one worker thread, so the message is sent only
						// after ConexionServicioFTP returns.
						new Thread(new Runnable() {
							
							public void run() {
								ConexionServicio.ConexionServicioFTP(
										Datos.activar.FTP_URL,
										Datos.activar.FTP_USUARIO,
										Datos.activar.FTP_PWD,
										Datos.activar.FTP_CARPETA,
										Datos.activar.FTP_PUERTO, Datos.Modo,
										ConversacionFragment.Foto,
										TrabajoConfirmarFragment.ruta_fotos);

								ConversacionFragment
										.EnviarMensaje(
												"Foto",
												"Foto enviada",
												"ftp://"
														+ Datos.activar.FTP_URL
														+ ":"
														+ String.valueOf(Datos.activar.FTP_PUERTO)
														+ "/"
														+ ConversacionFragment.NombreFoto);
							}
						}).start();
					}
				}
			}

			//If the result is capture vista previa
			if (requestCode == 10) {
				if (resultCode == RESULT_CANCELED) {
					return;
				} else {
					if (data == null) {
						// Only the preview is refreshed for request code 10.
						TrabajoConfirmarDetalleFragment.VistaPrevia();
					}
				}
			}
			//Si estamos seleccionando un contacto
			if (requestCode == 40) {
				if (resultCode == RESULT_CANCELED) {
					return;
				} else {
					if (data == null) {
						// Request code 40 sets the page name before reloading, so later search and
						// sync act on contacts. Request code 41 does the same for messages.
						Datos.Ventana = "Contactos";
						ContactosFragment.CargarContactos("");
					}
				}
			}
			if (requestCode == 41) {
				if (resultCode == RESULT_CANCELED) {
					return;
				} else {
					if (data == null) {
						Datos.Ventana = "Mensajes";
						MensajesFragment.CargarListaConversaciones("");
					}
				}
			}
		
		}
		catch (Exception ex) {
			// Any failure is reported in a short toast starting with "onActivityResult: ".
			Toast.makeText(this, "onActivityResult: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each getter reads the current date and time in the default time zone.
	 */
	private int getYear() {
		GregorianCalendar date = new GregorianCalendar();
		return date.get(Calendar.YEAR);
	}

	/**
	 * Calendar.MONTH is zero-based (January is 0), which is also what DatePickerDialog expects.
	 */
	private int getMonth() {
		GregorianCalendar date = new GregorianCalendar();
		return date.get(Calendar.MONTH);

	}

	private int getDay() {
		GregorianCalendar date = new GregorianCalendar();
		return date.get(Calendar.DAY_OF_MONTH);
	}

	private int getHour() {
		GregorianCalendar date = new GregorianCalendar();
		return date.get(Calendar.HOUR_OF_DAY);
	}

	private int getMinute() {
		GregorianCalendar date = new GregorianCalendar();
		return date.get(Calendar.MINUTE);
	}

	/**
	 * Dialog ids and their listeners come from AdapterFormulario; both pickers open on the current
	 * time or date, and the time picker uses 24-hour format. Any other id returns null.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {

		switch (id) {

		case AdapterFormulario.TIME_DIALOG_ID:

			return new TimePickerDialog(this, AdapterFormulario.mTimeSetListener, getHour(),
					getMinute(), true);

		case AdapterFormulario.DATE_DIALOG_ID:

			return new DatePickerDialog(this, AdapterFormulario.mDateSetListener, getYear(),
					getMonth(), getDay());

		}

		return null;

	}

	/**
	 * Timer state for the press-back-twice exit. Exit is 1 while a first press is waiting.
	 */
	Timer tmrSalir;

	TimerTask TareaSalir;

	int Exit = 0;

	String Accion, Usuario;

	/**
	 * Runs on the timer's thread after the wait and resets Exit, so the next press asks again.
	 */
	public void MSalir() {
		Exit = 0;

		TareaSalir.cancel();
		tmrSalir.cancel();

	}

	/**
	 * Order of handling: close the drawer if it is open; from a conversation, return to the
	 * messages page; on the job confirmation screens, ignore the press; otherwise use the
	 * two-press exit.
	 */
	@Override
	public void onBackPressed() {		
		if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
			mDrawerLayout.closeDrawer(Gravity.END);
		} else {
			if (Datos.Ventana.equalsIgnoreCase("Conversacion")) {
				tlbConver.setLogo(getResources().getDrawable(
						R.drawable.iconofuentes));
				tvUsuarioTitulo.setText("GF Route");
				
				arguments = new Bundle();
				view6.setCurrentItem(1);
			}
			else
			{
				if (Datos.Ventana.equalsIgnoreCase("TrabajoConfirmar") || Datos.Ventana.equalsIgnoreCase("TrabajoConfirmarDetalle")){	
				}
				else
				{
					// The first press arms a one-shot task and shows a hint. A second press before
					// the task runs sets the page name to "Menu" and lets the default handling
					// close the activity.
					if (Exit == 0) {
						tmrSalir = new Timer();
						TareaSalir = new TimerTask() {
							public void run() {
								try {
									MSalir();
								} 
								catch (Exception e) {
									e.printStackTrace();
								}
							}
						};

						Exit = 1;

						// The wait is 10000 ms (ten seconds).
						tmrSalir.schedule(TareaSalir, 10000);

						Toast.makeText(getApplicationContext(),
								"Pulse el botón atrás otra vez para salir", Toast.LENGTH_SHORT)
								.show();
					}  
					else {							
						Datos.Ventana = "Menu";
						super.onBackPressed();
					}
				}
			}
		}
	}

	/**
	 * Checks the store listing for a newer version, off the UI thread, and opens the store page if
	 * one is found.
	 */
	class updateApplication extends AsyncTask<Void, String, String> {


		@Override
		protected String doInBackground(Void... arg0) {
			
			String newVersion = null;
			try {
				// Fetches this app's store page in English, with a 30000 ms timeout.
				Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()+ "&hl=en").timeout(30000).referrer("http://www.google.com").get();

				if (document != null) {
					Log.d("updateAndroid", "Document: " + document);
					// The text of the last sibling of any element whose own text contains "Current
					// Version" wins. The result stays null on IOException or when no such element
					// exists.
					Elements element = document.getElementsContainingOwnText("Current Version");

					for (Element ele :element) {
						if (ele.siblingElements() != null) {
							Elements sibElemets = ele.siblingElements();

							for (Element el : sibElemets) {
								newVersion = el.text();
							}
						}
					}
				}
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
			return newVersion;
		}

		@Override
		protected void onPostExecute(String newVersion) {
			super.onPostExecute(newVersion);
			Log.d("updateAndroid", "Current version: " + Datos.activar.getVersionName() + " PlayStore version: " + newVersion);

					// Null or empty store text means no action. Otherwise the installed version
					// name is compared with it, and the store opens only if it is newer.
					if(newVersion != null && !newVersion.isEmpty()){
						if (isUpdateRequired(Datos.activar.getVersionName(),newVersion)){
							Log.d("updateAndroid", "Update is required!!! Current version: " + Datos.activar.getVersionName() + " PlayStore version: " + newVersion);
							openPlayStore(_act);
						}
						else
						{
							Log.d("updateAndroid", "Update is NOT required!");
						}
					}
		}

		/**
		 * Abro la ficha de la app en la PlayStore; si no hay app de PlayStore, la abro en el navegador
		 * @param context
		 */
		private void openPlayStore(Context context){

			// Tries the store app through the market scheme first and falls back to the web page
			// in a browser when no activity can handle it.
			final String appPackageName = context.getPackageName();
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
			}
		}

		/**
		 * Retorna si es necesario updatear o no
		 * @param versionAct
		 * @param versionNew
		 * @return
		 */
		public boolean isUpdateRequired(String versionAct, String versionNew) {

			// Slots 0 to 2 hold the installed version's parts and 3 to 5 the store version's;
			// missing parts stay 0. For example "1.4.2" against "1.5" fills [1,4,2,1,5,0], and 5 >
			// 4 with equal majors gives true. "2.0" against "1.9.9" gives false, because the store
			// major is lower.
			boolean updateRequired = false;
			if (versionAct != null && versionNew != null) {
				try {
					// Inicializo el array: posiciones 0-2 para versionAct, 3-5 para versionNew
					int[] AppVersionAct = new int[6];
					for (int i = 0; i < 6; i++) {
						AppVersionAct[i] = 0;
					}

					// Parseo el versionAct y versionNew
					int start = 0;
					int i = 0;
					int end;
					// Splits on each '.': indexOf finds the end of each part, and the last part
					// runs to the end of the string. For example "10.2" gives 10 and then 2.
					do {
						end = versionAct.indexOf('.', start);
						if (end > 0) {
							AppVersionAct[i] = Integer.parseInt(versionAct.substring(start, end));
						} else {
							AppVersionAct[i] = Integer.parseInt(versionAct.substring(start));
						}
						start = end + 1;
						i++;
					} while (end != -1);

					start = 0;
					i = 3;
					do {
						end = versionNew.indexOf('.', start);
						if (end > 0) {
							AppVersionAct[i] = Integer.parseInt(versionNew.substring(start, end));
						} else {
							AppVersionAct[i] = Integer.parseInt(versionNew.substring(start));
						}
						start = end + 1;
						// The store loop also stops at slot 6, so store parts beyond the third are
						// ignored.
						i++;
					} while (end != -1 && i < 6);

					// Comparo los valores
					if (AppVersionAct[3] > AppVersionAct[0]) { // Nivel principal
						updateRequired = true;
					} else if (AppVersionAct[4] > AppVersionAct[1] && AppVersionAct[3] == AppVersionAct[0]) { // Subnivel 1
						updateRequired = true;
					} else if (AppVersionAct[5] > AppVersionAct[2] && AppVersionAct[3] == AppVersionAct[0]
							&& AppVersionAct[4] == AppVersionAct[1]) { // Subnivel 2
						updateRequired = true;
					}
				} catch (NumberFormatException e) {
					Log.e("updateApp", "NFE "+e.getMessage()+" parsing versionAct "+versionAct+" and versionNew "+versionNew);
				} catch (Exception e) {
					Log.e("updateApp", "Ex "+e.getMessage()+" parsing versionAct "+versionAct+" and versionNew "+versionNew);
				}
			}
			return updateRequired;
		}
	}

	public void ComprobarUsuario()
	{
	}
}
