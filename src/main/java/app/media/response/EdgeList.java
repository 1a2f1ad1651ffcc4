/*
 * Holds the edges array of a connection-style JSON result, with each edge wrapping one MediaNode.
 * The list is null, not empty, when the key is absent.
 */
package app.media.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EdgeList implements Serializable {

    @SerializedName("edges")
    private List<EdgeNode> edges;

    public List<EdgeNode> getEdges() {
        return edges;
    }

    public void setEdges(List<EdgeNode> edges) {
        this.edges = edges;
    }
}
