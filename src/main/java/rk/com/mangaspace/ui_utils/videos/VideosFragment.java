/*
 * Shows a grid of related videos and plays one when its card is tapped. The list comes from saved
 * instance state when present. Otherwise it is parsed from the "youtubeRelevantVideos" JSON
 * argument, reading each item's videoId, title and medium thumbnail URL. The inner adapter reads
 * the fragment's videos field directly, so the list must be built before the adapter is set. A tap
 * while online hands the video id to playVideo, which tries the YouTube app scheme and falls back
 * to a web watch page.
 */
package rk.com.mangaspace.ui_utils.videos;

import es.dmoral.toasty.Toasty;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rk.com.mangaspace.R;
import rk.com.mangaspace.network.NetworkChecker;

public class VideosFragment extends Fragment {
    
    private static final String TAG = "a";
    /**
     * Static flag that playVideo sets to true. This class never resets it.
     */
    public static boolean youtubeLaunched;
    
    /**
     * Holds parcelable VideoItem objects so that the list can go into the saved-state bundle.
     */
    private ArrayList<VideoItem> videos;
    
    public VideosFragment() {
    
    }
    
    // Number of columns of the grid depending upon the screen width,
    // with 180dp per column
    public static int spanCount(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 1080 px at density 3 is 360 dp, and 360 / 180 gives 2 columns. The cast
        // truncates, so 500 dp gives 2 and not 2.78.
        return (int) ( metrics.widthPixels / metrics.density / 180f );
    }
    
    /**
     * Checks whether device is a tablet or not.
     *
     * @return whether device is a tablet or not
     */
    private boolean isTablet() {
        // A smallest width of at least 600 dp counts as a tablet, whatever the orientation.
        int sw = getResources().getConfiguration().smallestScreenWidthDp;
        return sw >= 600;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring from the bundle skips JSON parsing. Because only a non-empty list is saved, an
        // empty result is reparsed from the arguments.
        if ( savedInstanceState != null && savedInstanceState.containsKey("videosObjects") )
            videos = savedInstanceState.getParcelableArrayList("videosObjects");
    
        View rootView = inflater.inflate(R.layout.fragment_videos, container, false);
    
        if ( videos == null ) {
            Bundle arguments = getArguments();
            // A missing argument leaves the list empty. The grid then shows no items rather than
            // failing.
            String relevantJson = arguments.getString("youtubeRelevantVideos");
            videos = new ArrayList<>();

            if ( relevantJson != null )
                try {
                    // Expected shape: an object with an "items" array, each item holding
                    // id.videoId, snippet.title and snippet.thumbnails.medium.url.
                    JSONArray jsonArray = new JSONObject(relevantJson).getJSONArray("items");
    
                    for ( int i = 0; i < jsonArray.length(); i++ ){
                        JSONObject object = jsonArray.getJSONObject(i);
    
                        String id = object.getJSONObject("id").getString("videoId");
                        String title = object.getJSONObject("snippet").getString("title");
                        String thumbnailUrl = object.getJSONObject("snippet")
                                .getJSONObject("thumbnails")
                                .getJSONObject("medium")
                                .getString("url");
                        VideoItem videoItem = new VideoItem(thumbnailUrl, title, id);
    
                        videos.add(videoItem);
                    }
                } catch (JSONException e) {
                    // A malformed item ends parsing, and the videos added before it are kept.
                    e.printStackTrace();
                    Log.e(TAG, "can't read relevant videos json");
                }
        }
        
        // Tablets use half the computed columns. For example, an 800 dp wide tablet gives 4 from
        // spanCount and then 2 columns.
        RecyclerView recyclerView = rootView.findViewById(R.id.fragment_videos_recycler_view);
        // For columns for staggered grid view layout manager.
        // The second parameter is the orientation in which the items are laid out i.e.
        // staggered in vertical or staggered in horizontal direction
        recyclerView.setLayoutManager(
                !isTablet() ?
                new StaggeredGridLayoutManager(spanCount(getContext()), StaggeredGridLayoutManager.VERTICAL) :
                new StaggeredGridLayoutManager(spanCount(getContext())/2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setHasFixedSize(true);
        // The adapter keeps no list of its own. It reads the videos field each time it is called.
        recyclerView.setAdapter(new VideosAdapter());
    
        return rootView;
    }
    
    // intent for playing youtube videos
    // Uri is created corresponding to the video's url
    public void playVideo(Context context, String id) {
        youtubeLaunched = true;
        // The app scheme is tried first. If no activity handles it, startActivity throws
        // ActivityNotFoundException and the web intent is used instead.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" +id));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(browse);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty or null list is not saved, so the next onCreateView parses the arguments again.
        if (videos != null && videos.size() > 0)
            outState.putParcelableArrayList("videosObjects", videos);
    }
    
    // Adapter class for creating views according to the json data.
    private class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.VideoViewHolder> {
    
        @Override
        public int getItemCount() {
            // The null check covers an adapter call made before onCreateView has assigned videos.
            if ( videos == null ) return 0;
            return videos.size();
        }
    
        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // convert the fragment list item into a view object
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_videos_list_item, parent, false);
            return new VideoViewHolder(view);
        }
    
        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {
            // load the thumbnail image from its url
            Glide.with(VideosFragment.this)
                    .load(videos.get(position).thumbnail)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_thumbnail)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE))
                    .into(holder.thumbnail);
    
            // set the video title
            holder.title.setText(videos.get(position).title);
    
            // The custom typeface is applied only when getActivity() returns non-null.
            if ( getActivity() != null ) {
                // Only the title gets a custom font. getActivity() is checked because it returns
                // null once the fragment is detached.
                holder.title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                        getActivity().getString(R.string.Ubuntu_Bold)));
            }
    
            // set the on click listener on the card view
            holder.container.setOnClickListener(v -> {
                // play the video on the click of the card view
                if ( new NetworkChecker().isOnline(getContext()) )
                    playVideo(getContext(), videos.get(position).videoId);
                else
                    Toasty.info(holder
                            .itemView.getContext(),
                            getString(R.string.no_network),
                            Toast.LENGTH_SHORT,
                            true).show();
            });
        }
    
        public class VideoViewHolder extends RecyclerView.ViewHolder {
        
            private CardView container;
            private ImageView thumbnail;
            private TextView title;
        
            public VideoViewHolder(View itemView) {
                // The ids keep their spelling from the layout, "frament". Renaming them requires
                // changing the layout file too.
                super(itemView);
                this.container = itemView.findViewById(R.id.frament_videos_list_item_container);
                this.thumbnail = itemView.findViewById(R.id.frament_videos_image);
                this.title = itemView.findViewById(R.id.frament_videos_title);
            }
        }
        
    }
    
}
