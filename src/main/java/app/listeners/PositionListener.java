package app.listeners;

public interface PositionListener {
    /**
     * Receives an index only; the method name reads like a getter, but implementers are handed the
     * value.
     */
    void getPosition(int position);
}
