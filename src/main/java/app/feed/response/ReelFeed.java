package app.feed.response;

import java.io.Serializable;

/**
 * The "reel_feed" section of full_detail_info. No caller reads its fields yet.
 */
public class ReelFeed implements Serializable {
}
