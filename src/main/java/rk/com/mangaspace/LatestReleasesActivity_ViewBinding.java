/*
 * Connects LatestReleasesActivity's annotated view fields to views inside a given root. The
 * constructor looks up each id and casts the view to the field's type, and ButterKnife.bind in the
 * activity's onCreate relies on this.
 */
package rk.com.mangaspace;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LatestReleasesActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields the constructor fills.
     */
    private LatestReleasesActivity target;

    /**
     * findRequiredViewAsType throws, naming the field, when an id is missing from source or
     * belongs to a view of another type. A layout change therefore fails at bind time rather than
     * leaving a null field, and the fields set before the failing one stay assigned.
     */
    public LatestReleasesActivity_ViewBinding(LatestReleasesActivity target, View source) {
        this.target = target;

        target.latestReleasesToolbar = Utils.findRequiredViewAsType(source, R.id.latest_releases_toolbar, "field 'latestReleasesToolbar'", Toolbar.class);
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.latest_releases_name, "field 'titleTextView'", TextView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.latest_releases_swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.latestReleasesToday = Utils.findRequiredViewAsType(source, R.id.latest_releases_today_text_view, "field 'latestReleasesToday'", TextView.class);
        target.latestReleasesYesterday = Utils.findRequiredViewAsType(source, R.id.latest_releases_yesterday_text_view, "field 'latestReleasesYesterday'", TextView.class);
        target.latestReleasesEarlier = Utils.findRequiredViewAsType(source, R.id.latest_releases_earlier_text_view, "field 'latestReleasesEarlier'", TextView.class);
        target.latestReleasesLinearLayout = Utils.findRequiredViewAsType(source, R.id.latest_releases_linear_layout, "field 'latestReleasesLinearLayout'", LinearLayout.class);
        target.todayRecyclerView = Utils.findRequiredViewAsType(source, R.id.latest_releases_recycler_view_today, "field 'todayRecyclerView'", RecyclerView.class);
        target.yesterdayRecyclerView = Utils.findRequiredViewAsType(source, R.id.latest_releases_recycler_view_yesterday, "field 'yesterdayRecyclerView'", RecyclerView.class);
        target.earlierRecyclerView = Utils.findRequiredViewAsType(source, R.id.latest_releases_recycler_view_earlier, "field 'earlierRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
