package app.media.response;

import com.google.gson.annotations.SerializedName;

/**
 * The post of a "?__a=1" reply: a media node that, for a carousel, also lists its children.
 */
public class ShortcodeMedia extends MediaNode {

    /**
     * Null unless the post is a carousel.
     */
    @SerializedName("edge_sidecar_to_children")
    private EdgeList edge_sidecar_to_children;

    /**
     * Returned as parsed. Callers must test for null before walking the children.
     */
    public EdgeList getEdge_sidecar_to_children() {
        return edge_sidecar_to_children;
    }
}
