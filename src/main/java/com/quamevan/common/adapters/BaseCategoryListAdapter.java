/*
 * Base list adapter for items that carry a category, with subclasses supplying the row views.
 * Count, item and id come straight from the held list. As the list scrolls, the category of the
 * first visible item is written into an optional header text view, so that header follows the
 * section the user is looking at.
 */
package com.quamevan.common.adapters;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevan.common.interfaces.CategoryListItem;

import java.util.ArrayList;

public abstract class BaseCategoryListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private ArrayList<? extends CategoryListItem> items;

    protected Context context;
    protected TextView sectionDisplay;

    public BaseCategoryListAdapter(Context context, ArrayList<? extends CategoryListItem> items) {
        super();
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public CategoryListItem getItem(int position) {
        // Returns null for any position outside the list, which onScroll relies on when the list
        // is empty or firstVisibleItem is out of range.
        return position < 0 || position >= items.size() ? null : items.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so the item at position 3 has id 3.
        return position;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With no header view set, scrolling changes nothing.
        if (sectionDisplay != null) {
            CategoryListItem item = getItem(firstVisibleItem);
            if (item != null) {
                sectionDisplay.setText(item.getCategory());
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // unused
    }

    public TextView getSectionDisplay() {
        return sectionDisplay;
    }

    public void setSectionDisplay(TextView sectionDisplay) {
        this.sectionDisplay = sectionDisplay;
    }

    public ArrayList<? extends CategoryListItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<? extends CategoryListItem> items) {
        this.items = items;
    }
}
