package app.model.search;

import java.io.Serializable;

/**
 * Reply of users/search. No caller reads its fields yet.
 */
public class SearchUserResponse implements Serializable {
}
