/*
 * Captures a document photo for one task and records it. Creating the view launches the camera at
 * once, writing to a new jpg in the photo folder. The activity receives the result and calls the
 * static VistaPrevia, which reads the same file through the static mi_foto. Accept inserts a
 * bridebex_tarea_archivo row with the task, the file path, the comment, the time and the order's
 * document number. Both buttons then rebuild TrabajoConfirmarFragment for the same task.
 */
package bridebex.amroute;

import bridebex.amroute.Modelo.Datos;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Takes a photo of a document for the task. The camera result (request code 10) reaches the
 * activity, which calls VistaPrevia; accepting stores the photo in bridebex_tarea_archivo and goes
 * back to TrabajoConfirmarFragment.
 */
public class TrabajoConfirmarDetalleFragment extends Fragment {
    public static final String TAG = "TrabajoConfirmarDetalleFragment";
    static String IdTarea;
    static String Foto = "";
    static File mi_foto;
    static Activity ACT;
    static ImageView imgFoto;
    static EditText txtComentario;
    FragmentTransaction ft;
    Button btnAceptar;
    Button btnCancelar;

    public static TrabajoConfirmarDetalleFragment newInstance(Bundle parameters) {
        TrabajoConfirmarDetalleFragment fragment = new TrabajoConfirmarDetalleFragment();
        if (parameters != null) {
            // IdTarea is static, so every instance shares the value set here, and a null Bundle
            // leaves the previous task's id in place.
            IdTarea = parameters.getString("IdTarea");
            fragment.setArguments(parameters);
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        ACT= activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trabajo_confirmar_detalle, container, false);
        Datos.Ventana = "TrabajoConfirmarDetalle";
        imgFoto = (ImageView) view.findViewById(R.id.imgFoto);
        txtComentario = (EditText) view.findViewById(R.id.txtComentario);

        btnAceptar = (Button) view.findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuardarDocumento();
                VolverConfirmar();
            }
        });
        btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VolverConfirmar();
            }
        });

        CapturarFoto();

        return view;
    }

    //La foto se nombra como las de la mensajería: yyyyMMddhhmmss.jpg en la carpeta de fotos
    void CapturarFoto() {
        try {
            File file = new File(TrabajoConfirmarFragment.ruta_fotos);
            file.mkdirs();
            // Foto keeps the full path, and GuardarDocumento later stores that path as Archivo.
            Foto = TrabajoConfirmarFragment.ruta_fotos + ConversacionFragment.GenerarCodigo() + ".jpg";
            mi_foto = new File(Foto);
            try {
                // A failure to create the file is only logged, and the camera is still launched
                // with the same Uri.
                mi_foto.createNewFile();
            } catch (IOException ex) {
                Log.e("ERROR ", "Error:" + ex);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mi_foto));
            // Started through the activity rather than this fragment, so the result with code 10
            // reaches the activity's onActivityResult.
            getActivity().startActivityForResult(intent, 10);
        } catch (Exception ex) {
            Toast.makeText(ACT, "Capturar Documento: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public static void VistaPrevia() {
        // The file is decoded at full size; if it holds no readable image, decodeFile gives null
        // and the ImageView is cleared.
        imgFoto.setImageBitmap(BitmapFactory.decodeFile(mi_foto.getPath()));
    }

    void GuardarDocumento() {
        ContentValues values = new ContentValues();
        values.put("IdTarea", IdTarea);
        values.put("Archivo", Foto);
        values.put("Comentario", txtComentario.getText().toString());
        values.put("FechaHora", Datos.activar.FechaToString());
        values.put("Sincronizado", 0);
        // Two lookups: first the order that owns IdTarea, then that order's document number.
        values.put("NumeroDocumento", Datos.activar.trabajos.ConsultaNumeroDocumento(Datos.activar.trabajos.DarIdOrden(IdTarea)));
        values.put("Cola", 0);
        Datos.activar.cnn.Insertar("bridebex_tarea_archivo", values);
    }

    void VolverConfirmar() {
        Bundle arguments = new Bundle();
        arguments.putString("IdTarea", IdTarea);
        // The confirmation date held in TrabajoConfirmarFragment's static field is handed back to
        // the new instance.
        arguments.putString("FechaConfirmacion", TrabajoConfirmarFragment.FechaConfirmacion);
        TrabajoConfirmarFragment oTrabajoConfirmarFragment = TrabajoConfirmarFragment.newInstance(arguments);
        ft = getFragmentManager().beginTransaction();
        // Replaces the content of contenido_instruccion, this fragment included, with the new
        // confirmation screen.
        ft.replace(R.id.contenido_instruccion, oTrabajoConfirmarFragment, TrabajoConfirmarFragment.TAG);
        ft.commit();
    }
}
