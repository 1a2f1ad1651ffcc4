package app.feed.model;

import java.io.Serializable;

/**
 * Reply of highlights/<id>/highlights_tray. No caller reads its fields yet.
 */
public class TrayResponse implements Serializable {
}
