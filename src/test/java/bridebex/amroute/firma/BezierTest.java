package bridebex.amroute.firma;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BezierTest {

    /** A straight stroke of 9 px between two touch points, whose ten steps are under a pixel each. */
    @Test
    public void laLongitudSumaLosPasosCortos() {
        Bezier curva = new Bezier(new TimedPoint(100, 50, 0), new TimedPoint(103, 50, 10),
                new TimedPoint(106, 50, 20), new TimedPoint(109, 50, 30));
        assertEquals(9f, curva.length(), 0.01f);
    }
}
