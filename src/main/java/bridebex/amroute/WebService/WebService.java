/*
 * Sends one request to the SOAP operation "Terminal" and returns the decoded reply. Ejecutar packs
 * the arguments with the user token and app version into an ItemLlamada. It serialises that to
 * JSON, encrypts it and sends it as "arg", then decrypts the string response with the same
 * Encriptacion and parses it into an ItemRespuesta.
 */
package bridebex.amroute.WebService;

import bridebex.amroute.Modelo.Datos;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService   {

    public ItemRespuesta Ejecutar(String Clase, String Metodo, String Parametros) {

        ItemRespuesta IR = new ItemRespuesta();

        try {
            Encriptacion encriptacion = new Encriptacion();

            SoapObject request = new SoapObject(Datos.activar.NAMESPACE, "Terminal");

            ItemLlamada IL =new ItemLlamada();
            IL.TOKEN =Datos.activar.Usuario;
            IL.Clase =Clase;
            IL.Metodo =Metodo;
            IL.Parametros =Parametros;
            IL.VersionAPP=Datos.activar.getVersionName();


            request.addProperty("arg", encriptacion.encrypt(IL.SerializarJSON()));

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(Datos.activar.URL);
            transport.call(Datos.activar.SOAP_ACTION + "Terminal", envelope);
            // A reply that is not a SoapPrimitive throws ClassCastException, which the catch below
            // handles like any other exception.
            SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();


            // Malformed JSON makes DeseralizarJSON return false without throwing, so IR keeps
            // Resultado 0 and empty strings.
            IR.DeseralizarJSON(encriptacion.decrypt(resultsRequestSOAP.toString()));

            if (IR.Resultado!=1) {
                Log.d(Datos.activar.NAMESPACE, "Registrado en mi servidor.");
            }

        } catch (Exception ex) {
            Log.d(Datos.activar.NAMESPACE, "Error registro en mi servidor: " + ex.getCause()+" || "+ex.getMessage());
            // Any exception while building, sending or decoding yields Resultado 0,
            // ErrorNoDefinido's ordinal, with the exception message as Mensaje.
            IR.Resultado =0;
            IR.Mensaje =ex.getMessage();
        } catch (Throwable t) {
            // any other failure is swallowed and the current response is returned
        }

        return IR;
    }


}
