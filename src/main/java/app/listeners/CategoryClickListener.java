/*
 * Callback that hands the implementer the CategoryItem which was clicked.
 */
package app.listeners;

import app.model.CategoryItem;

public interface CategoryClickListener {
    void onItemClicked(CategoryItem categoryItem);
}
