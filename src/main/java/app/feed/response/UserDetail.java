/*
 * Wraps the single user object found under the user key of a bundle's user_detail, which stays
 * null if that key is missing.
 */
package app.feed.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserDetail implements Serializable {

    @SerializedName("user")
    private UserInfo user;

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
