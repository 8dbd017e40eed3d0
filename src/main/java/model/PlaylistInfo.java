package model;

import android.os.Parcel;
import android.os.Parcelable;

/** A video play list handed to the recent list; nothing in it is read there. */
public class PlaylistInfo implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<PlaylistInfo> CREATOR = new Creator<PlaylistInfo>() {
        @Override
        public PlaylistInfo createFromParcel(Parcel in) {
            return new PlaylistInfo();
        }

        @Override
        public PlaylistInfo[] newArray(int size) {
            return new PlaylistInfo[size];
        }
    };
}
