/*
 * Base row view for category lists: the constructor inflates the subclass layout and then finds
 * the category header, and setItem stores the item and asks the subclass to redraw. refreshHeader
 * shows the category text only on the item flagged as first and hides it otherwise.
 */
package com.quamevan.common.adapters.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevan.base.journal.R;
import com.quamevan.common.interfaces.CategoryListItem;

public abstract class CategoryItemView extends LinearLayout {

    protected TextView header;

    protected CategoryListItem item;

    protected LayoutInflater inflater;

    public CategoryItemView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        // inflate must run before initWidgets, because the header lookup searches the layout that
        // inflate has just added.
        inflate();
        initWidgets();
    }

    protected abstract void inflate();

    protected void initWidgets() {
        header = (TextView) findViewById(R.id.txt_category_header);
    }

    protected abstract void refresh();

    protected void refreshHeader() {
        header.setText(item.getCategory());
        header.setVisibility(item.isFirst() ? View.VISIBLE : View.GONE);
    }

    public CategoryListItem getItem() {
        return item;
    }

    public void setItem(CategoryListItem item) {
        this.item = item;
        refresh();
    }
}
