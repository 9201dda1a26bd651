/*
 * Flattens five groups of manga summaries into one list while keeping each group's size, and
 * carries both across Android Parcel boundaries. The public constructor copies the groups in order
 * into entries, and the five counts let a reader find where each group starts. For example, sizes
 * 2, 0, 3, 1 and 4 give ten entries, with the third group at indices 2 to 4. writeToParcel and the
 * Parcel constructor must keep the same field order, and CREATOR is what Android uses to rebuild
 * instances.
 */
package rk.com.mangaspace.model.groups;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Contains list of updated groups
 */

public class UpdateGroups implements Parcelable {

    /**
     * Group one's items come first, then group two's, and so on; nothing but the five counts marks
     * where one group ends.
     */
    private ArrayList<MangaCategories.MangaSummary> entries=new ArrayList<>();
    private final int firstCount;
    private final int secondCount;
    private final int thirdCount;
    private final int fourthCount;
    private final int fifthCount;

    protected UpdateGroups(Parcel in) {

        // readList appends into the list, which starts empty; reading the list before the five
        // ints matches the order writeToParcel uses.
        in.readList(entries,MangaCategories.MangaSummary.class.getClassLoader());
        firstCount = in.readInt();
        secondCount = in.readInt();
        thirdCount = in.readInt();
        fourthCount = in.readInt();
        fifthCount = in.readInt();
    }

    /**
     * Needs at least five inner lists, or get throws IndexOutOfBoundsException; any lists past the
     * fifth are ignored.
     */
    public UpdateGroups(ArrayList<ArrayList<MangaCategories.MangaSummary>> elements) {

        //load counts of each group
        firstCount=elements.get(0).size();
        secondCount=elements.get(1).size();
        thirdCount=elements.get(2).size();
        fourthCount=elements.get(3).size();
        fifthCount=elements.get(4).size();

        //load entries
        for (int i=0;i<firstCount;i++){
            entries.add(elements.get(0).get(i));
        }
        for (int i=0;i<secondCount;i++){
            entries.add(elements.get(1).get(i));
        }
        for (int i=0;i<thirdCount;i++){
            entries.add(elements.get(2).get(i));
        }
        for (int i=0;i<fourthCount;i++){
            entries.add(elements.get(3).get(i));
        }
        for (int i=0;i<fifthCount;i++){
            entries.add(elements.get(4).get(i));
        }


    }

    public ArrayList<MangaCategories.MangaSummary> getEntries() {
        return entries;
    }

    public int getFirstCount() {
        return firstCount;
    }

    public int getSecondCount() {
        return secondCount;
    }

    public int getThirdCount() {
        return thirdCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFourthCount() {
        return fourthCount;
    }

    public int getFifthCount() {
        return fifthCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads; reordering either side would
        // assign counts to the wrong groups.
        dest.writeList(entries);
        dest.writeInt(firstCount);
        dest.writeInt(secondCount);
        dest.writeInt(thirdCount);
        dest.writeInt(fourthCount);
        dest.writeInt(fifthCount);
    }

    static class UpdateGroupsCreator implements Parcelable.Creator<UpdateGroups> {

        @Override
        public UpdateGroups createFromParcel(Parcel in) {
            return new UpdateGroups(in);
        }

        @Override
        public UpdateGroups[] newArray(int size) {
            return new UpdateGroups[size];
        }
    }

    public static final Creator<UpdateGroups> CREATOR = new UpdateGroupsCreator();
}
