/*
 * Binds MangaListActivity's toolbar and title view by id, and clears both again in unbind.
 */
package rk.com.mangaspace;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MangaListActivity_ViewBinding implements Unbinder {
  private MangaListActivity target;

  public MangaListActivity_ViewBinding(MangaListActivity target, View source) {
    this.target = target;

    target.mangaListToolbar = Utils.findRequiredViewAsType(source, R.id.manga_list_toolbar, "field 'mangaListToolbar'", Toolbar.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.manga_list_name, "field 'titleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    MangaListActivity target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mangaListToolbar = null;
    target.titleTextView = null;
  }
}
