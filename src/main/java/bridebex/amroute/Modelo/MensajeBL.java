package bridebex.amroute.Modelo;

import bridebex.amedidadatos.ConexionServicio;
import bridebex.amedidadatos.DatosItems;
import bridebex.amroute.WebService.ItemRespuesta;
import bridebex.amroute.WebService.WebService;

import android.content.ContentValues;
import android.database.Cursor;

import com.cylalix.ConversacionItem;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MensajeBL {
    public ArrayList<ConversacionItem> ConversacionesDar(String sBuscar){

        try {
            ArrayList<ConversacionItem> ListaMensajes = new ArrayList<ConversacionItem>();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            DateFormat dateFormat = DateFormat.getInstance();

            ArrayList<ConversacionItem> ListaMensajesEnviados = new ArrayList<ConversacionItem>();
            ArrayList<ConversacionItem> ListaMensajesEnviadosFinal = new ArrayList<ConversacionItem>();
            ArrayList<ConversacionItem> ListaFotosEnviadas = new ArrayList<ConversacionItem>();

            ArrayList<ConversacionItem> ListaMensajesRecibidos = new ArrayList<ConversacionItem>();
            ArrayList<ConversacionItem> ListaMensajesRecibidosFinal = new ArrayList<ConversacionItem>();
            ArrayList<ConversacionItem> ListaFotosRecibidas = new ArrayList<ConversacionItem>();

            //Aqui con group by entrego todos los maximos(por fecha) de cada usuario distinto
            String sSQLEnviados = "Select Usuario,MAX(FechaEnvio) FechaEnvio,Mensaje,Recibido,LeidoDestino from bridebex_mensajes_enviados where IdUsuario='" + EscaparSQL(Datos.activar.Usuario) + "' Group by Usuario Order by MAX(FechaEnvio)";
            Cursor cur = Datos.activar.cnn.Consultar(sSQLEnviados);
            //Recorro los mensajes enviados
            if(cur != null){
                if(cur.moveToFirst()){
                    do{
                        ConversacionItem MensajesItem = new ConversacionItem();
                        MensajesItem.Tipo = "Enviado";
                        MensajesItem.Usuario = cur.getString(cur.getColumnIndex("Usuario"));
                        MensajesItem.Nombre = DarNombre(cur.getString(cur.getColumnIndex("Usuario")));
                        MensajesItem.Fecha = cur.getString(cur.getColumnIndex("FechaEnvio"));
                        MensajesItem.Mensaje = cur.getString(cur.getColumnIndex("Mensaje"));
                        MensajesItem.Leido = 1;
                        MensajesItem.Recibido = cur.getInt(cur.getColumnIndex("Recibido"));
                        MensajesItem.LeidoDestino = cur.getInt(cur.getColumnIndex("LeidoDestino"));

                        if(MensajesItem.Nombre != null) {
                            //Calculo los ticcs
                            MensajesItem.Check = 0;

                            //Como minimo debe de ser recibido para tener uno
                            if (MensajesItem.Recibido == 1) {
                                MensajesItem.Check = 1;
                            }

                            //Como minimo debe de ser leido para tener dos...
                            if (MensajesItem.LeidoDestino == 1) {
                                MensajesItem.Check = 2;
                            }

                            ListaMensajesEnviados.add(MensajesItem);
                        }

                    }while(cur.moveToNext());
                }
                cur.close();
            }
            //Termino de recorrer los mensajes enviados

            //Aqui con group by entrego todos los maximos(por fecha) de cada usuario distinto(Imagenes enviadas)
            String sSQLEnviadas = "Select Usuario,MAX(FechaEnvio) FechaEnvio,NombreArchivo from bridebex_fotos_enviadas where IdUsuario='" + EscaparSQL(Datos.activar.Usuario) + "' Group by Usuario Order by MAX(FechaEnvio)";
            cur = Datos.activar.cnn.Consultar(sSQLEnviadas);
            if(cur != null){
                if(cur.moveToFirst()){
                    do{
                        ConversacionItem MensajesItem = new ConversacionItem();
                        MensajesItem.Tipo = "Enviado";
                        MensajesItem.Usuario = cur.getString(cur.getColumnIndex("Usuario"));
                        MensajesItem.Nombre = DarNombre(cur.getString(cur.getColumnIndex("Usuario")));
                        MensajesItem.Fecha = cur.getString(cur.getColumnIndex("FechaEnvio"));
                        MensajesItem.NombreArchivo = cur.getString(cur.getColumnIndex("NombreArchivo"));
                        MensajesItem.Mensaje = "Imagen Enviada";
                        MensajesItem.Leido = 1;
                        if(MensajesItem.Nombre != null) {
                            ListaFotosEnviadas.add(MensajesItem);
                        }
                    }while(cur.moveToNext());
                }
                cur.close();
            }

            //Ahora tengo que fusionar en una sola lista, recorro todos los mensajes enviados de mensajes y los comparo con las fotos enviadas para ver quien trae
            //la ultima fecha por cada uno de ellos...al final borro la lista de mensajesEnviados y la vuelvo a rellenar con este filtrado...
            ArrayList<ConversacionItem> ListaFiltrada = new ArrayList<ConversacionItem>();
            if(ListaMensajesEnviados.size() != 0){
                if(ListaFotosEnviadas.size() != 0){
                    //Comprobar a ver si existe en mensajes algun usuario que tenga fecha mas reciente en imagenes...
                    ListaFiltrada.addAll(ListaMensajesEnviados);
                    ListaFiltrada.addAll(ListaFotosEnviadas);
                    for(ConversacionItem Mensaje : ListaMensajesEnviados){
                        Date Fecha = Datos.activar.FechaToDate(Mensaje.Fecha);
                        for(ConversacionItem Foto : ListaFotosEnviadas){
                            if(Mensaje.Nombre.equalsIgnoreCase(Foto.Nombre)){
                                ListaFiltrada.remove(Foto);
                                if(Datos.activar.FechaToDate(Foto.Fecha).after(Fecha) == true){
                                    ListaFiltrada.remove(Mensaje);
                                    ListaFiltrada.add(Foto);
                                }
                            }
                        }
                    }

                    //Reemplazo la lista por la que he filtrado
                    ListaMensajesEnviados.clear();
                    ListaMensajesEnviados.addAll(ListaFiltrada);

                }else{
                    ListaMensajesEnviados.addAll(ListaFotosEnviadas);
                }

            }else{
                if(ListaFotosEnviadas.size() != 0){
                    ListaMensajesEnviados.addAll(ListaFotosEnviadas);
                }

            }


            //Empiezo ahora con los mensajes recibidos
            String sSQLRecibidos = "Select Usuario,MAX(FechaRecibido) FechaRecibido,Mensaje,Leido from bridebex_mensajes_recibidos where IdUsuario='" + EscaparSQL(Datos.activar.Usuario) + "' Group by Usuario Order by MAX(FechaRecibido)";
            cur = Datos.activar.cnn.Consultar(sSQLRecibidos);
            if(cur != null){
                if(cur.moveToFirst()){
                    do{
                        ConversacionItem MensajesItem = new ConversacionItem();
                        MensajesItem.Tipo = "Recibido";
                        MensajesItem.Usuario = cur.getString(cur.getColumnIndex("Usuario"));
                        MensajesItem.Nombre = DarNombre(cur.getString(cur.getColumnIndex("Usuario")));
                        MensajesItem.Fecha = cur.getString(cur.getColumnIndex("FechaRecibido"));
                        MensajesItem.Mensaje = cur.getString(cur.getColumnIndex("Mensaje"));
                        MensajesItem.Leido = cur.getInt(cur.getColumnIndex("Leido"));
                        if(MensajesItem.Nombre != null) {
                            ListaMensajesRecibidos.add(MensajesItem);
                        }

                    }while(cur.moveToNext());
                }
                cur.close();

                //Aqui Con group by entrego todos los maximos(por fecha) de cada usuario distinto...en este caso imagenes recibidas
                String sSQLFotosRecibidas = "Select Usuario,MAX(FechaRecibido) FechaRecibido,NombreArchivo,Leido from bridebex_fotos_recibidas where IdUsuario='" + EscaparSQL(Datos.activar.Usuario) + "' Group by Usuario Order by MAX(FechaRecibido)";
                cur = Datos.activar.cnn.Consultar(sSQLFotosRecibidas);
                if(cur != null){
                    if(cur.moveToFirst()){
                        do{
                            ConversacionItem MensajesItem = new ConversacionItem();
                            MensajesItem.Tipo = "Recibido";
                            MensajesItem.Usuario = cur.getString(cur.getColumnIndex("Usuario"));
                            MensajesItem.Nombre = DarNombre(cur.getString(cur.getColumnIndex("Usuario")));
                            MensajesItem.Fecha = cur.getString(cur.getColumnIndex("FechaRecibido"));
                            MensajesItem.NombreArchivo = cur.getString(cur.getColumnIndex("NombreArchivo"));
                            MensajesItem.Mensaje = "Imagen Recibida";
                            MensajesItem.Leido = cur.getInt(cur.getColumnIndex("Leido"));
                            if(MensajesItem.Nombre != null) {
                                ListaFotosRecibidas.add(MensajesItem);
                            }
                        }while(cur.moveToNext());
                    }
                    cur.close();
                }

                //Ahora tengo que fusionar en una sola lista, recorro todos los mensajes recibidos y los comparo con las fotos recibidas para ver quien trae
                //la ultima fecha por cada uno de ellos...si la foto es mas reciente sustituye al mensaje en la lista de recibidos...
                if(ListaMensajesRecibidos.size() != 0){
                    if(ListaFotosRecibidas.size() != 0){
                        //Comprobar a ver si existe en mensajes algun usuario que tenga fecha mas reciente en imagenes...
                        ArrayList<ConversacionItem> ListaSoloMensajesRecibidos = new ArrayList<ConversacionItem>(ListaMensajesRecibidos);
                        ListaMensajesRecibidos.addAll(ListaFotosRecibidas);
                        for(ConversacionItem Mensaje : ListaSoloMensajesRecibidos){
                            Date Fecha = Datos.activar.FechaToDate(Mensaje.Fecha);
                            for(ConversacionItem Foto : ListaFotosRecibidas){
                                if(Mensaje.Nombre.equalsIgnoreCase(Foto.Nombre)){
                                    ListaMensajesRecibidos.remove(Foto);
                                    if(Datos.activar.FechaToDate(Foto.Fecha).after(Fecha) == true){
                                        //Si la fecha de la foto es mas reciente que la del mensaje borro el mensaje y añado la foto
                                        ListaMensajesRecibidos.remove(Mensaje);
                                        ListaMensajesRecibidos.add(Foto);
                                    }
                                }

                            }

                        }
                    }
                }else{
                    if(ListaFotosRecibidas.size() != 0){
                        //No hay mensajes recibidos pero si fotos recibidas...tengo que meter en la lista de recibidos las fotos recibidas...
                        ListaMensajesRecibidos.addAll(ListaFotosRecibidas);
                    }
                }


                //Tengo que recorrer los enviados y los recibidos para quedarme con los ultimos recibidos o enviados...
                if(ListaMensajesEnviados.size() != 0){
                    ListaMensajesEnviadosFinal.addAll(ListaMensajesEnviados);
                    if(ListaMensajesRecibidos.size() != 0){
                        ListaMensajesRecibidosFinal.addAll(ListaMensajesRecibidos);

                        //Comprobamos si hay mas enviados o recibidos
                        if(ListaMensajesEnviados.size() >= ListaMensajesRecibidos.size() ){
                            //Mas enviados que recibidos
                            for(ConversacionItem MoEn : ListaMensajesEnviados){
                                String UsuarioEn = MoEn.Nombre;
                                Date DateEn = Datos.activar.FechaToDate(MoEn.Fecha);

                                for(ConversacionItem MoRe : ListaMensajesRecibidos){
                                    Date DateRe = Datos.activar.FechaToDate(MoRe.Fecha);
                                    if(UsuarioEn.equalsIgnoreCase(MoRe.Nombre)){
                                        //el usuario coincide -> mirar cual es mas reciente
                                        if(DateEn.after(DateRe) == true){
                                            //La fecha de enviados es mas reciente, quito el recibido
                                            ListaMensajesRecibidosFinal.remove(MoRe);
                                        }else{
                                            //La fecha de recibidos es mas reciente, quito el enviado
                                            ListaMensajesEnviadosFinal.remove(MoEn);
                                        }
                                    }
                                }
                            }

                        }else{
                            //Mas recibidos que enviados
                            for(ConversacionItem MoRe : ListaMensajesRecibidos){
                                String UsuarioRe = MoRe.Nombre;
                                Date DateRe = Datos.activar.FechaToDate(MoRe.Fecha);

                                for(ConversacionItem MoEn : ListaMensajesEnviados){
                                    Date DateEn = Datos.activar.FechaToDate(MoEn.Fecha);
                                    if(UsuarioRe.equalsIgnoreCase(MoEn.Nombre)){
                                        //el usuario coincide -> mirar cual es mas reciente
                                        if(DateEn.after(DateRe) == true){
                                            //La fecha de enviados es mas reciente, quito el recibido
                                            ListaMensajesRecibidosFinal.remove(MoRe);
                                        }else{
                                            //La fecha de recibidos es mas reciente, quito el enviado
                                            ListaMensajesEnviadosFinal.remove(MoEn);
                                        }
                                    }
                                }
                            }
                        }

                        //Cargamos primero los enviados finales
                        if(ListaMensajesEnviadosFinal.size() != 0){
                            ListaMensajes.addAll(ListaMensajesEnviadosFinal);
                        }

                        //Cargamos ahora los recibidos
                        if(ListaMensajesRecibidosFinal.size() != 0){
                            ListaMensajes.addAll(ListaMensajesRecibidosFinal);
                        }

                    }else{
                        //No hay mensajes recibidos pero si enviados...
                        ListaMensajes.addAll(ListaMensajesEnviadosFinal);
                    }
                }else{
                    if(ListaMensajesRecibidos.size() != 0){
                        //No hay mensajes enviados pero si recibidos
                        ListaMensajes.addAll(ListaMensajesRecibidos);
                    }
                }
            }

            //Ahora tengo que comprobar el recuento de mensajes no leidos de cada uno...
            for(ConversacionItem Conversacion : ListaMensajes){
                Conversacion.NoLeidos = 0;

                if(Conversacion.Leido == 0){
                    //No leido -> Recuento de no leidos
                    if(Datos.Modo.equalsIgnoreCase("GF Route")){
                       Conversacion.NoLeidos = RecuentoNoLeidos(DarCodigo1(Conversacion.Nombre));
                    }else{
                        Conversacion.NoLeidos = RecuentoNoLeidos(Conversacion.Nombre);
                    }

                }

            }

            ArrayList<ConversacionItem> ListaFinal = new ArrayList<ConversacionItem>();
            if(!sBuscar.equalsIgnoreCase("")) {
                String sBuscarLowerCase = sBuscar.toLowerCase();
                for(ConversacionItem Item : ListaMensajes){
                    String sNombre = Item.Nombre;
                    if(sNombre.toLowerCase().contains(sBuscarLowerCase)){
                        ListaFinal.add(Item);
                    }
                }

            }else{
                ListaFinal = ListaMensajes;
            }


            //Devuelvo la lista de mensajes cargada...
            return ListaFinal;
        }catch(Exception ex){
            ex.printStackTrace();
            return null;
        }

    }

    public ArrayList<ConversacionItem> MensajesDar(String sUsuario){
        ArrayList<ConversacionItem> ListaMensajes = new ArrayList<ConversacionItem>();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        ArrayList<ConversacionItem> ListaMensajesEnviados = new ArrayList<ConversacionItem>();
        ArrayList<ConversacionItem> ListaMensajesRecibidos = new ArrayList<ConversacionItem>();
        //Obtengo los mensajes enviados del usuario
        String sSQLEnviados = "Select FechaEnvio,Mensaje,Recibido,LeidoDestino from bridebex_mensajes_enviados where IdUsuario='" + EscaparSQL(Datos.activar.Usuario) + "' And Usuario='" + EscaparSQL(sUsuario) +"'";
        Cursor cur = Datos.activar.cnn.Consultar(sSQLEnviados);
        if(cur != null){
            if(cur.moveToFirst()){
                do{
                    ConversacionItem MensajesItem = new ConversacionItem();
                    MensajesItem.Tipo = "enviado";
                    MensajesItem.Fecha = cur.getString(cur.getColumnIndex("FechaEnvio"));
                    MensajesItem.Mensaje = cur.getString(cur.getColumnIndex("Mensaje"));

                    MensajesItem.Recibido = cur.getInt(cur.getColumnIndex("Recibido"));
                    MensajesItem.LeidoDestino = cur.getInt(cur.getColumnIndex("LeidoDestino"));


                    if(MensajesItem.Fecha != null) {
                        //Calculo los ticcs
                        MensajesItem.Check = 0;

                        //Como minimo debe de ser recibido para tener uno
                        if (MensajesItem.Recibido == 1) {
                            MensajesItem.Check = 1;
                        }

                        //Como minimo debe de ser leido para tener dos...
                        if (MensajesItem.LeidoDestino == 1) {
                            MensajesItem.Check = 2;
                        }

                        ListaMensajesEnviados.add(MensajesItem);

                    }

                }while(cur.moveToNext());
            }
            cur.close();
        }


        //Obtengo los mensajes recibidos del usuario
        String sSQLRecibidos = "Select FechaRecibido,Mensaje,Leido from bridebex_mensajes_recibidos where IdUsuario='" + EscaparSQL(Datos.activar.Usuario) + "' And Usuario='" + EscaparSQL(sUsuario) +"'";
        cur = Datos.activar.cnn.Consultar(sSQLRecibidos);
        if(cur != null){
            if(cur.moveToFirst()){
                do{
                    ConversacionItem MensajesItem = new ConversacionItem();
                    MensajesItem.Tipo = "recibido";
                    MensajesItem.Fecha = cur.getString(cur.getColumnIndex("FechaRecibido"));
                    MensajesItem.Mensaje = cur.getString(cur.getColumnIndex("Mensaje"));
                    if(cur.getInt(cur.getColumnIndex("Leido")) == 0) {

                        //Marco como leido
                        ContentValues cv = new ContentValues();
                        cv.put("Leido", 1);
                        Datos.activar.cnn.Actualizar("bridebex_mensajes_recibidos", cv, "IdUsuario='" + EscaparSQL(Datos.activar.Usuario) + "' AND Usuario='" + EscaparSQL(sUsuario) + "'" );
                    }
                    if(MensajesItem.Fecha != null) {
                        ListaMensajesRecibidos.add(MensajesItem);
                    }
                }while(cur.moveToNext());
            }
            cur.close();
        }

        //Fusiono la lista de enviados y recibidos en una misma lista general
        ListaMensajes.addAll(ListaMensajesEnviados);
        ListaMensajes.addAll(ListaMensajesRecibidos);

        //Ordernar por fecha el listado
        Collections.sort(ListaMensajes, new Comparator<ConversacionItem>() {
            public int compare(ConversacionItem o1, ConversacionItem o2) {
                return o1.Fecha.compareTo(o2.Fecha);
            }

        });
        //Devuelvo la lista de mensajes fusionada...
        return ListaMensajes;

    }

    public Boolean GuardarMensajeHistorial(String sMensajes, String ElementoPadre){

        Gson gson = new Gson();
        //Compruebo si tengo informacion
        if(sMensajes != null) {
            JSONObject jobj = null;
            try {
                jobj = new JSONObject(sMensajes);
                JSONArray ArrayJson = jobj.getJSONArray(ElementoPadre);

                for (int i = 0; i < ArrayJson.length(); i++) {
                    JSONObject json = ArrayJson.getJSONObject(i);

                    ContentValues cv = new ContentValues();
                    String sOrden = "";
                    try {
                        sOrden = json.getString("Orden");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(sOrden.equalsIgnoreCase("Enviado")){
                        //Lo ha enviado yo...
                        cv.put("IdUsuario",json.getString("De"));
                        cv.put("CodigoCliente",json.getString("CodigoCliente"));

                        cv.put("Usuario", json.getString("Para"));

                        String DateToStr = Datos.activar.FechaMostrar2(json.getString("FechaEnvio"));
                        cv.put("FechaEnvio", DateToStr);
                        cv.put("Mensaje", json.getString("Mensaje"));
                        cv.put("IdMensaje", json.getString("IdMensaje"));


                        if (json.getString("FechaRecepcion").equalsIgnoreCase("")){
                            cv.put("Recibido", 0);
                            cv.put("Leido", 1);
                            cv.put("LeidoDestino", 0);
                        }else{
                            cv.put("Recibido", 1);
                            cv.put("Leido", 1);
                            //Comprobamos si esta leido en destino
                            if (json.getString("Leido").equalsIgnoreCase("True")){
                                cv.put("LeidoDestino", 1);
                            }else{
                                cv.put("LeidoDestino", 0);
                            }

                        }

                        Datos.activar.cnn.Insertar("bridebex_mensajes_enviados", cv);

                    }else{
                        //Lo he recibido yo...
                        cv.put("IdUsuario",json.getString("Para"));
                        cv.put("CodigoCliente",json.getString("CodigoCliente"));
                        cv.put("Usuario", json.getString("De"));

                        //Marco leido / recibido ...
                        if (json.getString("FechaRecepcion").equalsIgnoreCase("")){
                            String DateToStr = Datos.activar.FechaMostrar2(json.getString("FechaEnvio"));
                            cv.put("FechaRecibido", DateToStr);
                            cv.put("Leido", 0);
                        }else{
                            String DateToStr = Datos.activar.FechaMostrar2(json.getString("FechaRecepcion"));
                            cv.put("FechaRecibido", DateToStr);
                            cv.put("Leido", 1);
                        }
                        cv.put("Mensaje", json.getString("Mensaje"));
                        cv.put("IdMensaje", json.getString("IdMensaje"));

                        Datos.activar.cnn.Insertar("bridebex_mensajes_recibidos", cv);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }catch(Exception ex) {
                throw ex;
            }
        }
        return  true;
    }


    public ArrayList<ConversacionItem> FotosDar(String sUsuario){

        ArrayList<ConversacionItem> ListaMensajes = new ArrayList<ConversacionItem>();
        //Miro las fotos enviadas del usuario
        String sSQLFotosEnviados = "Select FechaEnvio,NombreArchivo from bridebex_fotos_enviadas where IdUsuario='" + EscaparSQL(Datos.activar.Usuario) + "' And Usuario='" + EscaparSQL(sUsuario) +"'";
        Cursor cur = Datos.activar.cnn.Consultar(sSQLFotosEnviados);
        if(cur != null) {
            if (cur.moveToFirst()) {
                do {
                    ConversacionItem MensajesItem = new ConversacionItem();
                    MensajesItem.Tipo = "enviado";
                    MensajesItem.Fecha = cur.getString(cur.getColumnIndex("FechaEnvio"));
                    MensajesItem.NombreArchivo = cur.getString(cur.getColumnIndex("NombreArchivo"));
                    if (MensajesItem.Fecha != null) {
                        ListaMensajes.add(MensajesItem);
                    }
                } while (cur.moveToNext());
            }
            cur.close();
        }



        //Miro las fotos recibidas del usuario, con su Id y si estan descargadas
        String sSQLFotosRecibidos = "Select Id,FechaRecibido,NombreArchivo,Descargado from bridebex_fotos_recibidas where IdUsuario='" + EscaparSQL(Datos.activar.Usuario) + "' And Usuario='" + EscaparSQL(sUsuario) +"'";
        cur = Datos.activar.cnn.Consultar(sSQLFotosRecibidos);
        if(cur != null) {
            if (cur.moveToFirst()) {
                do {
                    ConversacionItem MensajesItem = new ConversacionItem();
                    MensajesItem.IdFoto = cur.getInt(cur.getColumnIndex("Id"));
                    MensajesItem.Tipo = "recibido";
                    MensajesItem.Fecha = cur.getString(cur.getColumnIndex("FechaRecibido"));
                    MensajesItem.NombreArchivo = cur.getString(cur.getColumnIndex("NombreArchivo"));
                    MensajesItem.Descargado = cur.getInt(cur.getColumnIndex("Descargado"));
                    if (MensajesItem.Fecha != null) {
                        ListaMensajes.add(MensajesItem);
                    }
                } while (cur.moveToNext());
            }
            cur.close();
        }

        //Devuelvo la lista de mensajes fusionada...
        return ListaMensajes;

    }

    public int RecuentoNoLeidos(String sUsuario){
        //Recuento de los mensajes no leidos...
        int iRecuento = 0;
        String sSQLRecibidos = "Select * from bridebex_mensajes_recibidos where IdUsuario='" + EscaparSQL(Datos.activar.Usuario) + "' And Usuario='" + EscaparSQL(sUsuario) +"'";
        Cursor cur = Datos.activar.cnn.Consultar(sSQLRecibidos);
        if(cur != null){
            if(cur.moveToFirst()){
                do{
                    ConversacionItem MensajesItem = new ConversacionItem();
                    MensajesItem.Leido = cur.getInt(cur.getColumnIndex("Leido"));
                    if(MensajesItem.Leido != 1){
                        iRecuento = iRecuento + 1;
                    }
                }while(cur.moveToNext());
            }
            cur.close();
        }
        return iRecuento;
    }

    public int RecuentoTotalNoLeidos(){
        //Recuento de los mensajes no leidos de todos los usuarios
        int iRecuento = 0;
        String sSQLMensajes = "Select * from bridebex_mensajes_recibidos where IdUsuario='" + EscaparSQL(Datos.activar.Usuario) + "'";
        Cursor cur = Datos.activar.cnn.Consultar(sSQLMensajes);
        if(cur != null){
            if(cur.moveToFirst()){
                do{
                    ConversacionItem MensajesItem = new ConversacionItem();
                    MensajesItem.Leido = cur.getInt(cur.getColumnIndex("Leido"));
                    if(MensajesItem.Leido != 1){
                        iRecuento = iRecuento + 1;
                    }
                }while(cur.moveToNext());
            }
            cur.close();
        }

        //Ahora miro tambien en las fotos recibidas
        String sSQLFotos = "Select * from bridebex_fotos_recibidas where IdUsuario='" + EscaparSQL(Datos.activar.Usuario) + "'";
        cur = Datos.activar.cnn.Consultar(sSQLFotos);
        if(cur != null){
            if(cur.moveToFirst()){
                do{
                    ConversacionItem MensajesItem = new ConversacionItem();
                    MensajesItem.Leido = cur.getInt(cur.getColumnIndex("Leido"));
                    if(MensajesItem.Leido != 1){
                        iRecuento = iRecuento + 1;
                    }
                }while(cur.moveToNext());
            }
            cur.close();
        }

        return iRecuento;
    }

    public void MarcarLeidos(final String Usuario){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ActualizaLeido(Usuario);

                //Actualizar Leido en BBDD Online
                ConexionServicio ConServ = new ConexionServicio();
                ArrayList<DatosItems> Datos1 = new ArrayList<DatosItems>();
                DatosItems Item = new DatosItems();
                Item.Valor = "arg1:" + Datos.activar.CodigoCliente;
                Datos1.add(Item);

                DatosItems Item1 = new DatosItems();
                Item1.Valor = "arg2:" + Usuario;

                Datos1.add(Item1);

                DatosItems Item2 = new DatosItems();
                Item2.Valor = "arg3:" + Datos.activar.Usuario;



                Datos1.add(Item2);

                ConexionServicio.ConexionServicio1 (Datos.activar.NAMESPACE, Datos.activar.URL, Datos.activar.SOAP_ACTION, "ActualizaMensajeLeido", Datos1, "No");
            }
        });
        thread.start();
    }

    public void ActualizaRecibido(String IdMensaje){
        //Marco como recibido los mensajes que he enviado
        ContentValues cv = new ContentValues();
        cv.put("Recibido",1);
        Datos.activar.cnn.Actualizar("bridebex_mensajes_enviados", cv, "IdMensaje='"+EscaparSQL(IdMensaje)+"'");
    }

    public String DarNombre(String Usuario){
        String sNombre = Usuario;
        String Sql = "Select * from bridebex_contactos where Usuario='" + EscaparSQL(Usuario) + "'";
        Cursor reg = Datos.activar.cnn.Consultar(Sql);
        if (reg!=null && reg.moveToFirst()) {
            if (reg.getString(reg.getColumnIndex("NombreCorto")) != null && !reg.getString(reg.getColumnIndex("NombreCorto")).equalsIgnoreCase("")) {
                sNombre = reg.getString(reg.getColumnIndex("NombreCorto"));
            }
        }else{
            sNombre = Usuario;
        }
        if (reg!=null) {
            reg.close();
        }

        return sNombre;
    }

    public String DarCodigo1(String Usuario){
        String sCodigo = Usuario;
        String Sql = "Select * from bridebex_contactos where NombreCorto='" + EscaparSQL(Usuario) + "'";
        Cursor reg = Datos.activar.cnn.Consultar(Sql);
        if (reg!=null) {
            if (reg.moveToFirst()) {
                if (reg.getString(reg.getColumnIndex("Usuario")) != null && !reg.getString(reg.getColumnIndex("Usuario")).equalsIgnoreCase("")) {
                    sCodigo = reg.getString(reg.getColumnIndex("Usuario"));
                }
            } else {
                sCodigo = Usuario;
            }
            reg.close();
        }


        return sCodigo;
    }


    public String DarCodigo(String Codigo){
        String sCodigo = Codigo;
        //Si no existe el nombre corto, mirar en la base de datos general el nombre...
        String Sql = "Select case when Usuario is null or Usuario='' then CodOperario else Usuario end as Usuario from Base.BOperario where CodOperario='" + EscaparSQL(Codigo) + "' or Usuario='"+ EscaparSQL(Codigo) +"'";
        Cursor reg = Datos.activar.cnn.Consultar(Sql);
        if (reg!=null) {
            if (reg.moveToFirst()) {
                if (reg.getString(reg.getColumnIndex("Usuario")) != null && !reg.getString(reg.getColumnIndex("Usuario")).equalsIgnoreCase("")) {
                    sCodigo = reg.getString(reg.getColumnIndex("Usuario"));
                }
            } else {
                sCodigo = "";
            }
            reg.close();
        }

        return sCodigo;
    }

    public void ActualizaLeidoDestino(String Usuario){
        //Actualizo que el usuario me ha leido el mensaje...
        ContentValues cv = new ContentValues();
        cv.put("LeidoDestino",1);

        Datos.activar.cnn.Actualizar("bridebex_mensajes_enviados", cv, "Usuario='"+EscaparSQL(Usuario)+"'");
    }

    public void ActualizaLeido(String Usuario){
        ContentValues cv = new ContentValues();
        cv.put("Leido",1);
        Datos.activar.cnn.Actualizar("bridebex_mensajes_recibidos", cv, "Usuario='"+EscaparSQL(Usuario)+"'");

        //Ahora marco como leidos todas las imagenes de ese usuario recibidas...
        ContentValues cv1 = new ContentValues();
        cv1.put("Leido",1);
        Datos.activar.cnn.Actualizar("bridebex_fotos_recibidas", cv, "Usuario='"+EscaparSQL(Usuario)+"'");

    }


    //****Sincronizar mensajes****//

    public void SincronizarMensajesSegundoPlano(){
        try{
            Datos.MenuActivity.MostrarProceso("Sincronizando mensajes ...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SincronizarMensajes();
                    Datos.MenuActivity.MostrarProceso("");

                }
            }).start();

        }catch(Exception ex){

        }
    }

    public boolean SincronizarMensajes(){

        try{
            //Peticion al webservice para que me devuelva los mensajes del usuario...
            WebService wsPeticion = new WebService();
            String sJson = "{ 'Usuario':'" + Datos.activar.Usuario + "' }";
            ItemRespuesta ItemRespuesta = wsPeticion.Ejecutar("Mensajeria","MensajesDar",sJson);
            if(ItemRespuesta.Resultado==1)
            {
                //Eliminamos todos los mensajes y volvemos a sincronizarlos
                Datos.activar.cnn.Eliminar("bridebex_mensajes_recibidos","IdUsuario='" + EscaparSQL(Datos.activar.Usuario) + "'");
                Datos.activar.cnn.Eliminar("bridebex_mensajes_enviados","IdUsuario='" + EscaparSQL(Datos.activar.Usuario) + "'");

                boolean bGuardados = GuardarMensajes(ItemRespuesta.Datos);

                //Carga el listado de conversaciones con los usuarios con los que he hablado
                Datos.MenuActivity._ftMensajes.CargarListaConversaciones("");
                if(!bGuardados){
                    return false;
                }
            } else {
                // El servicio ha devuelto error
                return false;
            }

            return true;
        }catch(Exception ex) {

            ex.printStackTrace();

            return false;

        }
    }

    public boolean GuardarMensajes(String sJsonData){

        Gson gson = new Gson();

        //Compruebo si tengo informacion
        if(sJsonData != null) {
            JSONArray  jobj = null;
            try {
                jobj = new JSONArray(sJsonData);

                for (int i = 0; i < jobj.length(); i++) {
                    JSONObject json = jobj.getJSONObject(i);

                    ContentValues cv = new ContentValues();

                    String sOrden = "";
                    try {
                        sOrden = json.getString("Orden");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //Si el remitente soy yo, es un mensaje enviado
                    if(json.getString("De").equals(Datos.activar.Usuario)){
                        //Lo ha enviado yo...
                        cv.put("IdUsuario",json.getString("De"));
                        cv.put("CodigoCliente",Datos.activar.CodigoCliente);

                        cv.put("Usuario", json.getString("Para"));

                        cv.put("FechaEnvio", (String) Datos.Funciones.JSONDarValor(json, "FechaEnvio",Funciones.enumJSONTipoDatos.String));
                        cv.put("Mensaje", json.getString("Mensaje"));
                        cv.put("IdMensaje", json.getString("IdMensaje"));


                        if (((String) Datos.Funciones.JSONDarValor(json, "FechaRecepcion",Funciones.enumJSONTipoDatos.String)).equals("")){
                            cv.put("Recibido", 0);
                            cv.put("Leido", 1);
                            cv.put("LeidoDestino", 0);
                        }else{
                            cv.put("Recibido", 1);
                            cv.put("Leido", 1);
                            //Comprobamos si esta leido en destino
                            if (json.getString("Leido").equalsIgnoreCase("True")){
                                cv.put("LeidoDestino", 1);
                            }else{
                                cv.put("LeidoDestino", 0);
                            }

                        }

                        Datos.activar.cnn.Insertar("bridebex_mensajes_enviados", cv);

                    }else{

                        //Lo he recibido yo...
                        cv.put("IdUsuario",json.getString("Para"));
                        cv.put("CodigoCliente",Datos.activar.CodigoCliente);
                        cv.put("Usuario", json.getString("De"));

                        String sFechaEnvioRecepcion = (String) Datos.Funciones.JSONDarValor(json, "FechaRecepcion",Funciones.enumJSONTipoDatos.String);
                        cv.put("FechaRecibido", sFechaEnvioRecepcion);

                        //Marco leido / recibido ...
                        if (!sFechaEnvioRecepcion.equals("")){
                            cv.put("Leido", 1);
                        }else{
                            //Aun sin recibir: se fecha con su envio
                            cv.put("FechaRecibido", (String) Datos.Funciones.JSONDarValor(json, "FechaEnvio",Funciones.enumJSONTipoDatos.String));
                            cv.put("Leido", 0);
                        }
                        cv.put("Mensaje", json.getString("Mensaje"));
                        cv.put("IdMensaje", json.getString("IdMensaje"));

                        Datos.activar.cnn.Insertar("bridebex_mensajes_recibidos", cv);
                    }
                }

            } catch (Exception e) {
                //Ante cualquier error se deja de guardar el resto de mensajes
                return false;
            }
        }
        return true;
    }

    //Duplica las comillas simples para poder usar el valor dentro de un literal SQL
    private static String EscaparSQL(String sValor){
        if(sValor == null){
            return null;
        }
        return sValor.replace("'", "''");
    }


}
