package rk.com.mangaspace.settings.widget_fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import rk.com.mangaspace.R;
import rk.com.mangaspace.model.latest.UpdateList;
import rk.com.mangaspace.scraper.LatestFetcher;
import rk.com.mangaspace.database.favorites.FavoritesContract;
import rk.com.mangaspace.network.NetworkChecker;

/**
 * Builds the widget rows for the action the service was bound with. shownItems holds the shown
 * rows for either action.
 */
class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory{

    /* Tag for logging */
    private static final String TAG = "a";

    /* Context of the calling class */
    private Context context;

    /* Action for listviewservice: favorites/latest_releases */
    private String action;

    /* Network checker for checking live network connection */
    private NetworkChecker networkChecker = new NetworkChecker();

    /*
    * Task to execute while loading shownItems
    * */
    @SuppressLint("StaticFieldLeak")
    private AsyncTask<Void, Void, ArrayList<UpdateList.UpdateEntry>> loadTask;

    /*
    * Items shown in the widget
    * */
    private ArrayList<UpdateList.UpdateEntry> shownItems;

    /**
     * allReleases holds the whole fetched feed, and favoriteItems the favorites dated today. A
     * clicked row sends the title of its own entry in shownItems once either is loaded.
     */
    private ArrayList<UpdateList.UpdateEntry> allReleases;
    private ArrayList<UpdateList.UpdateEntry> favoriteItems;

    WidgetViewsFactory(Context context, Intent intent){
        this.context = context;
        action = intent.getAction();
    }

    /**
     * To be called on the load task
     * Fetches the latest released items from network
     */
    private ArrayList<UpdateList.UpdateEntry> loadLatestReleases(){
        ArrayList<UpdateList.UpdateEntry> latestReleases;

        latestReleases = LatestFetcher.fetchLatestUpdates();
        // A null or empty feed is returned unchanged, and onDataSetChanged then keeps the previous
        // rows.
        if (latestReleases != null && latestReleases.size() > 0) {
            allReleases = latestReleases;
            latestReleases = filterTodayItems(latestReleases);
        }

        return latestReleases;
    }

    /**
     * Filter the items to be shown in the widget
     * @param listToFilter list having the feed items
     * @return ArrayList containing the manga items released today
     */
    private ArrayList<UpdateList.UpdateEntry> filterTodayItems(
            ArrayList<UpdateList.UpdateEntry> listToFilter){
        ArrayList<UpdateList.UpdateEntry> filteredItems = new ArrayList<>();

        // The feed is read newest first. The scan stops at the first "yesterday" entry; other
        // dates before it are skipped. Comparison ignores case.
        for (UpdateList.UpdateEntry mangaEntry : listToFilter){
            if (mangaEntry.getDate().toLowerCase().equals("today"))
                filteredItems.add(mangaEntry);
            else if (mangaEntry.getDate().toLowerCase().equals("yesterday"))
                break;
        }

        for (UpdateList.UpdateEntry mangaEntry : filteredItems){
            ArrayList<String> chapters = new ArrayList<>(1);
            // Each entry needs at least one chapter, and each chapter string must start with the
            // title. Example: title "Foo", chapters ["Foo 12", "Foo 10"] gives "Foo  10 - 12".
            // With one chapter "Foo 12" it gives "Foo  12".
            String firstChapter = mangaEntry.getChapters().get(0);
            String lastChapter = mangaEntry.getChapters().get(mangaEntry.getChapters().size()-1);
            if (firstChapter.equals(lastChapter))
                lastChapter = "";

            if (!lastChapter.isEmpty())
                chapters.add(mangaEntry.getTitle() + " " +
                        lastChapter.subSequence(
                                mangaEntry.getTitle().length(), lastChapter.length()) +
                        " -" + firstChapter.subSequence(
                        mangaEntry.getTitle().length(), firstChapter.length()));
            else
                chapters.add(mangaEntry.getTitle() + " " +
                        firstChapter.subSequence(
                                mangaEntry.getTitle().length(), firstChapter.length()));
            // The entry is changed in place, so every list holding the same entry objects sees the
            // single combined line.
            mangaEntry.setChapters(chapters);
        }

        return filteredItems;
    }

    /**
     * To be called on the load task
     * Fetches the latest released favorite items from network
     */
    private ArrayList<UpdateList.UpdateEntry> loadFavorites(){
        ArrayList<UpdateList.UpdateEntry> feedFavorites = new ArrayList<>();
        ArrayList<UpdateList.UpdateEntry> feed = LatestFetcher.fetchLatestUpdates();

        /* Cursor to query and get the favorites table */
        Cursor cursor = context.getContentResolver().query(
                FavoritesContract.favoritesUri,
                null,
                null,
                null,
                null);

        /* Loop to match favorites in the live feed */
        if (cursor != null) {
            // Titles must match exactly. A favorite matching several feed entries adds each of
            // them.
            while (cursor.moveToNext()) {
                String favoriteMangaName = cursor.getString(
                        cursor.getColumnIndex("favorites_name"));

                if (feed != null) {
                    for (UpdateList.UpdateEntry feedEntry : feed) {
                        if (favoriteMangaName.equals(feedEntry.getTitle())) {
                            feedFavorites.add(feedEntry);
                        }
                    }
                }

            }
            cursor.close();
        }

        ArrayList<UpdateList.UpdateEntry> todayFavorites = new ArrayList<>();
        for (UpdateList.UpdateEntry mangaEntry : feedFavorites){
            if (mangaEntry.getDate().toLowerCase().equals("today"))
                todayFavorites.add(mangaEntry);
        }

        favoriteItems = todayFavorites;

        // favoriteItems was assigned before this call but holds the same entry objects, so its
        // chapters get rewritten too. Its order matches the shown rows.
        todayFavorites = filterTodayItems(todayFavorites);

        return todayFavorites;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public synchronized void onDataSetChanged() {

        /*
        * Creating a new load task to load info
        * */
        try {

            /*
            * Executing the load task to load the manga info
            * */
            loadTask = new AsyncTask<Void, Void, ArrayList<UpdateList.UpdateEntry>>() {

                @Override
                protected ArrayList<UpdateList.UpdateEntry> doInBackground(Void... voids) {
                    // For any other action the task yields null, and the previous rows stay.
                    if (action.equals("rk.com.mangaspace.listviewservice.latest_releases_widget")) {
                        return loadLatestReleases();
                    } else if (action.equals("rk.com.mangaspace.listviewservice.favorites_widget")) {
                        return loadFavorites();
                    } else
                        return null;
                }
            };

            if (loadTask.getStatus() != AsyncTask.Status.RUNNING
                    || loadTask.getStatus() == AsyncTask.Status.FINISHED) {

                if (networkChecker.isOnline(context)) {

                    ArrayList<UpdateList.UpdateEntry> loadedInfo = loadTask.execute().get();

                    /*
                     * Assigning the loadedInfo array to 'shownItems' on complete
                     * */
                    if (loadedInfo != null && loadedInfo.size() > 0) {
                        shownItems = loadedInfo;
                    }

                } else {
                    Log.i(TAG, "no network for widget update");
                }
            }

        } catch (InterruptedException e) {
            Log.e(TAG, "widget update interrupted");
            e.printStackTrace();
        } catch (ExecutionException e) {
            Log.e(TAG, "widget update failure");
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        if (shownItems == null)
            return 0;
        return shownItems.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), R.layout.widget_textview_layout);
        try {
            // If there is no row at this position or the entry has no chapters, the exception is
            // caught and the row is left without text.
            remoteViews.setTextViewText(R.id.widget_manga_product_name,
                    shownItems.get(position).getChapters().get(0));
        } catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }

        final Intent fillInIntent = new Intent();
        // The click title is the shown row's: a refresh with nothing today keeps the earlier rows
        // while the feed and today's favorites change.
        if (allReleases != null && action.equals("rk.com.mangaspace.listviewservice.latest_releases_widget"))
            fillInIntent.putExtra("mangaNameWidget",
                    shownItems.get(position).getTitle());
        else if (favoriteItems != null && action.equals("rk.com.mangaspace.listviewservice.favorites_widget"))
            fillInIntent.putExtra("mangaNameWidget",
                    shownItems.get(position).getTitle());
        remoteViews.setOnClickFillInIntent(R.id.widget_manga_product_name, fillInIntent);

        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the widget host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, which is treated as stable across refreshes.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
