/*
 * Top of the media response chain. Gson fills graphql, whose MediaWrapper holds shortcode_media,
 * so reading a post means walking these getters in turn, and any level may be null.
 */
package app.media.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GraphqlResponse implements Serializable {

    @SerializedName("graphql")
    private MediaWrapper graphql;

    public MediaWrapper getGraphql() {
        return graphql;
    }

    public void setGraphql(MediaWrapper graphql) {
        this.graphql = graphql;
    }
}
