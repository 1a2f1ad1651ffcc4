package app.model.timeline;

import java.io.Serializable;

/**
 * Reply of feed/timeline. No caller reads its fields yet.
 */
public class TimelineResponse implements Serializable {
}
