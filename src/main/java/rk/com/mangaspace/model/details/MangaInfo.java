/*
 * Holds the parsed details of one manga and carries them between components as a Parcelable. The
 * public constructor sets the nine fields once; youtubeVideos is the only field that can change
 * later. writeToParcel and the Parcel constructor must list the fields in the same order, because
 * a Parcel stores values by position, not by name.
 */
package rk.com.mangaspace.model.details;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Details of one manga as read from its page. It travels from the fetcher to the info screen, the
 * details tab, the downloads screen and the download service.
 */
public class MangaInfo implements Parcelable {
    private String name;
    private String author;
    private String artist;
    private String status;
    private ArrayList<String> genres;
    private String plot;
    private String chapters;
    private String imageUrl;
    private String lastChapter;

    /**
     * Related videos as the raw search answer, set by the info screen for the videos tab.
     */
    public String youtubeVideos;

    /**
     * youtubeVideos is not a parameter, so it starts as null here.
     */
    public MangaInfo(String name, String author, String artist, String status, ArrayList<String> genres,
                     String plot, String chapters, String imageUrl, String lastChapter) {
        this.name = name;
        this.author = author;
        this.artist = artist;
        this.status = status;
        this.genres = genres;
        this.plot = plot;
        this.chapters = chapters;
        this.imageUrl = imageUrl;
        this.lastChapter = lastChapter;
    }

    protected MangaInfo(Parcel in) {
        name = in.readString();
        author = in.readString();
        artist = in.readString();
        status = in.readString();
        // createStringArrayList pairs with writeStringList below; a null list that was written
        // comes back as null.
        genres = in.createStringArrayList();
        plot = in.readString();
        chapters = in.readString();
        imageUrl = in.readString();
        lastChapter = in.readString();
        // youtubeVideos is read last because it is written last. A new field must go at the same
        // place in both methods.
        youtubeVideos = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show in this object.
     */
    public ArrayList<String> getGenres() {
        return genres;
    }

    public String getPlot() {
        return plot;
    }

    /**
     * The number of the newest chapter, read from the link text of the listing's last row.
     */
    public String getChapters() {
        return chapters;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the same imageUrl field as getImageUrl.
     */
    public String getCoverUrl() {
        return imageUrl;
    }

    /**
     * The last cell of the chapter listing's last row: the chapter count.
     */
    public String getLastChapter() {
        return lastChapter;
    }

    /**
     * The page shows no release date, last update or reading direction: these stay null.
     */
    public String getReleaseDate() {
        return null;
    }

    public String getReadingDirection() {
        return null;
    }

    public String getLastUpdated() {
        return null;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(artist);
        dest.writeString(status);
        dest.writeStringList(genres);
        dest.writeString(plot);
        dest.writeString(chapters);
        dest.writeString(imageUrl);
        dest.writeString(lastChapter);
        dest.writeString(youtubeVideos);
    }

    /**
     * The platform uses this to rebuild instances, for example from Intent extras; newArray
     * creates typed arrays.
     */
    public static final Creator<MangaInfo> CREATOR = new Creator<MangaInfo>() {
        @Override
        public MangaInfo createFromParcel(Parcel in) {
            return new MangaInfo(in);
        }

        @Override
        public MangaInfo[] newArray(int size) {
            return new MangaInfo[size];
        }
    };
}
