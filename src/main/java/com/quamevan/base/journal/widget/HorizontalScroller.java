/*
 * Shows an adapter's views in one horizontal, scrollable row and tracks a single selected item.
 * setAdapter stores the adapter and fills the row, offering the existing child at each position
 * back to the adapter for reuse. Each child's id is set to its position, and its click goes to
 * onClick, which reports it through the item-click listener and then selects it. Selection lives
 * only in the children's selected state: it is cleared before each new selection and read back by
 * getSelectedView.
 */
package com.quamevan.base.journal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HorizontalScroller extends LinearLayout implements View.OnClickListener
{
    private Context context;
    private LinearLayout container;
    private HorizontalScrollView scroll;
    private BaseAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;

    public HorizontalScroller(Context context)
    {
        super(context);
        this.context = context;
        initWidgets();
    }

    public HorizontalScroller(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initWidgets();
    }

    /**
     * Builds the view tree once: this layout holds a scroll view with its bar hidden, and that
     * scroll view holds the row container.
     */
    private void initWidgets()
    {
        container = new LinearLayout(context);

        scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.addView(container);

        addView(scroll);
    }

    private void populate()
    {
        if (adapter != null)
        {
            for (int i = 0; i < adapter.getCount(); i++)
            {
                // The current child at i is passed as convertView so the adapter can reuse it;
                // getChildAt returns null past the end, so new positions get a fresh view.
                View view = adapter.getView(i, container.getChildAt(i), container);                
                // The id is the position, and onClick reads it back as both the item position and
                // the child index, so ids must match child order.
                view.setId(i);
                
                view.setOnClickListener(this);
                // The view takes child i's place, as child i may be that very view.
                if (i < container.getChildCount())
                    container.removeViewAt(i);
                container.addView(view, i);
            }
            // Children past the count are left from an earlier, longer adapter.
            if (container.getChildCount() > adapter.getCount())
                container.removeViews(adapter.getCount(), container.getChildCount() - adapter.getCount());
        }
    }

    public int getCount()
    {
        return adapter != null ? adapter.getCount() : 0;
    }

    public BaseAdapter getAdapter()
    {
        return adapter;
    }
    
    /**
     * Returns the first selected child, or null when none is selected or the row is empty.
     */
    public View getSelectedView()
    {
    	View result = null;
    	for (int i = 0; i < container.getChildCount(); i++) {
    		View view = container.getChildAt(i);
    		if (view != null && view.isSelected()) {
    			result = view;
    			break;
    		}
    	}
        return result;
    }

    /**
     * Nothing here listens for data changes, so call this again after the adapter's data changes.
     * A null adapter leaves the current children in place.
     */
    public void setAdapter(BaseAdapter adapter)
    {
        this.adapter = adapter;
        populate();
    }
    
    /**
     * position must be a current child index, because getChildAt returns null outside that range.
     */
    public void setSelection(int position)
    {
    	View view = container.getChildAt(position);
    	clearSelection();
        view.setSelected(true);
    }
    
    public void setSelection(int position, boolean scrollTo)
    {
    	View view = container.getChildAt(position);
    	clearSelection();
        view.setSelected(true);
        // HorizontalScrollView clamps scrollTo, so the child's left edge moves to the left of the
        // visible area only as far as the row's width allows.
        if (scrollTo)
        	scroll.scrollTo(view.getLeft(), 0);
    }

    public AdapterView.OnItemClickListener getOnItemClickListener()
    {
        return onItemClickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v)
    {
        // The AdapterView argument is null because this row is not an AdapterView. The listener
        // runs before the selection changes, so during the callback getSelectedView still returns
        // the previous item.
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(null, v, v.getId(), adapter.getItemId(v.getId()));
        
        setSelection(v.getId());        	
    }
    
    /**
     * Unselects every child, so after setSelection at most one child is selected.
     */
    private void clearSelection() {
    	for (int i = 0; i < container.getChildCount(); i++) {
    		View view = container.getChildAt(i);
    		if (view.isSelected()) {
    			view.setSelected(false);
    		}
    	}
	}
}
