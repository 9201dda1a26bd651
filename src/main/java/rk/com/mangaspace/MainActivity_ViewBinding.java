/*
 * Binds MainActivity's view fields to views found in a root view and clears them again. The
 * constructor looks up each of the 22 ids and casts each view to its field's type. unbind may then
 * run once: it drops its own reference to the activity and sets every bound field to null, so the
 * activity no longer holds the views.
 */
package rk.com.mangaspace;

import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rk.com.mangaspace.ui_utils.main_activity.auto_complete_text_view.CustomAutoCompleteTextView;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses a null here to detect a second call.
     */
    private MainActivity target;

    /**
     * Runs in field order: the toolbar and drawer come first, then the search views, then the five
     * category titles and their five recycler views. A missing id or wrong view type makes
     * findRequiredViewAsType throw with the field named in its message, and the fields assigned
     * before it stay set.
     */
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
        target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
        target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
        target.appName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'appName'", TextView.class);
        target.searchImage = Utils.findRequiredViewAsType(source, R.id.search_icon, "field 'searchImage'", ImageView.class);
        target.searchImageMic = Utils.findRequiredViewAsType(source, R.id.search_icon_mic, "field 'searchImageMic'", ImageView.class);
        target.customAutoCompleteTextView = Utils.findRequiredViewAsType(source, R.id.auto_complete_text_view, "field 'customAutoCompleteTextView'", CustomAutoCompleteTextView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.main_swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.offlineImage = Utils.findRequiredViewAsType(source, R.id.main_offline_image, "field 'offlineImage'", ImageView.class);
        target.mainLinearLayout = Utils.findRequiredViewAsType(source, R.id.main_linear_layout, "field 'mainLinearLayout'", LinearLayout.class);
        target.mainScrollView = Utils.findRequiredViewAsType(source, R.id.main_scrollView, "field 'mainScrollView'", NestedScrollView.class);
        target.actionCategoryTextView = Utils.findRequiredViewAsType(source, R.id.main_action_category_text_view, "field 'actionCategoryTextView'", TextView.class);
        target.adventureCategoryTextView = Utils.findRequiredViewAsType(source, R.id.main_adventure_category_text_view, "field 'adventureCategoryTextView'", TextView.class);
        target.comedyCategoryTextView = Utils.findRequiredViewAsType(source, R.id.main_comedy_category_text_view, "field 'comedyCategoryTextView'", TextView.class);
        target.fantasyCategoryTextView = Utils.findRequiredViewAsType(source, R.id.main_fantasy_category_text_view, "field 'fantasyCategoryTextView'", TextView.class);
        target.romanceCategoryTextView = Utils.findRequiredViewAsType(source, R.id.main_romance_category_text_view, "field 'romanceCategoryTextView'", TextView.class);
        target.actionRecyclerView = Utils.findRequiredViewAsType(source, R.id.main_recycler_view_action, "field 'actionRecyclerView'", RecyclerView.class);
        target.adventureRecyclerView = Utils.findRequiredViewAsType(source, R.id.main_recycler_view_adventure, "field 'adventureRecyclerView'", RecyclerView.class);
        target.comedyRecyclerView = Utils.findRequiredViewAsType(source, R.id.main_recycler_view_comedy, "field 'comedyRecyclerView'", RecyclerView.class);
        target.fantasyRecyclerView = Utils.findRequiredViewAsType(source, R.id.main_recycler_view_fantasy, "field 'fantasyRecyclerView'", RecyclerView.class);
        target.romanceRecyclerView = Utils.findRequiredViewAsType(source, R.id.main_recycler_view_romance, "field 'romanceRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        // Copied to a local so the field can be nulled before the views are cleared.
        MainActivity target = this.target;
        // A second call finds target null and throws IllegalStateException instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Each of the 22 fields set in the constructor is nulled here, so the activity keeps no
        // reference to these views after unbinding.
        target.toolbar = null;
        target.fab = null;
        target.drawer = null;
        target.navigationView = null;
        target.appName = null;
        target.searchImage = null;
        target.searchImageMic = null;
        target.customAutoCompleteTextView = null;
        target.swipeRefreshLayout = null;
        target.offlineImage = null;
        target.mainLinearLayout = null;
        target.mainScrollView = null;
        target.actionCategoryTextView = null;
        target.adventureCategoryTextView = null;
        target.comedyCategoryTextView = null;
        target.fantasyCategoryTextView = null;
        target.romanceCategoryTextView = null;
        target.actionRecyclerView = null;
        target.adventureRecyclerView = null;
        target.comedyRecyclerView = null;
        target.fantasyRecyclerView = null;
        target.romanceRecyclerView = null;
    }
}
