/*
 * One element of an EdgeList. Gson places the object under the node key into node and leaves it
 * null if that key is absent.
 */
package app.media.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EdgeNode implements Serializable {

    @SerializedName("node")
    private MediaNode node;

    public MediaNode getNode() {
        return node;
    }

    public void setNode(MediaNode node) {
        this.node = node;
    }
}
