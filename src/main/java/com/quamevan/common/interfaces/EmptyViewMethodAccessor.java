/*
 * Declares two methods that each take an empty view to set.
 */
package com.quamevan.common.interfaces;

import android.view.View;

public interface EmptyViewMethodAccessor {

    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);

}
