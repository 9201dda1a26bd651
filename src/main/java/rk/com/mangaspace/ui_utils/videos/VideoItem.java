/*
 * Parcelable record of a video's thumbnail, title and id, which lets it travel in Bundles and
 * Intents.
 */
package rk.com.mangaspace.ui_utils.videos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of the videos tab.
 */
public class VideoItem implements Parcelable {
    /**
     * Public and mutable; the parcel copies whatever the fields hold when it is written.
     */
    public String thumbnail;
    public String title;
    public String videoId;

    public VideoItem(String thumbnail, String title, String videoId) {
        this.thumbnail = thumbnail;
        this.title = title;
        this.videoId = videoId;
    }

    protected VideoItem(Parcel in) {
        thumbnail = in.readString();
        title = in.readString();
        videoId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the fields back in this same order: thumbnail, title, then
        // videoId.
        dest.writeString(thumbnail);
        dest.writeString(title);
        dest.writeString(videoId);
    }

    /**
     * The platform looks up this public static field to rebuild items.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
