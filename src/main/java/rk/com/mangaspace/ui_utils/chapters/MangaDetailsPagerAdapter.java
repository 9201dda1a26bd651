/*
 * Backs a three-page pager for one manga: position 0 is the details page, 1 is the chapter list,
 * and any other position is the related-videos page. Each call to getItem builds a new fragment
 * and passes it the constructor's data as bundle arguments.
 */
package rk.com.mangaspace.ui_utils.chapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import rk.com.mangaspace.model.details.MangaInfo;
import rk.com.mangaspace.ui_utils.videos.VideosFragment;

public class MangaDetailsPagerAdapter extends FragmentPagerAdapter {
    private String lastChapter;
    private MangaInfo mangaInfo;
    /**
     * Passed unchanged as a string argument to the videos page.
     */
    private String youtubeVideos;
    private Context context;

    public MangaDetailsPagerAdapter(Context context,
                                    FragmentManager fragmentManager,
                                    MangaInfo mangaInfo,
                                    String lastChapter,
                                    String youtubeVideos) {
        super(fragmentManager);
        this.context = context;
        this.lastChapter = lastChapter;
        this.mangaInfo = mangaInfo;
        this.youtubeVideos = youtubeVideos;
    }

    @Override
    public Fragment getItem(int position) {
        // The "mangaInfoObject" key matches the one MangaDetailsFragment reads back in
        // onCreateView.
        if (position == 0) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("mangaInfoObject", mangaInfo);

            MangaDetailsFragment detailsFragment = new MangaDetailsFragment();
            detailsFragment.setArguments(bundle);

            return detailsFragment;
        }

        // The chapters page gets the last-chapter string and the manga name, not the whole
        // MangaInfo.
        if (position == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("lastChapter", lastChapter);
            bundle.putString("mangaName", mangaInfo.getName());

            MangaChaptersFragment chaptersFragment = new MangaChaptersFragment();
            chaptersFragment.setArguments(bundle);

            return chaptersFragment;
        }

        // Reached for every position other than 0 and 1, including 2.
        Bundle bundle = new Bundle();
        bundle.putString("youtubeRelevantVideos", youtubeVideos);

        VideosFragment videosFragment = new VideosFragment();
        videosFragment.setArguments(bundle);

        return videosFragment;
    }

    @Override
    public int getCount() {
        // Three pages, matching positions 0, 1 and 2 in getItem.
        return 3;
    }
}
