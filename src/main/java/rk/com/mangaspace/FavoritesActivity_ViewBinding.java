/*
 * Finds FavoritesActivity's five bound views by id in the given root view and assigns them to its
 * fields; unbind sets them back to null. Utils.findRequiredViewAsType fails with a message naming
 * the field when a view is missing.
 */
package rk.com.mangaspace;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FavoritesActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so only the first unbind goes through.
   */
  private FavoritesActivity target;

  public FavoritesActivity_ViewBinding(FavoritesActivity target, View source) {
    this.target = target;

    target.favoritesToolbar = Utils.findRequiredViewAsType(source, R.id.favorites_toolbar, "field 'favoritesToolbar'", Toolbar.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.favorites_name, "field 'titleTextView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.favorites_recycler, "field 'recyclerView'", RecyclerView.class);
    target.garbageIcon = Utils.findRequiredViewAsType(source, R.id.favorites_garbage_icon, "field 'garbageIcon'", ImageView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.favorites_swipe_refresher_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    FavoritesActivity target = this.target;
    // Calling unbind again throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to its views.
    target.favoritesToolbar = null;
    target.titleTextView = null;
    target.recyclerView = null;
    target.garbageIcon = null;
    target.swipeRefreshLayout = null;
  }
}
