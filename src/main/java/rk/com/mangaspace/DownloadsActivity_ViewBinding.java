/*
 * Finds each of DownloadsActivity's six bound views by id in the given root view and stores it in
 * the matching field; unbind sets those fields back to null. Utils.findRequiredViewAsType fails
 * with a message naming the field when a view is missing.
 */
package rk.com.mangaspace;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DownloadsActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the bindings as cleared.
   */
  private DownloadsActivity target;

  public DownloadsActivity_ViewBinding(DownloadsActivity target, View source) {
    this.target = target;

    target.downloadMangaToolbar = Utils.findRequiredViewAsType(source, R.id.download_manga_detail_toolbar, "field 'downloadMangaToolbar'", Toolbar.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.download_manga_category_name, "field 'titleTextView'", TextView.class);
    target.downloadMangaRecycler = Utils.findRequiredViewAsType(source, R.id.download_manga_recycler, "field 'downloadMangaRecycler'", RecyclerView.class);
    target.downloadArrowIcon = Utils.findRequiredViewAsType(source, R.id.download_manga_download_arrow_icon, "field 'downloadArrowIcon'", ImageView.class);
    target.numberedListIcon = Utils.findRequiredViewAsType(source, R.id.download_manga_numbered_list_icon, "field 'numberedListIcon'", ImageView.class);
    target.swipeIcon = Utils.findRequiredViewAsType(source, R.id.download_manga_swipe_icon, "field 'swipeIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    DownloadsActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to its views.
    target.downloadMangaToolbar = null;
    target.titleTextView = null;
    target.downloadMangaRecycler = null;
    target.downloadArrowIcon = null;
    target.numberedListIcon = null;
    target.swipeIcon = null;
  }
}
