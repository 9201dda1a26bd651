/*
 * Binds MangaInfoActivity's eight view fields to views in a source view by id, and clears them
 * again in unbind. The constructor does every lookup at once, so each view must be in the layout
 * with the declared type.
 */
package rk.com.mangaspace;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.ivbaranov.mfb.MaterialFavoriteButton;

public class MangaInfoActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are set; it becomes null after unbind.
   */
  private MangaInfoActivity target;

  public MangaInfoActivity_ViewBinding(MangaInfoActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType raises an error naming the quoted field when the id is missing or the
    // view has another type.
    target.mangaInfoToolbar = Utils.findRequiredViewAsType(source, R.id.manga_info_toolbar, "field 'mangaInfoToolbar'", Toolbar.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.manga_info_name, "field 'titleTextView'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.manga_info_activity_swipe_refresher_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.downloadIcon = Utils.findRequiredViewAsType(source, R.id.manga_info_download_icon, "field 'downloadIcon'", ImageView.class);
    target.reverseIcon = Utils.findRequiredViewAsType(source, R.id.manga_info_reverse_icon, "field 'reverseIcon'", ImageView.class);
    target.favoriteButton = Utils.findRequiredViewAsType(source, R.id.manga_info_favorite_button, "field 'favoriteButton'", MaterialFavoriteButton.class);
  }

  @Override
  public void unbind() {
    MangaInfoActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views.
    target.mangaInfoToolbar = null;
    target.titleTextView = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.swipeRefreshLayout = null;
    target.downloadIcon = null;
    target.reverseIcon = null;
    target.favoriteButton = null;
  }
}
