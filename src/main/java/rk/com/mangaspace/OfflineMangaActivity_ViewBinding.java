/*
 * Binds OfflineMangaActivity's annotated fields, the toolbar, title, grid, garbage icon and
 * refresh layout, to views found by id in the activity's layout. ButterKnife.bind(this) in
 * onCreate runs the constructor, and unbind clears the same fields.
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

public class OfflineMangaActivity_ViewBinding implements Unbinder {
    private rk.com.mangaspace.OfflineMangaActivity target;

    /**
     * Each lookup is required: a missing id, or a view of another type, fails with an exception
     * whose message names the field.
     */
    public OfflineMangaActivity_ViewBinding(rk.com.mangaspace.OfflineMangaActivity target, View source) {
        this.target = target;
        target.offlineMangaToolbar = Utils.findRequiredViewAsType(source, R.id.offline_manga_toolbar, "field 'offlineMangaToolbar'", Toolbar.class);
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.offline_manga_name, "field 'titleTextView'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.offline_manga_recycler, "field 'recyclerView'", RecyclerView.class);
        target.garbageIcon = Utils.findRequiredViewAsType(source, R.id.offline_manga_garbage_icon, "field 'garbageIcon'", ImageView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.offline_manga_swipe_refresher_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    /**
     * Can run only once, because the target is nulled before the fields are cleared and a second
     * call throws IllegalStateException.
     */
    @Override
    public void unbind() {
        rk.com.mangaspace.OfflineMangaActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.offlineMangaToolbar = null;
        target.titleTextView = null;
        target.recyclerView = null;
        target.garbageIcon = null;
        target.swipeRefreshLayout = null;
    }
}
