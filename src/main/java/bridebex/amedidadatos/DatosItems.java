/*
 * Plain data record with two roles: one argument, whose Valor text is a name and value joined by a
 * colon, or the description of a service call with its namespace, URL, function, arguments and
 * columns.
 */
package bridebex.amedidadatos;

import java.io.Serializable;
import java.util.ArrayList;

public class DatosItems implements Serializable
{
    public String Valor;
    public int Icono;
    public String Descripcion;
    public String Info;
    public String DatosMostrados;
    public String Namespace;
    public String Url;
    public String Soap_Action;
    public String FuncionServicio;
    public ArrayList<DatosItems> args;
    public String [] Columnas;

    /**
     * Builds and returns a new object; the receiver is left unchanged and Soap_Action stays null.
     */
    public DatosItems DatosServicio(String namespace, String url, String funcion, ArrayList<DatosItems>argumentos, String [] columnas)
    {
      DatosItems misDatos = new DatosItems();
        misDatos.Namespace = namespace;
        misDatos.Url = url;
        misDatos.FuncionServicio = funcion;
        misDatos.args = argumentos;
        misDatos.Columnas = columnas;

        return misDatos;
    }

}
