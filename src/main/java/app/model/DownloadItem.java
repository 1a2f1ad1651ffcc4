/*
 * Parcelable record of one download: id, name, origin and destination URLs, progress and two
 * status flags. The no-argument constructor starts an item as available but not downloading, with
 * progress 0 and null strings. writeToParcel and the Parcel constructor share one fixed order (id,
 * name, origin, destination, progress, downloading, available). That order differs from the field
 * declaration order, and only the parcel order matters.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadItem implements Parcelable {
    public static final Creator<DownloadItem> CREATOR = new Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };
    /**
     * Set to true by the no-argument constructor; the parcel constructor instead takes whatever
     * byte was written.
     */
    private boolean isItemAvailable;
    private boolean isItemDownloading;
    private long itemId;
    private String itemName;
    private String itemOriginUrl;
    private String itemDestinationUrl;
    private int itemProgress;

    public DownloadItem() {
        this.isItemAvailable = true;
    }

    /**
     * Any nonzero byte reads as true. For example, downloading true and available false are
     * written as bytes 1 and 0 and read back as true and false.
     */
    public DownloadItem(Parcel in) {
        itemId = in.readLong();
        itemName = in.readString();
        itemOriginUrl = in.readString();
        itemDestinationUrl = in.readString();
        itemProgress = in.readInt();
        isItemDownloading = in.readByte() != 0;
        isItemAvailable = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getItemDestinationUrl() {
        return itemDestinationUrl;
    }

    public long getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemOriginUrl() {
        return itemOriginUrl;
    }

    public int getItemProgress() {
        return itemProgress;
    }

    public boolean isItemAvailable() {
        return isItemAvailable;
    }

    public boolean isItemDownloading() {
        return isItemDownloading;
    }

    public void setItemAvailable(boolean itemAvailable) {
        isItemAvailable = itemAvailable;
    }

    public void setItemDestinationUrl(String itemDestinationUrl) {
        this.itemDestinationUrl = itemDestinationUrl;
    }

    public void setItemDownloading(boolean itemDownloading) {
        isItemDownloading = itemDownloading;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemOriginUrl(String itemOriginUrl) {
        this.itemOriginUrl = itemOriginUrl;
    }

    /**
     * Stores the value as given, with no range check.
     */
    public void setItemProgress(int itemProgress) {
        this.itemProgress = itemProgress;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(itemId);
        dest.writeString(itemName);
        dest.writeString(itemOriginUrl);
        dest.writeString(itemDestinationUrl);
        dest.writeInt(itemProgress);
        dest.writeByte((byte) (isItemDownloading ? 1 : 0));
        dest.writeByte((byte) (isItemAvailable ? 1 : 0));
    }
}
