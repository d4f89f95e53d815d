/*
 * Lets the user draw a signature with a finger and saves it as a PNG. Lienzo keeps an off-screen
 * bitmap the size of the view. Touch events feed points to it, each finished segment is painted
 * onto that bitmap as a smooth curve, and onDraw only copies the bitmap to the screen. Limpiar
 * whites the bitmap; Accept compresses it into a file in the photo folder and closes the activity.
 */
package bridebex.amroute.firma;

import bridebex.amroute.ConversacionFragment;
import bridebex.amroute.R;
import bridebex.amroute.TrabajoConfirmarFragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Signature screen. Accept saves the signature as a PNG named like the photos (yyyyMMddhhmmss)
 * in the photo folder and closes with RESULT_OK.
 */
public class SignaturePadActivity extends AppCompatActivity {
    Lienzo lienzo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_pad);

        lienzo = new Lienzo(this);
        ((FrameLayout) findViewById(R.id.contenedorFirma)).addView(lienzo);

        Button btnLimpiar = (Button) findViewById(R.id.btnLimpiar);
        btnLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lienzo.Limpiar();
            }
        });
        Button btnAceptar = (Button) findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuardarFirma();
            }
        });
    }

    void GuardarFirma() {
        File carpeta = new File(TrabajoConfirmarFragment.ruta_fotos);
        carpeta.mkdirs();
        File archivo = new File(carpeta, ConversacionFragment.GenerarCodigo() + ".png");
        try {
            FileOutputStream salida = new FileOutputStream(archivo);
            lienzo.firma.compress(Bitmap.CompressFormat.PNG, 100, salida);
            salida.close();
            // RESULT_OK is set only after a successful write; on an IOException the activity still
            // finishes, with the default canceled result.
            setResult(RESULT_OK);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        finish();
    }

    /**
     * Draws each stroke as cubic Bezier curves through the touch points (Catmull-Rom control
     * points); the faster the finger moves, the thinner the line.
     */
    static class Lienzo extends View {
        static final float ANCHO_MIN = 3f;
        static final float ANCHO_MAX = 9f;
        Bitmap firma;
        Canvas canvas;
        Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);
        ArrayList<TimedPoint> puntos = new ArrayList<>();
        float ultimoAncho;

        Lienzo(Context context) {
            super(context);
            pincel.setColor(Color.BLACK);
            pincel.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Each size change replaces the bitmap with a blank one of the new size, so strokes
            // drawn before it are lost.
            firma = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(firma);
            Limpiar();
        }

        void Limpiar() {
            firma.eraseColor(Color.WHITE);
            puntos.clear();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas c) {
            c.drawBitmap(firma, 0, 0, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            TimedPoint punto = new TimedPoint(event.getX(), event.getY(), event.getEventTime());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //El primer y el último punto se repiten para que el trazo empiece y acabe en ellos
                    puntos.clear();
                    // Each stroke starts at the middle width, 6 with limits of 3 and 9.
                    ultimoAncho = (ANCHO_MIN + ANCHO_MAX) / 2;
                    puntos.add(punto);
                    puntos.add(punto);
                    break;
                case MotionEvent.ACTION_MOVE:
                    AñadirPunto(punto);
                    break;
                case MotionEvent.ACTION_UP:
                    // Trace for down d, moves m1 and m2, then up u: m2 draws d to m1, the first u
                    // draws m1 to m2, and the second u draws m2 to u.
                    AñadirPunto(punto);
                    AñadirPunto(punto);
                    break;
                default:
                    return false;
            }
            invalidate();
            return true;
        }

        //Con cuatro puntos se dibuja el tramo entre los dos centrales
        void AñadirPunto(TimedPoint punto) {
            puntos.add(punto);
            // Only the last four points are kept, so drawing lags one point behind the finger.
            // Because ACTION_DOWN stores two copies of the first point, the first draw happens at
            // the second move.
            if (puntos.size() > 4) {
                puntos.remove(0);
            }
            if (puntos.size() == 4) {
                TimedPoint p0 = puntos.get(0);
                TimedPoint p1 = puntos.get(1);
                TimedPoint p2 = puntos.get(2);
                TimedPoint p3 = puntos.get(3);
                // With p0 (0,0), p1 (6,0), p2 (12,6) and p3 (18,6): c1 = p1 + (p2 − p0)/6 = (8,1)
                // and c2 = p2 − (p3 − p1)/6 = (10,5).
                TimedPoint c1 = new TimedPoint(p1.x + (p2.x - p0.x) / 6, p1.y + (p2.y - p0.y) / 6, p1.timestamp);
                TimedPoint c2 = new TimedPoint(p2.x - (p3.x - p1.x) / 6, p2.y - (p3.y - p1.y) / 6, p2.timestamp);
                // Width is 9/(1+v), with v in pixels per millisecond, floored at 3: at rest it is
                // 9, at 0.5 px/ms it is 6, and at 2 px/ms or faster it is 3.
                float ancho = Math.max(ANCHO_MIN, ANCHO_MAX / (1 + p2.velocityFrom(p1)));
                Dibujar(new Bezier(p1, c1, c2, p2), ultimoAncho, ancho);
                // The next segment starts from this end width, so the width changes without jumps
                // where segments join.
                ultimoAncho = ancho;
            }
        }

        void Dibujar(Bezier curva, float anchoInicio, float anchoFin) {
            // About one dot per unit of curve length, rounded up, with the width interpolated
            // linearly along t. The max(1, pasos) guards a zero-length curve, which then draws a
            // single dot at t = 0.
            int pasos = (int) Math.ceil(curva.length());
            for (int i = 0; i <= pasos; i++) {
                float t = (float) i / Math.max(1, pasos);
                float x = (float) curva.point(t, curva.startPoint.x, curva.control1.x, curva.control2.x, curva.endPoint.x);
                float y = (float) curva.point(t, curva.startPoint.y, curva.control1.y, curva.control2.y, curva.endPoint.y);
                pincel.setStrokeWidth(anchoInicio + t * (anchoFin - anchoInicio));
                canvas.drawPoint(x, y, pincel);
            }
        }
    }
}
