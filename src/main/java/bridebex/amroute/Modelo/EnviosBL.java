/*
 * Keeps a local queue of outgoing service calls and sends it in the background. Guardar stores a
 * row in bridebex_envios, and EnviosDar reads every row back and turns its stored string into a
 * list of value items. Enviar snapshots the queue, then on a new thread dispatches each row by
 * Tipo to a SOAP operation or an FTP upload through ConexionServicio. A row is deleted only after
 * a reply other than "error", so failed rows wait for a later Enviar. Geolocalizacion rows first
 * turn cell data into a position and an address through sendGet.
 */
package bridebex.amroute.Modelo;

import bridebex.amedidadatos.ConexionServicio;
import bridebex.amedidadatos.DatosItems;
import bridebex.amroute.MenuActivity;
import bridebex.amroute.TrabajosFragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Queue of pending service calls kept in the bridebex_envios table. Each row has a Tipo naming the
 * call and an Argumentos string of brace-wrapped values. Instances serve both as row objects (Id,
 * Tipo, Argumentos, argus) and as the sender (envios, env).
 */
public class EnviosBL {

    public int Id;
    public String Tipo;
    public String Argumentos;
    /**
     * argus holds one row's values as parsed by EnviosDar. env is the filtered argument list for
     * the current call; the worker thread replaces it for each row, so it only holds the last row
     * handled.
     */
    public ArrayList<DatosItems> argus,env;
    /**
     * Snapshot taken at the start of Enviar. Rows saved after that point are not sent until the
     * next call.
     */
    public ArrayList<EnviosBL> envios;

    public EnviosBL() {

    }

    /**
     * Wraps each value in braces and joins them, so values "a" and "b" give "{a}{b}" and an empty
     * list gives "". A value that itself contains a brace would be split apart when EnviosDar
     * reads it back. Returns whatever Insertar reports for the new row.
     */
    public boolean Guardar(String Tipo,ArrayList<DatosItems> arg) {
        String Arg="";
        for(DatosItems d:arg)
        {
            if(Arg.equalsIgnoreCase(""))
                Arg="{"+d.Valor+"}";
            else
                Arg=Arg+"{"+d.Valor+"}";
        }

        ContentValues registro = new ContentValues();
        registro.put("Tipo", Tipo);
        registro.put("Argumentos", Arg);
        return Datos.activar.cnn.Insertar("bridebex_envios", registro);
    }

    /**
     * Builds one EnviosBL per stored row, with Id, Tipo, raw Argumentos and the parsed argus list.
     * Returns an empty list when the cursor is null or the table has no rows.
     */
    public ArrayList<EnviosBL> EnviosDar()
    {
        ArrayList<EnviosBL> lis = new ArrayList<EnviosBL>();
        Cursor c=Datos.activar.cnn.Consultar("Select * from bridebex_envios");
        if (c != null)
        {
            if (c.moveToFirst()) {
                do {
                    EnviosBL t=new EnviosBL();
                    t.argus=new ArrayList<DatosItems>();
                    t.Id = c.getInt(c.getColumnIndex("Id"));
                    t.Tipo = c.getString(c.getColumnIndex("Tipo"));
                    t.Argumentos = c.getString(c.getColumnIndex("Argumentos"));
                    // Splitting "{a}{b}" on either brace gives "", "a", "", "b", because split
                    // drops only the trailing empty string. Real values therefore sit at odd
                    // positions 1, 3, 5 and so on, and the senders below depend on that layout. An
                    // empty Argumentos gives a single empty item.
                    String[] strs=t.Argumentos.split("[{}]");
                    for(String s:strs)
                    {
                        DatosItems dt=new DatosItems();
                        dt.Valor=s;
                        t.argus.add(dt);
                    }
                    lis.add(t);
                } while (c.moveToNext());
            }
            c.close();
        }
        return lis;
    }

    /**
     * Empties the whole queue in one statement. Any exception is reported as false instead of
     * being thrown.
     */
    public boolean BorrarCola() {
        try {
            Datos.activar.cnn.BaseDatos.execSQL("DELETE FROM bridebex_envios");
            return true;
        }
        catch(Exception e){
            return false;
        }
    }

    /**
     * Returns false at once, before any row is sent. Callers can only see the outcome through the
     * rows that remain in the table.
     */
    public boolean Enviar()
    {
        envios=EnviosDar();
        Runnable rn =new Runnable() {
            @Override
            public void run() {

                // The loop variable env hides the env field, so the field is reached as
                // EnviosBL.this.env throughout.
                for (final EnviosBL env : envios) {

                    switch (env.Tipo) {
                        case "Mensaje":
                            // Dropping the empty items removes the gaps left by the brace split,
                            // so only the stored values are passed to the service.
                            EnviosBL.this.env=new ArrayList<DatosItems>();
                            for(DatosItems it:env.argus)
                            {
                                if(!it.Valor.equalsIgnoreCase("")) {
                                    EnviosBL.this.env.add(it);
                                }
                            }
                            // Only InterruptedException is caught here. Any other exception leaves
                            // run, and the remaining rows stay queued for a later Enviar.
                            try {
                                ConexionServicio conser=new ConexionServicio();
                                String ret=conser.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "EnviaMensaje", EnviosBL.this.env,"No");
                                Thread.sleep(200);
                                // A reply equal to "error" in any case keeps the row for a retry.
                                // Every other reply removes it by Id.
                                if(!ret.equalsIgnoreCase("error"))
                                    Datos.activar.cnn.Eliminar("bridebex_envios","Id="+env.Id);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            break;
                        case "Trabajo":
                            EnviosBL.this.env=new ArrayList<DatosItems>();
                            for(DatosItems it:env.argus)
                            {
                                if(!it.Valor.equalsIgnoreCase("")) {
                                    EnviosBL.this.env.add(it);
                                }
                            }
                            try {
                                ConexionServicio conser=new ConexionServicio();
                                String ret=conser.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "TrabajoRecoger", EnviosBL.this.env,"No");
                                Thread.sleep(200);
                                if(!ret.equalsIgnoreCase("error"))
                                    Datos.activar.cnn.Eliminar("bridebex_envios","Id="+env.Id);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            break;
                        case "Tarea":
                            EnviosBL.this.env=new ArrayList<DatosItems>();
                            for(DatosItems it:env.argus)
                            {
                                if(!it.Valor.equalsIgnoreCase("")) {
                                    EnviosBL.this.env.add(it);
                                }
                            }
                            try {
                                ConexionServicio conser=new ConexionServicio();
                                String ret=conser.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "TareaRecoger", EnviosBL.this.env,"No");
                                Thread.sleep(200);
                                if(!ret.equalsIgnoreCase("error"))
                                    Datos.activar.cnn.Eliminar("bridebex_envios","Id="+env.Id);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            break;
                        // Uploads a file over FTP instead of calling SOAP. The name comes from
                        // argus.get(1), the first stored value, with its "arg1:" prefix removed.
                        // The folder under external storage is AMRoute/MisFotos in AMRoute mode
                        // and GFRoute/MisFotos in every other mode. A row with no stored values
                        // has only one item, so get(1) throws.
                        case "ArchivoTarea":
                            try {
                                ConexionServicio conser = new ConexionServicio();
                                String ret;
                                if(Datos.Modo.equalsIgnoreCase("AMRoute"))
                                    ret = conser.ConexionServicioFTP(Datos.activar.FTP_URL, Datos.activar.FTP_USUARIO, Datos.activar.FTP_PWD, Datos.activar.FTP_CARPETA, Datos.activar.FTP_PUERTO, Datos.Modo,env.argus.get(1).Valor.replace("arg1:",""),Environment.getExternalStorageDirectory().toString()+"/AMRoute/MisFotos/");
                                else
                                    ret = conser.ConexionServicioFTP(Datos.activar.FTP_URL, Datos.activar.FTP_USUARIO, Datos.activar.FTP_PWD, Datos.activar.FTP_CARPETA, Datos.activar.FTP_PUERTO, Datos.Modo,env.argus.get(1).Valor.replace("arg1:",""),Environment.getExternalStorageDirectory().toString()+"/GFRoute/MisFotos/");
                                Thread.sleep(200);
                                if (!ret.equalsIgnoreCase("error"))
                                    Datos.activar.cnn.Eliminar("bridebex_envios", "Id=" + env.Id);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            break;
                        case "RegistroArchivoTarea":
                            EnviosBL.this.env=new ArrayList<DatosItems>();
                            for(DatosItems it:env.argus)
                            {
                                if(!it.Valor.equalsIgnoreCase("")) {
                                    EnviosBL.this.env.add(it);
                                }
                            }
                            try {
                                ConexionServicio conser=new ConexionServicio();
                                String ret=conser.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "ArchivoTareaRecoger", EnviosBL.this.env,"No");
                                Thread.sleep(200);
                                if(!ret.equalsIgnoreCase("error"))
                                    Datos.activar.cnn.Eliminar("bridebex_envios","Id="+env.Id);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            break;
                        // The counter x walks argus including the empty gap items. For
                        // "{p}{q}{c}{d}" the items are "", p, "", q, "", c, "", d, so positions 1,
                        // 3, 5 and 7 are the four stored values.
                        case "Geolocalizacion":
                            EnviosBL.this.env=new ArrayList<DatosItems>();
                            int x=0;
                            String Posicion="";
                            String Direccion="";
                            for(DatosItems it:env.argus)
                            {
                                // The first two stored values are passed on unchanged. Using |
                                // instead of || makes no difference for these boolean tests.
                                if(x == 1 | x == 3)
                                {
                                    EnviosBL.this.env.add(it);
                                }

                                // Cell data "mcc,mnc,cellid,lac" is resolved to a position and an address
                                if (x == 5) {
                                    try {
                                        // The third value must hold four comma-separated parts,
                                        // and sendGet answers "lat@lon;address". Any exception,
                                        // including a failed request or a short value, is caught
                                        // here and leaves Posicion empty.
                                        String[] datosCelda=it.Valor.split(",");
                                        String[] respuesta=sendGet(datosCelda[0],datosCelda[1],datosCelda[2],datosCelda[3]).split(";");
                                        Posicion=respuesta[0];
                                        Direccion=respuesta[1];
                                        // Overwrites the item inside the snapshot row, which is
                                        // only read again by this loop.
                                        it.Valor="arg3:"+Posicion;
                                        EnviosBL.this.env.add(it);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The x == 5 step runs earlier in the same loop, so Direccion
                                // already holds the looked-up address, or "" if the lookup failed.
                                if(x==7)
                                {
                                    try {
                                        it.Valor="arg4:"+Direccion;
                                        EnviosBL.this.env.add(it);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                x++;
                            }

                            // A failed cell lookup leaves no position, so the row stays queued
                            // for the next call.
                            if(Posicion.equalsIgnoreCase(""))
                                break;
                            try {
                                ConexionServicio conser=new ConexionServicio();
                                String ret = conser.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "ActualizaPosicionGPS", EnviosBL.this.env, "No");
                                Thread.sleep(200);
                                // Unlike the other cases, this one checks for a null reply before
                                // comparing. A null reply keeps the row queued.
                                if (ret != null)
                                    if (!ret.equalsIgnoreCase("error"))
                                        Datos.activar.cnn.Eliminar("bridebex_envios", "Id=" + env.Id);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }

                            break;
                        // Sends to the same ActualizaPosicionGPS operation as Geolocalizacion, but
                        // passes the stored values as they are, with no cell lookup.
                        case "PosicionGPS":
                            try {
                                EnviosBL.this.env=new ArrayList<DatosItems>();
                                for(DatosItems it:env.argus)
                                {
                                    if(!it.Valor.equalsIgnoreCase("")) {
                                        EnviosBL.this.env.add(it);
                                    }
                                }
                                ConexionServicio conser=new ConexionServicio();
                                String ret=conser.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "ActualizaPosicionGPS", EnviosBL.this.env,"No");
                                Thread.sleep(200);
                                if(!ret.equalsIgnoreCase("error"))
                                    Datos.activar.cnn.Eliminar("bridebex_envios","Id="+env.Id);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            break;
                        case "TrabajoRecoger":
                            EnviosBL.this.env=new ArrayList<DatosItems>();
                            for(DatosItems it:env.argus)
                            {
                                if(!it.Valor.equalsIgnoreCase("")) {
                                    EnviosBL.this.env.add(it);
                                }
                            }
                            try {
                                ConexionServicio conser=new ConexionServicio();
                                String ret;
                                // The operation depends on mode and operator type. GF Route uses
                                // TrabajoDar for a "T" operator and TrabajoDarComercial for any
                                // other operator, and every other mode uses TrabajoDarBridebex.
                                if(Datos.Modo.equalsIgnoreCase("GF Route")) {
                                    if (Datos.activar.TipoDeOperario.equalsIgnoreCase("T")) {
                                        ret = conser.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "TrabajoDar", EnviosBL.this.env, "No");
                                    } else {
                                        ret = conser.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "TrabajoDarComercial", EnviosBL.this.env, "No");
                                    }
                                } else {
                                    ret = conser.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "TrabajoDarBridebex", EnviosBL.this.env, "No");
                                }
                                // Waits 400 ms here, where the other cases wait 200 ms.
                                Thread.sleep(400);
                                // On a non-error reply, the reply text is stored as jobs through
                                // the trabajos object. GF Route uses GuardarTrabajo and every
                                // other mode uses GuardarTrabajoBridebex, both with the label
                                // "TrabajoDar".
                                if (!ret.equalsIgnoreCase("error")) {
                                    if(Datos.Modo.equalsIgnoreCase("GF Route"))
                                        Datos.activar.trabajos.GuardarTrabajo(ret,"TrabajoDar");
                                    else
                                        Datos.activar.trabajos.GuardarTrabajoBridebex(ret,"TrabajoDar");
                                    // The job list is reloaded only while the current screen is
                                    // named "Trabajos".
                                    if(Datos.Ventana.equalsIgnoreCase("Trabajos"))
                                        TrabajosFragment.CargarTrabajos("");
                                    if(Datos.Modo.equalsIgnoreCase("GF Route")) {
                                        if (Datos.activar.TipoDeOperario.equalsIgnoreCase("T")) {
                                            // A GF Route "T" operator also reports the jobs
                                            // through TrabajoEntregado with the same arguments.
                                            // Its reply is not checked, so the row is deleted
                                            // whatever that second call returns.
                                            ret = conser.ConexionServicio1(Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "TrabajoEntregado", EnviosBL.this.env, "No");
                                        }
                                    }
                                    Datos.activar.cnn.Eliminar("bridebex_envios","Id="+env.Id);
                                }
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            break;
                    }
                }
            }
        };

        // The queue is processed on a separate thread, so Enviar returns without waiting for any
        // network call.
        Thread hilo=new Thread(rn);
        hilo.start();
        return false;
    }

    /**
     * Asks the OpenCelliD cell lookup service for the location of one cell, then reverse-geocodes
     * that location. It returns "lat@lon;address", where the address is "" when none was found.
     * The parameters are concatenated into the query as they are.
     */
    public static String sendGet(String mcc,String mnc,String cellid,String lac) throws Exception {
        ArrayList<String> ail=new ArrayList<String>();
        String ret="";
        int x=0;
        String url = "http://opencellid.org/cell/get?key=YOUR_OPENCELLID_API_KEY&mcc="+mcc+"&mnc="+mnc+"&cellid="+cellid+"&lac="+lac;
        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
        con.setRequestMethod("GET");
        int responseCode = con.getResponseCode();
        // The API key is masked before the URL is printed to the log.
        System.out.println("\nSending 'GET' request to URL : " + url.replaceFirst("key=[^&]*", "key=***"));
        System.out.println("Response Code : " + responseCode);
        String inputLine;
        StringBuffer response = new StringBuffer();
        // The reader is closed by try-with-resources, and the finally block closes the connection
        // even when reading fails.
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()))) {
            // Only the third line of the response holds the <cell .../> element
            while ((inputLine = in.readLine()) != null) {
                if(x==2)
                {
                    response.append(inputLine);
                }
                x=x+1;
            }
        } finally {
            con.disconnect();
        }
        // Removing the tag markers and splitting on spaces turns the element into attribute
        // tokens. The latitude must be the first attribute and the longitude the second. For
        // example, <cell lat="40.1" lon="-3.7" .../> gives Latitud 40.1 and Longitud -3.7. An
        // empty response makes get(1) or parseDouble throw, and the caller catches that.
        String[] cells=response.toString().replace("<cell ","").replace("/>","").split(" ");
        for(String s:cells)
            ail.add(s);
        String Latitud=ail.get(0).replace("lat=","").replace("\"","");
        String Longitud=ail.get(1).replace("lon=","").replace("\"","");
        // Geocoding is skipped when either coordinate is exactly zero. The raw coordinates are
        // still returned, with an empty address.
        if(Double.parseDouble(Latitud)!=0 && Double.parseDouble(Longitud)!=0)
        {
            try {
                // Geocoder needs a Context, taken here from MenuActivity._act, and asks for at
                // most one result. Only the first address line is kept.
                List<Address> addr = new Geocoder(MenuActivity._act, Locale.getDefault()).getFromLocation(Double.parseDouble(Latitud), Double.parseDouble(Longitud), 1);
                if (!addr.isEmpty()) {
                    Address ad = addr.get(0);
                    ret = ad.getAddressLine(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Latitude and longitude are joined with "@" so that Enviar can split the whole reply on
        // ";" into position and address.
        return Latitud+"@"+Longitud+";"+ret;
    }
}
