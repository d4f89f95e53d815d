/*
 * Checks two date helpers in Funciones: the current time as a single date-time, and a seconds
 * timestamp turned into a day/month/year string.
 */
package bridebex.amroute.Modelo;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FuncionesTest {

    @Test
    public void laFechaHoraActualLlevaUnaSolaHora() {
        String ahora = Funciones.getFechaHoraActual();
        assertTrue(ahora, ahora.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void unaMarcaDeTiempoEnSegundosDaSuDia() {
        // 1800000000 s: 15 January 2027, 08:00 UTC.
        String dia = Funciones.Timestamp2Fecha2String(1800000000);
        // Only the month and year are checked, so the device's time zone cannot change the result.
        assertTrue(dia, dia.endsWith("/01/2027"));
    }
}
