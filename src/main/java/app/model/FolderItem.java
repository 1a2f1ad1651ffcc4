/*
 * Parcelable folder record holding an int image value, a name, a file count and the FileItem list
 * itself. The nested list is written with writeTypedList and rebuilt with createTypedArrayList
 * using FileItem.CREATOR, so FileItem's parcel layout is part of this class's layout. The count is
 * stored separately and never derived from the list, so the two can disagree.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FolderItem implements Parcelable {
    public static final Creator<FolderItem> CREATOR = new Creator<FolderItem>() {
        @Override
        public FolderItem createFromParcel(Parcel in) {
            return new FolderItem(in);
        }

        @Override
        public FolderItem[] newArray(int size) {
            return new FolderItem[size];
        }
    };
    private int itemImage;
    private int itemTotalFiles;
    private String itemName;
    private ArrayList<FileItem> list;

    public FolderItem() {
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes to that list show up
     * in this item.
     */
    public FolderItem(int itemImage, String itemName, int itemTotalFiles, ArrayList<FileItem> itemList) {
        this.itemImage = itemImage;
        this.itemName = itemName;
        this.itemTotalFiles = itemTotalFiles;
        this.list = itemList;
    }

    public FolderItem(Parcel in) {
        itemImage = in.readInt();
        itemName = in.readString();
        itemTotalFiles = in.readInt();
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        list = in.createTypedArrayList(FileItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getItemImage() {
        return itemImage;
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemTotalFiles() {
        return itemTotalFiles;
    }

    public ArrayList<FileItem> getList() {
        return list;
    }

    public void setItemImage(int itemImage) {
        this.itemImage = itemImage;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemTotalFiles(int itemTotalFiles) {
        this.itemTotalFiles = itemTotalFiles;
    }

    public void setList(ArrayList<FileItem> list) {
        this.list = list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemImage);
        dest.writeString(itemName);
        dest.writeInt(itemTotalFiles);
        dest.writeTypedList(list);
    }
}
