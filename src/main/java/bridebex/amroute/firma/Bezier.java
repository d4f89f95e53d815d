/*
 * Models a cubic Bézier segment from four TimedPoint values and estimates its length. length
 * samples the curve through point at eleven evenly spaced t values and sums the straight chords
 * between them.
 */
package bridebex.amroute.firma;

public class Bezier {
    // Start and control points
    public TimedPoint startPoint;
    public TimedPoint control1;
    public TimedPoint control2;
    public TimedPoint endPoint;

    public Bezier(TimedPoint startPoint, TimedPoint control1, TimedPoint control2, TimedPoint endPoint) {
        this.startPoint = startPoint;
        this.control1 = control1;
        this.control2 = control2;
        this.endPoint = endPoint;
    }

    public float length() {
        int steps = 10;
        float length = 0;
        double cx = 0;
        double cy = 0;
        double px = 0;
        double py = 0;
        double xdiff;
        double ydiff;
        for (int i = 0; i <= steps; i++) {
            // Chords never exceed the arc they span, so the result is at most the true length. For
            // example, points (0,0), (10,0), (20,0), (30,0) give x = 30t and ten chords of 3, for
            // a length of 30.
            float t = (float) i / steps;
            cx = point(t, this.startPoint.x, this.control1.x, this.control2.x, this.endPoint.x);
            cy = point(t, this.startPoint.y, this.control1.y, this.control2.y, this.endPoint.y);
            if (i > 0) {
                xdiff = cx - px;
                ydiff = cy - py;
                length += Math.sqrt(xdiff * xdiff + ydiff * ydiff);
            }
            px = cx;
            py = cy;
        }
        return length;
    }

    /**
     * Evaluates one coordinate in Bernstein form; t = 0 returns start and t = 1 returns end.
     */
    public double point(float t, float start, float c1, float c2, float end) {
        return (start * (1.0 - t) * (1.0 - t) * (1.0 - t))
                + (3.0 * c1 * (1.0 - t) * (1.0 - t) * t)
                + (3.0 * c2 * (1.0 - t) * t * t)
                + (end * t * t * t);
    }
}
