package com.quamevan.common.widgets.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that refreshes when pulled down past its top. Its own header is the list's first row,
 * so rows the screen adds with addHeaderView come after it, from position 1 on.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The XML attributes also reach the list, so divider or cache colour hint set on this view
     * apply to it.
     */
    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs, View headerRow) {
        final ListView list = new ListView(context, attrs);
        // The list would otherwise carry this view's id and could be found in its place.
        list.setId(android.R.id.list);
        // Not selectable, so tapping the header is no item click.
        list.addHeaderView(headerRow, null, false);
        return list;
    }
}
