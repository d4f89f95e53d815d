package bridebex.amroute.firma;

/**
 * A touch point of the signature with the time (ms) it was taken, so the speed of the stroke can
 * be worked out between two points.
 */
public class TimedPoint {
    public float x;
    public float y;
    public long timestamp;

    public TimedPoint(float x, float y, long timestamp) {
        this.x = x;
        this.y = y;
        this.timestamp = timestamp;
    }

    //Velocidad en píxeles por milisegundo desde el punto anterior
    public float velocityFrom(TimedPoint start) {
        long tiempo = Math.max(1, this.timestamp - start.timestamp);
        return distanceTo(start) / tiempo;
    }

    public float distanceTo(TimedPoint point) {
        return (float) Math.sqrt((point.x - this.x) * (point.x - this.x) + (point.y - this.y) * (point.y - this.y));
    }
}
