/*
 * Parcelable description of one file: name, path, int size, a modification date kept as a string,
 * and a selection flag. The selection flag travels through the parcel too, so a list rebuilt from
 * a Parcel keeps which items were selected. Field order in writeToParcel and in the Parcel
 * constructor must stay identical.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FileItem implements Parcelable {
    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };
    /**
     * False for an item made with the no-argument constructor.
     */
    private boolean isItemSelected;
    /**
     * An int, so sizes above 2,147,483,647 cannot be held.
     */
    private int itemSize;
    /**
     * Stored as text; nothing in this class parses or validates its format.
     */
    private String itemModificationDate;
    private String itemName;
    private String itemPath;

    /**
     * Leaves the strings null, the size 0 and the selection false until setters run.
     */
    public FileItem() {
    }

    public FileItem(Parcel in) {
        itemName = in.readString();
        itemPath = in.readString();
        itemSize = in.readInt();
        itemModificationDate = in.readString();
        isItemSelected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getItemModificationDate() {
        return itemModificationDate;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemPath() {
        return itemPath;
    }

    public int getItemSize() {
        return itemSize;
    }

    public boolean isItemSelected() {
        return isItemSelected;
    }

    public void setItemModificationDate(String itemModificationDate) {
        this.itemModificationDate = itemModificationDate;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemPath(String itemPath) {
        this.itemPath = itemPath;
    }

    public void setItemSelected(boolean itemSelected) {
        isItemSelected = itemSelected;
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemName);
        dest.writeString(itemPath);
        dest.writeInt(itemSize);
        dest.writeString(itemModificationDate);
        dest.writeByte((byte) (isItemSelected ? 1 : 0));
    }
}
