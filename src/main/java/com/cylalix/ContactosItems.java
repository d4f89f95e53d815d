package com.cylalix;

/**
 * One row of bridebex_contactos. NombreAMostrar is the name the contact list shows and sorts by.
 */
public class ContactosItems {
    public String Usuario;
    public String Nombre;
    public String NombreCorto;
    public String TipoDeOperario;
    public String KeyNotifiacion;
    public String NombreAMostrar;
}
