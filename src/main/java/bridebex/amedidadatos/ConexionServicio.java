package bridebex.amedidadatos;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ConexionServicio
{
    //GENERAL
    public static String NAMESPACE,
        Url,
        Soap_Action,
        Funcion;

    public static ConectarAsicrona conect;
    public static Activity activity;
    public static ArrayList<DatosItems> Argumentos, Resultado;

    public static String resultado;

    //ENCRIPTACION
    public static Encriptacion crypt;

    //FTP - ENVIAR ARCHIVOS
    public static String FTP_URL, FTP_USUARIO, FTP_CARPETA, FTP_PWD,
            Modo, NombreArchivo, Ruta;
    public static int FTP_PUERTO;
    public static ArchivosEnviar enviar;

    public static String [] Columnas;

    public static synchronized String ConexionServicio1(String namespace, String url, String soapaction, String function,
                                          ArrayList<DatosItems> arguments, String asincrona)
    {
        try
        {
            //Especificamos los datos para la conexion
            NAMESPACE = namespace;
            Url = url;
            Soap_Action = soapaction;
            Funcion = function;
            Argumentos = arguments;

            if(asincrona.equalsIgnoreCase("Si"))
            {
                ConexionServicio conexion = new ConexionServicio();
                conexion.conexion();

                conect.execute();

                resultado = conect.get(); //Para que funcione el modo síncrono
            }
            else
            {
                resultado = ConectarDirecto();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            resultado = "error";
        }

        return resultado;
    }

    public static synchronized String ConexionServicioFTP(String url, String usuario, String pwd, String carpeta,
                                             int puerto, String modo, String nombre, String ruta)
    {
        try
        {
            //Especificamos los datos para el FTP
            FTP_URL = url;
            FTP_USUARIO = usuario;
            FTP_PWD = pwd;
            FTP_CARPETA = carpeta;
            FTP_PUERTO = puerto;
            Modo = modo;
            NombreArchivo = nombre;
            Ruta = ruta;

            ConexionServicio conexion = new ConexionServicio();
            conexion.conexionFTP();

            enviar.execute();
            resultado = enviar.get(); //Para que funcione el modo síncrono
        }
        catch (Exception e)
        {
            e.printStackTrace();

            resultado = "error";
        }
        return resultado;
    }
    //####################################################################################################

    public void conexion()
    {
        conect = new ConectarAsicrona();
    }

    private class ConectarAsicrona extends AsyncTask<String, Float, String>
    {
        @Override
        protected void onPreExecute()
        {
            //METODO QUE SE EJECUTA ANTES DE INCIAR EL HILO HACE FALTA RELLENARLO
            //NO RECIBIR A PARAMETROS POR QUE ESTE METODO SE ENCARGA DE HACER EL PROCESO PREVIO
            //ANTES DE QUE SE EJECUTE EL HILO
        }

        @Override
        protected String doInBackground(String... params)
        {
            SoapObject request = new SoapObject(NAMESPACE, Funcion);

            String [] valores;

            for(DatosItems lst : Argumentos)
            {
                valores = lst.Valor.split(":", 2);

                request.addProperty(valores[0], valores[1]);
            }

            String resultado = "";

            /**envelope.dotNet = true; Le indicamos que el servicio es .NET para que el XML
             *                           se serialice e interprete como lo espera .NET.
             */

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            /*Transporte HTTP hacia la URL del servicio*/
            HttpTransportSE httpTransport = new HttpTransportSE(Url);


            try
            {
                httpTransport.call(Soap_Action + Funcion, envelope);
                SoapPrimitive result = (SoapPrimitive) envelope.getResponse();

                //Obtenemos el resultado
                resultado = result.toString();

                if(resultado.equals("1"))
                {
                    Log.d(NAMESPACE, "Registrado en mi servidor.");
                }
            }
            catch (Exception exx)
            {
                Log.d(NAMESPACE, "Error registro en mi servidor: " + exx.getCause() + " || " + exx.getMessage());
            }

            return resultado;
        }

        @Override
        protected void onProgressUpdate(Float... values)
        {
            //Calcula el porcentaje de progreso (no se usa)
            float valor = values[0];
            Math.round(valor *= 100);
        }

        @Override
        protected void onPostExecute(String result) //Cuando el hilo finaliza este método es ejecutado y es aquí donde podemos realizar mas procesos despues de que este hilo finalice
        {
            if("[]".equals(result))//No he recibido los datos
                Log.e("Conectar", "No se han recibido datos desde JSON");
            else
            {
                try
                {
                    if(!result.equalsIgnoreCase("NO"))
                    {
                        //cargamos el JSON obtenido
                        Gson gson = new Gson();

                        JSONObject jsonObj;

                        if (result != null)
                        {
                            //Convertimos el JSON en Objeto de Android
                            try
                            {
                                jsonObj = new JSONObject(result);

                                jsonObj.getJSONArray(Funcion);

                                resultado = result;
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            Log.e("ServiceHandler", "Esta habiendo problemas para cargar el JSON");
                        }
                    }
                    else
                    {
                        Log.e("Conectar", "No hay datos disponibles");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String ConectarDirecto()
    {
        try
        {
            crypt = new Encriptacion();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        SoapObject request = new SoapObject(NAMESPACE, Funcion);

        int itemCount = 1;
        for(DatosItems lst : Argumentos)
        {
            String prefijo = "arg" + String.valueOf(itemCount) + ":";
            String [] valores = lst.Valor.split(prefijo, -1);
            String nombre = "arg" + String.valueOf(itemCount);
            String value = valores[1];

            try
            {
                //Encriptamos el dato
                value = crypt.encrypt(value);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            request.addProperty(nombre, value);
            itemCount++;
        }

        String resultado = "";

        /**envelope.dotNet = true; Le indicamos que el servicio es .NET para que el XML
         *                           se serialice e interprete como lo espera .NET.
         */

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        /*Transporte HTTP hacia la URL del servicio*/
        HttpTransportSE httpTransport = new HttpTransportSE(Url);

        try
        {
            httpTransport.call(Soap_Action + Funcion, envelope);
            SoapPrimitive result = (SoapPrimitive) envelope.getResponse();

            //Desencriptamos el resultado
            resultado = result.toString();

            resultado = crypt.decrypt(resultado);

            if(resultado.equals("1"))
            {
                Log.d(NAMESPACE, "Registrado en mi servidor.");
            }
        }
        catch (Exception exx)
        {
            Log.d(NAMESPACE, "Error registro en mi servidor: " + exx.getCause() + " || " + exx.getMessage());

            resultado = "error";
        }

        return resultado;
    }

    //###############################################################################################################################################
    //################				ENVIOS FTP ARCHIVOS AL SERVIDOR					############################################################
    //###############################################################################################################################################
    //Creamos la tarea de envío
    public void conexionFTP()
    {
        enviar = new ArchivosEnviar();
    }

    //########Programamos la tarea que enviará los archivos
    private class ArchivosEnviar extends AsyncTask<String, Float, String>
    {
        @Override
        protected void onPreExecute()
        {
            //METODO QUE SE EJECUTA ANTES DE INCIAR EL HILO HACE FALTA RELLENARLO
            //NO RECIBIR A PARAMETROS POR QUE ESTE METODO SE ENCARGA DE HACER EL PROCESO PREVIO
            //ANTES DE QUE SE EJECUTE EL HILO
        }

        @Override
        protected String doInBackground(String... params)
        {
            FTPClient f = null;
            BufferedInputStream in = null;

            try
            {
                resultado = "OK";

                //Añadimos como resultado un OK mientras que no ocurra nada al transmitir los datos al servidor
                f = new FTPClient();

                String MyRuta = NombreArchivo.replace(Ruta, "");

                //conectar al servidor FTP
                f.connect(FTP_URL, FTP_PUERTO);
                //loguearse al FTP con el usuario y password recibidos
                if(!f.login(FTP_USUARIO, FTP_PWD))
                    throw new IOException(f.getReplyString());
                //crea un punto de subida en la carpeta del FTP
                if(!f.changeWorkingDirectory(FTP_CARPETA))
                    throw new IOException(f.getReplyString());
                //transferencia en modo binario
                if(!f.setFileType(FTPClient.BINARY_FILE_TYPE))
                    throw new IOException(f.getReplyString());

                //DATA SEND TYPE
                in = new BufferedInputStream(new FileInputStream(NombreArchivo));
                f.enterLocalPassiveMode();

                //subimos el archivo al servidor
                if(!f.storeFile(MyRuta, in))
                    throw new IOException(f.getReplyString());
                //cerramos el input
                in.close();
                //desconectarnos del FTP para que no quede siempre abierto
                f.logout();
                f.disconnect();
            }
            catch (Exception exx)
            {
                //Si se presenta un error hay que confirmarlo con un ERROR
                resultado = "error";
            }
            finally
            {
                //cerramos el archivo y la conexion aunque la subida haya fallado
                try
                {
                    if(in != null)
                        in.close();
                    if(f != null && f.isConnected())
                        f.disconnect();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            return resultado;
        }
    }

}
