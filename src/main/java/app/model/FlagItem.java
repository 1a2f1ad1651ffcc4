/*
 * Parcelable entry pairing a string code and a name with an int image value. The three-argument
 * constructor and the parcel layout both use the order code, image, name, which differs from the
 * field declaration order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FlagItem implements Parcelable {
    public static final Creator<FlagItem> CREATOR = new Creator<FlagItem>() {
        @Override
        public FlagItem createFromParcel(Parcel in) {
            return new FlagItem(in);
        }

        @Override
        public FlagItem[] newArray(int size) {
            return new FlagItem[size];
        }
    };
    private String flagCode;
    private String flagName;
    private int flagImage;

    /**
     * Leaves all three fields unset: null strings and image 0.
     */
    public FlagItem() {
    }

    /**
     * The argument order is code, image, name, with the image before the name.
     */
    public FlagItem(String flagCode, int flagImage, String flagName) {
        this.flagCode = flagCode;
        this.flagImage = flagImage;
        this.flagName = flagName;
    }

    /**
     * Mirrors writeToParcel as string, int, string; reading the int at another position would
     * misalign every later read.
     */
    public FlagItem(Parcel in) {
        flagCode = in.readString();
        flagImage = in.readInt();
        flagName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFlagCode() {
        return flagCode;
    }

    public int getFlagImage() {
        return flagImage;
    }

    public String getFlagName() {
        return flagName;
    }

    public void setFlagCode(String flagCode) {
        this.flagCode = flagCode;
    }

    public void setFlagImage(int flagImage) {
        this.flagImage = flagImage;
    }

    public void setFlagName(String flagName) {
        this.flagName = flagName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(flagCode);
        dest.writeInt(flagImage);
        dest.writeString(flagName);
    }
}
