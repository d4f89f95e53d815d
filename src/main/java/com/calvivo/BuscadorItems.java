/*
 * Serializable row data: shown text, returned value, icon resource id, search text and extra info.
 */
package com.calvivo;

import java.io.Serializable;

public class BuscadorItems implements Serializable{
    public String Descripcion;
    public String Valor;
    public int Icono;
    public String DatosMostrados;
    public String Info;
}
