package com.cylalix;

/**
 * One message or photo of a conversation, or the last one of each conversation in the list.
 * Tipo is "Enviado"/"Recibido" in the list of conversations and "enviado"/"recibido" inside a
 * conversation. Photos carry NombreArchivo instead of Mensaje.
 */
public class ConversacionItem {
    public String Tipo;
    public String Usuario;
    public String Nombre;
    public String Fecha;
    public String Mensaje;
    public String NombreArchivo;
    public int Leido;
    public int Recibido;
    public int LeidoDestino;
    public int Check;
    public int NoLeidos;
    public int IdFoto;
    public int Descargado;
}
