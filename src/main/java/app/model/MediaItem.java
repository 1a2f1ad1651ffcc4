/*
 * Parcelable media entry with a name, a path and a video flag. The two-argument constructor leaves
 * the flag false, so those items count as non-video until setVideo is called. The parcel order is
 * name, path, then the flag as one byte.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaItem implements Parcelable {
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
    private String imageName;
    private String imagePath;
    private boolean isVideo;

    /**
     * The parameters itemName and itemPath fill the imageName and imagePath fields.
     */
    public MediaItem(String itemName, String itemPath) {
        this.imageName = itemName;
        this.imagePath = itemPath;
    }

    public MediaItem(String itemName, String itemPath, boolean isVideo) {
        this.imageName = itemName;
        this.imagePath = itemPath;
        this.isVideo = isVideo;
    }

    /**
     * Any nonzero byte reads as true; writeToParcel writes 1 for a video and 0 otherwise.
     */
    public MediaItem(Parcel in) {
        imageName = in.readString();
        imagePath = in.readString();
        isVideo = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageName);
        dest.writeString(imagePath);
        dest.writeByte((byte) (isVideo ? 1 : 0));
    }
}
