/*
 * Serializable set of service parameters: namespace, URL, function name, column names and an
 * argument list. DatosServicio builds and returns a new Items from its arguments and leaves the
 * instance it is called on unchanged.
 */
package com.calvivo;

import java.io.Serializable;
import java.util.ArrayList;

public class Items implements Serializable{
    public String Namespace;
    public String Url;
    public String FuncionServicio;
    public String[] Columnas;
    public ArrayList<BuscadorItems> args;
    public Items DatosServicio(String Namespace, String Url, String FuncionServicio,
                               ArrayList<BuscadorItems> args, String[] Columnas) {
        Items ListaDatos = new Items();

        ListaDatos.Namespace = Namespace; ListaDatos.Url = Url;
        ListaDatos.FuncionServicio = FuncionServicio;
        ListaDatos.args = args;
        ListaDatos.Columnas = Columnas;
        return ListaDatos;
    }
}
