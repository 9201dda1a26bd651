package rk.com.mangaspace.ui_utils.offline_manga;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class OfflineMangaFragment extends Fragment
{
    private ArrayList<OfflineMangaItem> mangaList;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The argument passed to this overridden callback is forwarded unchanged before setRetainInstance(true) is
        // called.
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }


    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show here.
     */
    public void setMangaList(ArrayList<OfflineMangaItem> inMangaList)
    {
        mangaList = inMangaList;

    }

    /**
     * Returns null until setMangaList has been called.
     */
    public ArrayList<OfflineMangaItem> getMangaList()
    {
        return mangaList;
    }

}
