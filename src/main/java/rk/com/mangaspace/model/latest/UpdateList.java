/*
 * Models the latest-updates feed: UpdateList holds a growable list of UpdateEntry items. Each
 * entry is one manga with its slug, title, new chapter labels, update date text and hot flag.
 * LatestFetcher fills the list through getEntries. Each entry can travel in a Parcel, but
 * UpdateList itself cannot.
 */
package rk.com.mangaspace.model.latest;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Contains a list of updated manga entries
 */

public class UpdateList {
    /**
     * Starts empty; callers add entries through the list returned by getEntries, since there is no
     * add method here.
     */
    private ArrayList<UpdateEntry> entries=new ArrayList<>();

    /**
     * the object that holds the entries
     */
    public static class UpdateEntry implements Parcelable{
        private String slug;
        private String title;
        private ArrayList<String> chapters;
        private String date;
        private boolean hot;

        /**
         * Reads the fields in exactly the order writeToParcel writes them; hot comes back true for
         * any nonzero byte.
         */
        protected UpdateEntry(Parcel in) {
            slug = in.readString();
            title = in.readString();
            chapters = in.createStringArrayList();
            date = in.readString();
            hot = in.readByte() != 0;
        }

        /**
         * Stores the chapters list by reference, so later changes to the caller's list show up in
         * this entry.
         */
        public UpdateEntry(String slug, String title, ArrayList<String> chapters, String date, boolean hot) {
            this.slug = slug;
            this.title = title;
            this.chapters = chapters;
            this.date = date;
            this.hot = hot;
        }

        public String getSlug() {
            return slug;
        }

        /**
         * Replaces the whole chapters reference rather than copying items into the existing list.
         */
        public void setChapters(ArrayList<String> chapters) {
            this.chapters = chapters;
        }

        public ArrayList<String> getChapters() {
            return chapters;
        }

        public String getDate() {
            return date;
        }

        public boolean isHot() {
            return hot;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(slug);
            dest.writeString(title);
            dest.writeStringList(chapters);
            dest.writeString(date);
            // The boolean is written as one byte, 1 for true and 0 for false, which the Parcel
            // constructor turns back into a boolean.
            dest.writeByte((byte) (hot ? 1 : 0));
        }

        static class UpdateEntryCreator implements Parcelable.Creator<UpdateEntry> {

            @Override
            public UpdateEntry createFromParcel(Parcel in) {
                return new UpdateEntry(in);
            }

            @Override
            public UpdateEntry[] newArray(int size) {
                return new UpdateEntry[size];
            }
        }

        public static final Creator<UpdateEntry> CREATOR = new UpdateEntryCreator();
    }

    /**
     * Returns the live list, which is how LatestFetcher appends each parsed entry.
     */
    public ArrayList<UpdateEntry> getEntries() {
        return entries;
    }
}
