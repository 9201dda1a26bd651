/*
 * Checks two model rules under Robolectric. A MangaInfo written into a Parcel and read back keeps
 * every field the screens read, including the youtubeVideos string set after construction.
 * ColumnUtils.getColumnCount gives one column on a narrow screen and five on a wide one.
 */
package rk.com.mangaspace;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import rk.com.mangaspace.model.details.MangaInfo;
import rk.com.mangaspace.ui_utils.layout.ColumnUtils;

/**
 * Rules of the shared model classes that the screens rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void mangaInfoSurvivesAParcelWithItsVideos() {
        // Only the getters listed in the assertion are compared after the round trip, so the third
        // and fourth constructor arguments are not checked here.
        MangaInfo info = new MangaInfo("Iron Lotus", "Mei Arakawa", "Rin Sato", "Ongoing",
                new ArrayList<>(Arrays.asList("Action", "Drama")), "A retired guard.", "3", "http://host/cover.jpg", "4");
        // The field is set after construction, so the round trip also proves the Parcel code
        // writes and reads it and not just the constructor values.
        info.youtubeVideos = "{\"items\":[]}";

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(info, 0);
        // Rewinding to position 0 is required before reading; without it the read would start
        // after the data just written.
        parcel.setDataPosition(0);
        MangaInfo copy = parcel.readParcelable(MangaInfo.class.getClassLoader());
        parcel.recycle();

        // Comparing two lists in one assertEquals reports every differing field in a single
        // failure message.
        assertEquals(Arrays.asList("Iron Lotus", "Mei Arakawa", Arrays.asList("Action", "Drama"), "A retired guard.", "3",
                        "http://host/cover.jpg", "4", "{\"items\":[]}"),
                Arrays.asList(copy.getName(), copy.getAuthor(), copy.getGenres(), copy.getPlot(), copy.getChapters(),
                        copy.getImageUrl(), copy.getLastChapter(), copy.youtubeVideos));
    }

    @Test
    public void coverGridsHaveAtLeastOneColumnAndMoreOnWideScreens() {
        Context context = RuntimeEnvironment.getApplication();
        // setQualifiers changes the running configuration, so the same context reports the new
        // width on the next call; 120dp must still give one column, never zero.
        RuntimeEnvironment.setQualifiers("w120dp-h600dp");
        assertEquals(1, ColumnUtils.getColumnCount(context));
        RuntimeEnvironment.setQualifiers("w1024dp-h768dp");
        assertEquals(5, ColumnUtils.getColumnCount(context));
    }
}
