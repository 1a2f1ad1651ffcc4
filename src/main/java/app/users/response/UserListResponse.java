/*
 * Holds one page of users from a list request as Gson reads it, along with the page size, the
 * status text and the cursor for the following page.
 */
package app.users.response;

import app.model.item.UserItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UserListResponse implements Serializable {

    @SerializedName("big_list")
    private boolean big_list;

    /**
     * Here the cursor is an int, whereas FeedResponse keeps next_max_id as a String. A value that
     * cannot be parsed as an int makes Gson fail, and an absent key gives 0.
     */
    @SerializedName("next_max_id")
    private int next_max_id;

    @SerializedName("page_size")
    private int page_size;

    @SerializedName("status")
    private String status;

    /**
     * The JSON key users maps to userList, so the getter and setter use that name. The list is
     * null when the key is absent.
     */
    @SerializedName("users")
    private ArrayList<UserItem> userList;

    public int getNext_max_id() {
        return next_max_id;
    }

    public int getPage_size() {
        return page_size;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<UserItem> getUserList() {
        return userList;
    }

    public boolean isBig_list() {
        return big_list;
    }

    public void setBig_list(boolean big_list) {
        this.big_list = big_list;
    }

    public void setNext_max_id(int next_max_id) {
        this.next_max_id = next_max_id;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserList(ArrayList<UserItem> userList) {
        this.userList = userList;
    }
}
