/*
 * Creates one child view per adapter item when the data changes, lines them up left to right in
 * onLayout, and moves them by scrolling the view itself. Drags scroll directly and flings run
 * through the Scroller and computeScroll. Every scroll passes through scrollTo, which holds the
 * offset between 0 and the m_maxX worked out at layout.
 */
package co.jp.bratedex.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * One row of adapter items that scrolls sideways by drag or fling. A tap on an item reaches the
 * OnItemClickListener with this view as the parent.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter m_adapter = null;
    private boolean m_dataChanged = true;
    /**
     * The furthest scroll offset, set in onLayout; it is 0 until the first layout, so scrolling
     * stays at 0 until then.
     */
    private int m_maxX = 0;
    private final Scroller m_scroller;
    private final GestureDetector m_gesture;

    /**
     * An adapter change only marks the children stale and asks for layout; the rebuild happens in
     * the next onMeasure.
     */
    private final DataSetObserver m_observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            m_dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_scroller = new Scroller(context);
        m_gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling, and returning true lets the detector go on to
                // report scrolls and taps.
                m_scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is positive when the finger moves left, which raises the offset and
                // shows items further right.
                scrollTo(getScrollX() + (int) distanceX, 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated for the same reason, and the fling is bounded to
                // 0..m_maxX.
                m_scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, m_maxX, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children keep unscrolled positions, so the offset is added: with offset 300, a
                // tap at x 50 hits the child spanning 300 to 400.
                int x = (int) e.getX() + getScrollX();
                int y = (int) e.getY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                        // The child index equals the adapter position, since onMeasure adds one
                        // child per item in adapter order.
                        performItemClick(child, i, m_adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return m_adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (m_adapter != null)
            m_adapter.unregisterDataSetObserver(m_observer);
        m_adapter = adapter;
        if (m_adapter != null)
            m_adapter.registerDataSetObserver(m_observer);
        m_scroller.forceFinished(true);
        // The base scrollTo skips the clamp, because m_maxX still belongs to the old adapter's
        // layout.
        super.scrollTo(0, 0);
        m_observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        View child = getChildAt(position);
        // Position is a child index; with left padding 10, an item at left 210 scrolls by 200,
        // which lines it up where the first item starts.
        if (child != null)
            scrollTo(child.getLeft() - getPaddingLeft(), 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, m_maxX)), 0);
    }

    @Override
    public void computeScroll() {
        if (m_scroller.computeScrollOffset()) {
            scrollTo(m_scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children do, and the event counts as handled if
        // either side took it, so the gesture keeps receiving the stream.
        boolean handled = m_gesture.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) || handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (m_dataChanged) {
            m_dataChanged = false;
            // Removal and adding skip requesting layout, because this already runs inside a
            // measure pass; each item gets a new view.
            removeAllViewsInLayout();
            int count = m_adapter == null ? 0 : m_adapter.getCount();
            for (int i = 0; i < count; i++) {
                View child = m_adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                addViewInLayout(child, -1, params == null ? generateDefaultLayoutParams() : params, true);
            }
        }
        int padV = getPaddingTop() + getPaddingBottom();
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Fixed widths are kept exactly; match_parent and wrap_content, both negative, let the
            // child take its own width.
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, padV, params.height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // Unless the height is exact, it becomes the tallest child plus padding, capped by an
        // AT_MOST limit: children of 80 and 120, padding 16 and a limit of 100 give 100.
        if (mode != MeasureSpec.EXACTLY) {
            int height = maxHeight + padV;
            if (mode == MeasureSpec.AT_MOST)
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Three 150-wide children with no padding in a 300-wide view give x 450 and m_maxX 150;
        // content narrower than the view gives 0.
        m_maxX = Math.max(0, x + getPaddingRight() - (right - left));
        scrollTo(getScrollX(), 0);
    }
}
