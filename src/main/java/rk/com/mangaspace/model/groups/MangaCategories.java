/*
 * Pairs a fixed list of main-screen category paths with MangaSummary, a Parcelable record of a
 * manga's id, title, cover, reading direction and author. A MangaSummary does not change once
 * built, and it is rebuilt from a Parcel through its named creator class.
 */
package rk.com.mangaspace.model.groups;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

/**
 * The categories shown on the main screen, and the summary of a manga in them.
 */
public class MangaCategories {

    /**
     * The path after /popular/ of each main-screen category, in the screen's row order.
     */
    public static List<String> categoryPaths = Arrays.asList("action", "adventure", "comedy", "fantasy", "romance");

    public static class MangaSummary implements Parcelable {
        private String id;
        private String title;
        private String cover;
        private String readingDirection;
        private String author;

        /**
         * Arguments follow the field order. All five are Strings, so swapping two of them still
         * compiles.
         */
        public MangaSummary(String id, String title, String cover, String readingDirection, String author) {
            this.id = id;
            this.title = title;
            this.cover = cover;
            this.readingDirection = readingDirection;
            this.author = author;
        }

        /**
         * Fields are read in the order writeToParcel writes them.
         */
        protected MangaSummary(Parcel in) {
            id = in.readString();
            title = in.readString();
            cover = in.readString();
            readingDirection = in.readString();
            author = in.readString();
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public String getReadingDirection() {
            return readingDirection;
        }

        public String getAuthor() {
            return author;
        }

        @Override
        public int describeContents() {
            // None of the fields is a file descriptor, hence 0.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A change to this order needs the same change in the Parcel constructor, or the
            // fields come back shifted.
            dest.writeString(id);
            dest.writeString(title);
            dest.writeString(cover);
            dest.writeString(readingDirection);
            dest.writeString(author);
        }

        /**
         * A named class takes the place of an anonymous one. The platform finds it only through
         * the public static CREATOR field below.
         */
        static class MangaSummaryCreator implements Parcelable.Creator<MangaSummary> {

            @Override
            public MangaSummary createFromParcel(Parcel in) {
                return new MangaSummary(in);
            }

            @Override
            public MangaSummary[] newArray(int size) {
                return new MangaSummary[size];
            }
        }

        public static final Creator<MangaSummary> CREATOR = new MangaSummaryCreator();
    }
}
