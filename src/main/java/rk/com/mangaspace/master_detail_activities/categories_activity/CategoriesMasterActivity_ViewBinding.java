/*
 * Looks up the master activity's toolbar and title views in the source view by id and stores them
 * in its fields. Unbind nulls them so the activity no longer holds the views. A lookup fails if
 * the layout lacks either id.
 */
package rk.com.mangaspace.master_detail_activities.categories_activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rk.com.mangaspace.R;

public class CategoriesMasterActivity_ViewBinding implements Unbinder {
  private CategoriesMasterActivity target;

  public CategoriesMasterActivity_ViewBinding(CategoriesMasterActivity target, View source) {
    this.target = target;

    target.categoriesToolbar = Utils.findRequiredViewAsType(source, R.id.categories_master_toolbar, "field 'categoriesToolbar'", Toolbar.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.categories_name, "field 'titleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    CategoriesMasterActivity target = this.target;
    // Because target is nulled on the first call, any second unbind finds null here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoriesToolbar = null;
    target.titleTextView = null;
  }
}
