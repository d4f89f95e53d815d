/*
 * Keeps the active user's settings in public fields that other code reads. Activar fills them from
 * the configuration row with Activo=1. Guardar builds the schema and stores a user parsed from a
 * JSON reply as the new active row. ActivarUsuario switches which stored row is active and, on a
 * background thread, reloads the work history. Most queries go through the cnn field, so it must
 * be assigned before any of them run. The date helpers produce and reorder "yyyy/MM/dd HH:mm:ss"
 * strings.
 */
package bridebex.amroute.Modelo;

import bridebex.amedidadatos.ConexionServicio;
import bridebex.amedidadatos.DatosItems;
import bridebex.amedidadatos.DatosSQLite;
import bridebex.amroute.Encriptacion;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the active user's settings, read from bridebex_configuracion, together with the date
 * helpers and local schema creation for the app.
 */
public class ActivarBL {
	
	// 7 days in milliseconds
	public static final long EXPIRATION_TIME_MS = 604800000L;
	public static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_EXPIRATION_TIME = "onServerExpirationTimeMs";
	public static String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_USER = "user";
	public static final String SENDER_ID = "YOUR_SENDER_ID";
	
	public ArrayList<ActivarBL> ResultadoActivar;
	public String regid = "";
	/**
	 * Database helper that nothing here assigns; the caller must set it first. If it is null,
	 * Activar catches the failure and returns false, while the other methods throw.
	 */
	public DatosSQLite cnn;
	public String TokenFirebase ="";
	public String Usuario = "";
	public String Nombre = "";
	public String PIN = "";
	public String CodigoCliente = "";
	public String TipoDeOperario = "";
	/**
	 * Endpoint fields that service calls read. They keep these defaults until Activar finds an
	 * active row and copies the stored primary values over them; the secondary values are loaded
	 * but never copied into these three.
	 */
	public String NAMESPACE = "http://rutas.example:8094/";
	public String SOAP_ACTION= "http://rutas.example:8094/";
	public String URL = "http://rutas.example:8094/Ruta.asmx";
	public String NAMESPACE_PRIMARIO = "http://rutas.example:8094/";
	public String SOAP_ACTION_PRIMARIO = "http://rutas.example:8094/";
	public String URL_PRIMARIO = "http://rutas.example:8094/Ruta.asmx";
	public String NAMESPACE_SECUNDARIO = "http://rutas.example:8094/";
	public String SOAP_ACTION_SECUNDARIO = "http://rutas.example:8094/";
	public String URL_SECUNDARIO = "http://rutas.example:8094/Ruta.asmx";
	public String KeyNotificacion = "";
	public String FTP_URL = "";
	public String FTP_USUARIO = "";
	public String FTP_PWD = "";
	public String FTP_CARPETA = "";
	public int FTP_PUERTO = 0;
	public Encriptacion crypt;
	public MensajeBL mensaje;
	public EnviosBL envios;
	public ContactoBL contactos;
	public TrabajoBL trabajos;
	
	public LogBL log;
	public NotificacionBL notificacion;
	
    public ActivarBL(){


    }
	public String getVersionName(){
		return "1.29";
    }
		
	/**
	 * Creates the helper objects and then loads the first row with Activo=1 into the fields.
	 * Returns true only when such a row exists. A null cursor, an empty result or any exception
	 * leaves it false; the exception is printed and not rethrown. Helper objects created before a
	 * failure stay assigned. If several rows are active, only the first returned one is used.
	 */
	public boolean Activar() {
	boolean Activo = false;
		try
		{
			
		    crypt = new Encriptacion();
			 mensaje = new MensajeBL();
			 envios = new EnviosBL();
			contactos = new ContactoBL();
			 trabajos = new TrabajoBL();
			 log = new LogBL();
			 notificacion = new NotificacionBL();
			// KeyNotificacion is not selected, so its field keeps the value it had before this
			// call.
			Cursor cur = cnn.Consultar("Select Usuario, Nombre,TipoDeOperario ,Pin,CodigoCliente,Namespace_Primario,Soap_Action_Primario,Url_Primario,Namespace_Secundario,Soap_Action_Secundario,Url_Secundario,FTP_URL,FTP_USUARIO,FTP_PWD,FTP_CARPETA,FTP_PUERTO,TokenFirebase From bridebex_configuracion where Activo=1");
	
		if(cur != null) {
	        if (cur.moveToFirst()) {
	        	Activo=true;
		            
                    Usuario = cur.getString(cur.getColumnIndex("Usuario"));
                    Nombre =  cur.getString(cur.getColumnIndex("Nombre"));
                    TipoDeOperario = cur.getString(cur.getColumnIndex("TipoDeOperario"));
                    PIN =  cur.getString(cur.getColumnIndex("Pin"));
                    CodigoCliente =  cur.getString(cur.getColumnIndex("CodigoCliente"));
                    FTP_URL = cur.getString(cur.getColumnIndex("FTP_URL"));
                    FTP_USUARIO = cur.getString(cur.getColumnIndex("FTP_USUARIO"));
                    FTP_PWD = cur.getString(cur.getColumnIndex("FTP_PWD"));
                    FTP_CARPETA = cur.getString(cur.getColumnIndex("FTP_CARPETA"));
                    FTP_PUERTO = cur.getInt(cur.getColumnIndex("FTP_PUERTO"));
                    TokenFirebase = cur.getString(cur.getColumnIndex("TokenFirebase"));
                    NAMESPACE_PRIMARIO = cur.getString(cur.getColumnIndex("Namespace_Primario"));
                    SOAP_ACTION_PRIMARIO = cur.getString(cur.getColumnIndex("Soap_Action_Primario"));
                    URL_PRIMARIO = cur.getString(cur.getColumnIndex("Url_Primario"));
                    NAMESPACE_SECUNDARIO = cur.getString(cur.getColumnIndex("Namespace_Secundario"));
                    SOAP_ACTION_SECUNDARIO = cur.getString(cur.getColumnIndex("Soap_Action_Secundario"));
                    URL_SECUNDARIO = cur.getString(cur.getColumnIndex("Url_Secundario"));
                    // Service calls go to the stored primary server.
                    NAMESPACE = NAMESPACE_PRIMARIO;
                    SOAP_ACTION = SOAP_ACTION_PRIMARIO;
                    URL = URL_PRIMARIO;
                   
	        }
	        cur.close();

		}
		
		}
		catch(Exception e)
		{
			
			e.printStackTrace();
			
		}
	
		return Activo;
	}
	
	// Escapes single quotes so the value can be placed inside a SQL string literal.
	private static String EscaparSQL(String valor)
	{
		// Doubles each single quote, so O'Brien becomes O''Brien. A null value is returned as
		// null.
		return valor == null ? null : valor.replace("'", "''");
	}
	
	// Marca como activo el usuario indicado y desactiva los demás; en segundo plano recarga el historial de trabajos.
	public boolean ActivarUsuario(final String Nombre)
	{
		// The thread runs alongside the Activo updates below, so there is no fixed order between
		// them. It reads this object's NAMESPACE, URL and SOAP_ACTION when it runs. The updates
		// below change only table rows, so those endpoints stay whatever Activar last loaded.
		Thread thread = new Thread(new Runnable(){
    		
    	   	 public void run(){
				ConexionServicio conx = new ConexionServicio();

    				cnn.Eliminar("bridebex_orden_de_trabajo", "");
    		    	cnn.Eliminar("bridebex_tarea", "");
				ArrayList<DatosItems> params = new ArrayList<DatosItems>();
    				DatosItems de = new DatosItems();
    				// The service argument is "arg1:" followed by the user code. For a row named
    				// Ana whose Usuario is u7, this gives "arg1:u7".
    				de.Valor = "arg1:" + DarCodigo(Nombre);
					params.add(de);

					// Only a non-null reply is passed on to the work store. With a null reply, the
					// two tables stay as the deletes above left them.
					String result = ConexionServicio.ConexionServicio1(
							NAMESPACE, URL,
							SOAP_ACTION,
							"HistorialTrabajoDarComercial",params, "No");
					if (result != null) {
    					
    					Datos.activar.trabajos.GuardarTrabajoHistorial(result,"TrabajoDar");
    				}
    				


    			}});
		thread.start();
		
		
			ContentValues cv = new ContentValues();
			
			cv.put("Activo", 1);

			// Every row with this name becomes active and every other row becomes inactive. If the
			// name matches no row, all rows end up inactive. The method returns true whatever
			// happens to these updates or to the thread.
			cnn.Actualizar("bridebex_configuracion",cv,"Nombre='"+EscaparSQL(Nombre)+"'");
			
    		ContentValues cv2 = new ContentValues();
			
			cv2.put("Activo", 0);

			cnn.Actualizar("bridebex_configuracion",cv2,"Nombre<>'"+EscaparSQL(Nombre)+"'");
		
		return true;
	}
	
	// Returns 1 if at least one user is registered, otherwise 0.
	public int NumeroUsuarios()
	{
		// Despite its name, this returns only 0 or 1, never a real count. Guardar tests it only
		// against zero.
		int Numero = 0;
		
		Cursor cur = cnn.Consultar("Select * from bridebex_configuracion");
		
		if(cur != null) {
	        if (cur.moveToFirst()) {
	            
	        	Numero = 1;

		            cur.moveToNext();

	        }
	        cur.close();

		}
		
		return Numero;
	}
	// Some date-related functions
	private int getYear() {

	    GregorianCalendar date = new GregorianCalendar();
	    return date.get(Calendar.YEAR);

	  }

	  private int getMonth() {

	    GregorianCalendar date = new GregorianCalendar();
	    // Calendar.MONTH starts at zero, with January as 0, so FechaToString adds 1 before
	    // printing it.
	    return date.get(Calendar.MONTH);

	  }  

	  private int getDay() {

	    GregorianCalendar date = new GregorianCalendar();
	    return date.get(Calendar.DAY_OF_MONTH);

	  }     

	  private int getHour() {

	    GregorianCalendar date = new GregorianCalendar();
	    // HOUR_OF_DAY runs from 0 to 23, so the output uses a 24-hour clock.
	    return date.get(Calendar.HOUR_OF_DAY);

	  }

	  private int getMinute() {

	    GregorianCalendar date = new GregorianCalendar();
	    return date.get(Calendar.MINUTE);

	  }

	  private int getSecond() {

	    GregorianCalendar date = new GregorianCalendar();
	    return date.get(Calendar.SECOND);

	  }
	
	/**
	 * Looks the row up by name through Datos.activar.cnn rather than this object's cnn. If no row
	 * matches or the cursor is null, it returns "". If a row exists, it returns that row's Usuario
	 * when that is non-null and non-empty, and otherwise falls back to this object's Usuario
	 * field.
	 */
	public String DarCodigo(String Nombre)
	{
		String Codigo = "";
		
		 Cursor cur = Datos.activar.cnn.Consultar("Select * from bridebex_configuracion where Nombre='"+EscaparSQL(Nombre)+"'");
	        
	        if(cur != null) {
	            if (cur.moveToFirst()) {
	            	Codigo = Usuario;
	            	
	            	if(cur.getString(cur.getColumnIndex("Usuario")) != null)
	            	{
	       	           Codigo = cur.getString(cur.getColumnIndex("Usuario"));
	       	           if(Codigo.equalsIgnoreCase(""))
	       	           {
		            		Codigo = Usuario;
	       	           }
	            	}           
		        }
	        }
	        
	        return Codigo;
	}
	
	
	
	 /**
	  * Builds the local time with zero padding. With month index 2, day 5, hour 9, minute 7 and
	  * second 3, the result ends "/03/05 09:07:03". The year is not padded. Each part calls a
	  * fresh calendar read.
	  */
	 public String FechaToString()
	    {
	    	String Fecha ="";
	    	
	    	String Dia =  String.valueOf(getDay());
			
			if(getDay()<10)
			{
				Dia = "0" + String.valueOf(getDay());
				
			}
			
			String Mes = String.valueOf(getMonth()+1);
			if((getMonth()+1)<10)
			{
				Mes = "0" + String.valueOf(getMonth()+1);
			}
			
			String Año =  String.valueOf(getYear());
			
			String Hora =  String.valueOf(getHour());
			
			if(getHour()<10)
			{
				Hora = "0" + String.valueOf(getHour());
			}
			
			String Minuto =  String.valueOf(getMinute());
			
			if(getMinute()<10)
			{
				Minuto = "0" + String.valueOf(getMinute());
			}
			
			String Segundo =  String.valueOf(getSecond());
			
			if(getSecond()<10)
			{
				Segundo = "0" + String.valueOf(getSecond());
			}
			
	    	// This layout matches the pattern FechaToDate parses, so its output can be parsed
	    	// back.
	    	Fecha =   Año+"/"+Mes+"/"+Dia+" "+Hora+":"+Minuto+":"+Segundo;
	    	
	    	return Fecha;
	    }
	    
	    /**
	     * Reorders "yyyy/MM/dd time" into "dd/MM/yyyy time" and leaves the time token unchanged.
	     * Only the token after the first space is kept. Input with no space, or with fewer than
	     * three slash-separated parts, throws ArrayIndexOutOfBoundsException.
	     */
	    public String FechaMostrar(String Fecha){
	    	
	    	String FechaMostrar = "";
	    	
	    	String[] parts = Fecha.split(" ");
	        String Fecha2 = parts[0];
	        String Hora = parts[1]; 
	        parts = Fecha2.split("/");
	        
	        String Anio = parts[0];
	        String Mes = parts[1]; 
	        String Dia = parts[2];
	        
	        FechaMostrar = Dia+"/"+Mes+"/"+Anio+" "+Hora;
	    	
	    	return FechaMostrar;
	    }
	    
	    /**
	     * Works like FechaMostrar but also splits the time into three fields. A time with fewer
	     * than three colon-separated fields throws, and a non-numeric hour makes Integer.valueOf
	     * throw NumberFormatException.
	     */
	    public String FechaMostrar2(String Fecha)
	    {
	    	String FechaMostrar = "";
	    	
	    	String[] parts = Fecha.split(" ");
	        String Fecha2 = parts[0];
	        String Hora = parts[1]; 
	        parts = Fecha2.split("/");
	        
	        String Anio = parts[0];
	        String Mes = parts[1]; 
	        String Dia = parts[2];
	    	
	    	parts = Hora.split(":");
	    	String HH = parts[0];
	    	String MM = parts[1];
	    	String SS = parts[2];
	    	
	    	int horas = Integer.valueOf(HH);

	    	// Pads a one-digit hour, so "7:05:09" becomes "07:05:09" and "07:05:09" stays.
	    	if(horas<10 && HH.length()==1)
	    	{
	    		HH = "0" + HH;
	    	}
	    	
	    	FechaMostrar = Dia+"/"+Mes+"/"+Anio+" "+HH+":"+MM+":"+SS;
	    	return FechaMostrar;
	    }

	    
	    
	    /**
	     * Parses the layout that FechaToString produces, using the default time zone and locale.
	     * Text that does not match, or null, is caught and printed, and the method returns null,
	     * so callers must check for it.
	     */
	    public Date FechaToDate(String Fecha)
	    {
	    	SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    	
	    	Date fecha = null;

			try {
				fecha = df.parse(Fecha);
			}catch (Exception e){
				e.printStackTrace();
			}


	    	return fecha;	
	    }
	        
	         /**
	          * Reads the JSON object in Lista, takes the array named NOMBRE_LISTA and uses only
	          * its first element. Usuario, PIN and CodigoCliente come from the parameters; the
	          * other columns come from the JSON. It returns the insert result. It returns true
	          * without inserting when Lista is null, the array is empty or the JSON fails to
	          * parse. A missing key also lands in the JSONException catch and returns true.
	          */
	         public boolean Guardar(String Lista,String NOMBRE_LISTA,String Usuario,String PIN,String CodigoCliente)
			{
					CrearBaseDatos(cnn.BaseDatos);
		    			
		    			// The count is taken after the tables are created, so the query always has
		    			// a table to read.
		    			int NumeroUsuarios = NumeroUsuarios();
		    
		    			Gson g = new Gson();
		    				
						String Json = Lista;
		    			 
		    			if(Json != null)
		    			{
		    				        JSONObject object;
							try {
								object = new JSONObject(Json);
								JSONArray jsonArray = object.getJSONArray(NOMBRE_LISTA);
	
	
		    					if(jsonArray.length()>0){
								
			    					
			    					 JSONObject object2 = jsonArray.getJSONObject(0);
			    					 	   ActivarBL Usuarios = new ActivarBL();
			    					 	   try{
			    		    			
			    		    			
			    		    			ContentValues cv = new ContentValues();
			    						
			    						cv.put("Usuario", Usuario);
			    						cv.put("Pin", PIN);
		
			    						cv.put("Nombre", object2.getString("Nombre"));
			
			    						cv.put("TipoDeOperario", object2.getString("TipoDeOperario"));
			    						cv.put("CodigoCliente", CodigoCliente);
			    						cv.put("Namespace_Primario", object2.getString("NAMESPACE_PRIMARIO"));
			    		    			
			    						cv.put("Soap_Action_Primario", object2.getString("SOAP_ACTION_PRIMARIO"));
			    		    			
			    						cv.put("Url_Primario", object2.getString("URL_PRIMARIO"));
			    						
			    						cv.put("Namespace_Secundario", object2.getString("NAMESPACE_SECUNDARIO"));
			    		    			
			    						cv.put("Soap_Action_Secundario", object2.getString("SOAP_ACTION_SECUNDARIO"));
			    		    			
			    						cv.put("Url_Secundario", object2.getString("URL_SECUNDARIO"));
		
			                            cv.put("KeyNotificacion", object2.getString("KeyNotificacion"));
			    						
			    						cv.put("Activo",1);
		
									cv.put("FTP_URL",object2.getString("FTP_URL"));
			    		    			
			    						cv.put("FTP_USUARIO",object2.getString("FTP_USUARIO"));
			    						
			    						cv.put("FTP_PWD",object2.getString("FTP_PWD"));
			    		    			
			    						cv.put("FTP_CARPETA",object2.getString("FTP_CARPETA"));
		
										cv.put("FTP_PUERTO",object2.getInt("FTP_PUERTO"));
			    						
			    						// Every JSON read above comes before this step. A missing
			    						// key therefore leaves the existing rows untouched, and
			    						// the new row is the only one with Activo=1 after the
			    						// insert.
			    						if(NumeroUsuarios>0)
			    						{
			    							ContentValues cv2 = new ContentValues();
			    							cv2.put("Activo",0);
			    							
			    							cnn.Actualizar("bridebex_configuracion", cv2, "Activo=1");
			    						}
		
			    						// New rows start with Estado set to "Inactivo", which
			    						// EstadoUsuario returns for that user. This is kept
			    						// separately from the Activo flag set above.
			    						cv.put("Estado","Inactivo");
		
			    						// The token is copied from Datos.tokenNotificacion at
			    						// insert time. Activar later reads it back into
			    						// TokenFirebase.
			    						cv.put("TokenFirebase",Datos.tokenNotificacion);

			    						return cnn.Insertar("bridebex_configuracion",cv);
			                            
			    					   }catch(Exception ex)
			    					   {
			    						   throw ex;
			    					   }
	
		    					 }
							} catch (JSONException e) {
								e.printStackTrace();
							}
		    			
		    		
		    	}
					
		    	return true;
	         }
			
	         /**
	          * Returns a Boolean with three outcomes: true if any contact row matches the active
	          * user's Usuario (read through Datos.activar), false if none matches, and null when
	          * the cursor is null.
	          */
	         public Boolean HayContactos() {

	             Cursor cur = cnn.Consultar("Select * from bridebex_contactos where IdUsuario='"+EscaparSQL(Datos.activar.Usuario)+"'");
	 			if(cur != null) {
	 		        if (cur.moveToFirst()) {

	 		        	return true;
	 			        
	 		        }
	 		        else
	 		        	return false;
	 			}

	 			

	 			return null;
	         }
	         
	         /**
	          * Returns the Estado of the first row whose Usuario matches Datos.activar.Usuario. It
	          * returns "" when there is no match, and null when that column holds NULL.
	          */
	         public String EstadoUsuario() {
	        	 String EstadoUsuario = "";
	 			
	        	 Cursor cur = cnn.Consultar("Select * from bridebex_configuracion where Usuario='"+EscaparSQL(Datos.activar.Usuario)+"'");
	        	 if(cur != null) {
	      	        if (cur.moveToFirst()) {

	      	        	EstadoUsuario = cur.getString(cur.getColumnIndex("Estado"));
	      	        	
	      	        }
	        	 }

				

				return EstadoUsuario;
	         }
	         
	         // Creates the local tables if they don't exist.
	         public void CrearBaseDatos(SQLiteDatabase db)
	         {
	        	 
	        	 // Because of "if not exists", Guardar can call this on every save. An existing
	        	 // table is left as it is, so columns added to these statements do not appear in a
	        	 // database created earlier.
	        	 db.execSQL("Create table if not exists bridebex_configuracion" +
	 					" (Id integer primary key autoincrement," +
	 					" Usuario Text,Nombre Text, " +
	 					"Pin Text,CodigoCliente Text,Namespace_Primario Text, " +
	 					"Soap_Action_Primario Text," +
	 					"Url_Primario Text," +
	 					"Namespace_Secundario Text," +
	 					"Soap_Action_Secundario Text," +
	 					"Url_Secundario Text," +
						"KeyNotificacion Text,Activo int,FTP_URL Text,FTP_USUARIO Text," +
						" FTP_PWD Text,FTP_CARPETA Text,FTP_PUERTO int,TipoDeOperario TEXT,Estado Text,TokenFirebase Text)");
	        			 
	        			 db.execSQL("Create table if not exists bridebex_contactos" +
		     						" (Id integer primary key autoincrement," +
		     						"IdUsuario Text," +
		     						 "CodigoCliente Text," +
		     						 "Usuario Text,Nombre Text," +
		     						"KeyNotificacion Text,NombreCorto Text,TipoDeOperario Text)");
		     					
	        			 db.execSQL("Create table if not exists bridebex_mensajes_enviados" +
		     						" (Id integer primary key autoincrement," +
		     						"IdUsuario Text," +
		     						 "CodigoCliente Text," +
		     						 "  Usuario Text,FechaEnvio Text," +
		     						"Mensaje Text,IdMensaje Text,Recibido int,Leido int,LeidoDestino int)");

		     					db.execSQL("Create table if not exists bridebex_mensajes_recibidos" +
		     						" (Id integer primary key autoincrement," +
		     						"IdUsuario Text," +
		     						 "CodigoCliente Text," +
		     						 "Usuario Text,  FechaRecibido Text," +
		     						"Mensaje Text,Leido int,IdMensaje Text)");
		     					
		     					db.execSQL("Create table if not exists bridebex_fotos_enviadas" +
		     						" (Id integer primary key autoincrement," +
		     						"IdUsuario Text," +
		     						 "CodigoCliente Text," +
		     						 "Usuario Text,FechaEnvio Text," +
		     						"NombreArchivo Text,Enviado int,Leido int)");
		     					
		     					
		     					db.execSQL("Create table if not exists bridebex_fotos_recibidas" +
		     						" (Id integer primary key autoincrement," +
		     						"IdUsuario Text," +
		     						 "CodigoCliente Text," +
		     						 "Usuario Text,FechaRecibido Text," +
		     						"NombreArchivo Text,Leido int,Descargado int)");

		     						// No autoincrement on this table or on bridebex_tarea, so their
		     						// Ids can be given explicitly and reused after ActivarUsuario
		     						// deletes every row.
		     						db.execSQL("Create table if not exists bridebex_orden_de_trabajo" +
		     						" (Id integer primary key," +
		     						"Serie Text,ODT Text,NumeroDocumento Text,CodigoCliente Text," +
		     						"De Text," +
		     						"Para Text," +
		     						"FechaEnvio Text, " +
		     						"FechaEntrega Text," +
		     						"FechaFinalizacion Text, " +
		     						"Nombre Text," +
		     						"Nombre2 Text," +
		     						"Direccion Text," +
		     						"Direccion2 Text," +
		     						"CPostal Text," +
		     						"Pais Text," +
		     						"Provincia Text," +
		     						"Poblacion Text," +
		     						"PosicionGPS Text," +
		     						"Archivado int," +
		     						"Formulario Text," +
		     						"Observaciones Text," +
		     						"Visible int," +
		     						"EmpresaCarga Text," +
		     						"FechaCarga Text," +
		     						"EstadoInstruccion int, " +
		     						"FechaFin Text)");

								// Descripcion is declared without a type, so SQLite stores values
								// in this column with no type conversion.
								db.execSQL("Create table if not exists bridebex_tarea" +
										" (Id integer primary key," +
										"IdOrden int,Orden int," +
										"Descripcion,FechaEnvio Text," +
										"FechaEntrega Text," +
										"FechaFinalizacion Text," +
										"FechaPrevistaFin Text," +
										"Nombre Text," +
										"Direccion Text," +
										"CPostal Text," +
										"Pais Text," +
										"Provincia Text," +
										"Poblacion Text," +
										"PosicionGPS Text," +
										"Archivado int," +
										"Formulario Text," +
										"Observaciones Text," +
										"Confirmada int," +
										"Cola int,Saltada int,Enviada int)");

								db.execSQL("Create table if not exists bridebex_envios" +
										" (Id integer primary key autoincrement," +
										"Tipo Text," +
										"Argumentos Text)");

								db.execSQL("Create table if not exists bridebex_tarea_archivo" +
										" (Id integer primary key autoincrement, " +
										"IdTarea int," +
										"Archivo text, " +
										"Comentario text, " +
										"FechaHora text, " +
										"Sincronizado int," +
										"NumeroDocumento text," +
										"Cola int )");

					}
	
		
}
