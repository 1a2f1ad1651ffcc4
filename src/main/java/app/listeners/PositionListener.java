package app.listeners;

public interface PositionListener {
    /**
     * Receives only the index of the tapped item.
     */
    void onPositionClicked(int position);
}
