package com.quamevan.common.widgets.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevan.base.journal.R;

/**
 * Wraps a list that can be pulled down past its top to ask for a refresh. The subclass puts the
 * header row given to createRefreshableView at the very top of its list. At rest that row is 0
 * pixels high; it grows while the list is pulled and shows whether letting go will refresh. Once
 * released far enough it stays open, reading "Atualizando...", and the listener is called; the
 * owner calls onRefreshComplete when the new data is in.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends FrameLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    /** The header moves this many times slower than the finger. */
    private static final float FRICTION = 2f;
    /** Smallest pull, in dp, that refreshes, for headers shorter than this. */
    private static final int MIN_REFRESH_DISTANCE_DP = 60;

    private final T refreshableView;
    private final LinearLayout headerRow;
    private final TextView headerText;
    private final int headerHeight;
    private final int refreshDistance;
    private final int touchSlop;
    private OnRefreshListener onRefreshListener;
    private int state = STATE_IDLE;
    private boolean pulling = false;
    /** Where the pull is measured from: the finger's highest point with the list at its top. */
    private float startY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes also configure the list; its padding alone is enough.
        setPadding(0, 0, 0, 0);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // A LinearLayout, because FrameLayout ignores a negative top padding.
        headerRow = new LinearLayout(context);
        headerRow.setOrientation(LinearLayout.VERTICAL);
        headerRow.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        final View header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, headerRow, false);
        headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        headerRow.addView(header);
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        final int minDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                MIN_REFRESH_DISTANCE_DP, getResources().getDisplayMetrics());
        refreshDistance = Math.max(headerHeight, minDistance);

        refreshableView = createRefreshableView(context, attrs, headerRow);
        refreshableView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handlePull(event);
            }
        });
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        reset();
    }

    /**
     * Builds the list and adds headerRow as its first row. Runs from this class's constructor,
     * before the subclass's own fields are set.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs, View headerRow);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Closes the header. Harmless when no refresh is running.
     */
    public void onRefreshComplete() {
        reset();
    }

    /**
     * Reached only by touches the list did not take, such as on a list that has no size yet.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handlePull(event);
        return true;
    }

    /**
     * Returns true for the events it uses, which the list then does not see. A pull starts when
     * the finger moves down more than the touch slop while the list shows its top.
     */
    private boolean handlePull(MotionEvent event) {
        if (state == STATE_REFRESHING) {
            return false;
        }
        final float y = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            pulling = false;
            startY = y;
            return false;
        case MotionEvent.ACTION_MOVE:
            if (!pulling) {
                // Follows the finger until the list reaches its top, or while it moves up there.
                if (!isAtTop() || y < startY) {
                    startY = y;
                } else if (y - startY > touchSlop) {
                    pulling = true;
                    // The list stops handling this gesture, so it neither scrolls nor clicks.
                    final MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    refreshableView.onTouchEvent(cancel);
                    cancel.recycle();
                }
            }
            if (pulling) {
                final int distance = (int) (Math.max(0f, y - startY) / FRICTION);
                setState(distance >= refreshDistance ? STATE_RELEASE : STATE_PULL);
                headerRow.setPadding(0, distance - headerHeight, 0, 0);
            }
            return pulling;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!pulling) {
                return false;
            }
            pulling = false;
            if (state == STATE_RELEASE && event.getActionMasked() == MotionEvent.ACTION_UP
                    && onRefreshListener != null) {
                setState(STATE_REFRESHING);
                headerRow.setPadding(0, 0, 0, 0);
                onRefreshListener.onRefresh();
            } else {
                reset();
            }
            return true;
        default:
            return pulling;
        }
    }

    /**
     * The header row is at the top and shows its whole top edge.
     */
    private boolean isAtTop() {
        if (refreshableView.getFirstVisiblePosition() > 0) {
            return false;
        }
        final View first = refreshableView.getChildAt(0);
        return first == null || first.getTop() >= refreshableView.getPaddingTop();
    }

    /**
     * The negative padding pulls the header above the row's top, leaving the row 0 pixels high.
     */
    private void reset() {
        pulling = false;
        setState(STATE_IDLE);
        headerRow.setPadding(0, -headerHeight, 0, 0);
    }

    private void setState(int state) {
        this.state = state;
        switch (state) {
        case STATE_RELEASE:
            headerText.setText(R.string.pull_to_refresh_release_label);
            break;
        case STATE_REFRESHING:
            headerText.setText(R.string.pull_to_refresh_refreshing_label);
            break;
        default:
            headerText.setText(R.string.pull_to_refresh_pull_label);
            break;
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
