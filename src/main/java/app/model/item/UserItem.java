package app.model.item;

import java.io.Serializable;

/**
 * One user of a following list (UserListResponse.users). No caller reads its fields yet.
 */
public class UserItem implements Serializable {
}
