/*
 * Click callback passing an int type code along with a ReelMedia.
 */
package app.listeners;

import app.model.reels.ReelMedia;

public interface UserListClickListener {
    void userListClick(int type, ReelMedia reelMedia);
}
