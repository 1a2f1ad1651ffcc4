package app.feed.model;

import java.io.Serializable;

/**
 * Reply of feed/reels_media read as highlights. No caller reads its fields yet.
 */
public class ReelsMediaResponse implements Serializable {
}
