/*
 * Assigns CategoriesDetailActivity's toolbar and title fields from views found by id in the source
 * view, and sets them back to null in unbind. Each lookup is required, so it fails if the layout
 * lacks either id; the layout must be set before this constructor runs.
 */
package rk.com.mangaspace.master_detail_activities.categories_activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rk.com.mangaspace.R;

public class CategoriesDetailActivity_ViewBinding implements Unbinder {
  private CategoriesDetailActivity target;

  public CategoriesDetailActivity_ViewBinding(CategoriesDetailActivity target, View source) {
    this.target = target;

    target.categoriesDetailToolbar = Utils.findRequiredViewAsType(source, R.id.categories_detail_toolbar, "field 'categoriesDetailToolbar'", Toolbar.class);
    target.categoryTextView = Utils.findRequiredViewAsType(source, R.id.categories_detail_category_name, "field 'categoryTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    CategoriesDetailActivity target = this.target;
    // Nulling target first makes a second unbind call throw instead of silently repeating the
    // work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoriesDetailToolbar = null;
    target.categoryTextView = null;
  }
}
