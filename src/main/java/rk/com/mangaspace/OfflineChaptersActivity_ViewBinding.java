/*
 * Binds OfflineChaptersActivity's annotated view fields to views in its layout.
 * ButterKnife.bind(this) in onCreate reaches this binder through the activity's class, passing the
 * activity and its root view. unbind undoes the assignments.
 */
package rk.com.mangaspace;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OfflineChaptersActivity_ViewBinding implements Unbinder {
    private rk.com.mangaspace.OfflineChaptersActivity target;

    /**
     * Each view is looked up by id in source and cast to the field's type. A missing id fails with
     * an exception whose message names the field. The chapters recycler is not bound here.
     */
    public OfflineChaptersActivity_ViewBinding(rk.com.mangaspace.OfflineChaptersActivity target, View source) {
        this.target = target;
        target.offlineChaptersToolbar = Utils.findRequiredViewAsType(source, R.id.offline_chapters_toolbar, "field 'offlineChaptersToolbar'", Toolbar.class);
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.offline_chapters_name, "field 'titleTextView'", TextView.class);
        target.trashIcon = Utils.findRequiredViewAsType(source, R.id.offline_chapters_trash_icon, "field 'trashIcon'", ImageView.class);
        target.numberedListIcon = Utils.findRequiredViewAsType(source, R.id.offline_chapters_numbered_list_icon, "field 'numberedListIcon'", ImageView.class);
        target.swipeIcon = Utils.findRequiredViewAsType(source, R.id.offline_chapters_swipe_icon, "field 'swipeIcon'", ImageView.class);
    }

    /**
     * Works only once: the target reference is nulled before the fields are cleared, so a second
     * call throws.
     */
    @Override
    public void unbind() {
        rk.com.mangaspace.OfflineChaptersActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.offlineChaptersToolbar = null;
        target.titleTextView = null;
        target.trashIcon = null;
        target.numberedListIcon = null;
        target.swipeIcon = null;
    }
}
