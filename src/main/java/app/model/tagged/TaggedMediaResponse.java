package app.model.tagged;

import java.io.Serializable;

/**
 * Reply of the tagged-media graphql query. No caller reads its fields yet.
 */
public class TaggedMediaResponse implements Serializable {
}
