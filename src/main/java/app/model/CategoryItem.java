/*
 * Parcelable holder of an int icon value, a name and a key, which lets items be placed in a Bundle
 * or Intent. writeToParcel and the Parcel constructor must agree on one order: the int, then the
 * name, then the key.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryItem implements Parcelable {
    /**
     * Android looks up this static CREATOR to rebuild items from a Parcel and to allocate typed
     * arrays, so it must stay public, static and named CREATOR.
     */
    public static final Creator<CategoryItem> CREATOR = new Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel in) {
            return new CategoryItem(in);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };
    private int itemIcon;
    private String itemName;
    private String itemKey;

    public CategoryItem(int itemIcon, String itemName, String itemKey) {
        this.itemIcon = itemIcon;
        this.itemName = itemName;
        this.itemKey = itemKey;
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them; swapping the two string reads
     * would silently swap name and key.
     */
    public CategoryItem(Parcel in) {
        itemIcon = in.readInt();
        itemName = in.readString();
        itemKey = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getItemIcon() {
        return itemIcon;
    }

    public String getItemKey() {
        return itemKey;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemIcon(int itemIcon) {
        this.itemIcon = itemIcon;
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemIcon);
        dest.writeString(itemName);
        dest.writeString(itemKey);
    }
}
