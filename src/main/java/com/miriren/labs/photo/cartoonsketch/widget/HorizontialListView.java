/*
 * Lays out adapter items in one row: onLayout measures items from position 0 until they cover the
 * visible range, clamps the scroll offset to the content and attaches only the items that overlap
 * the view. Drags and flings change offset and request a new layout, and flingStep repeats this
 * each animation frame until the Scroller stops. Views scrolled out of range, or dropped when the
 * data changes, go to a recycled pool and are handed back to the adapter as convertView.
 */
package com.miriren.labs.photo.cartoonsketch.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that lays its adapter's views out from left to right and scrolls horizontally by drag
 * and fling. Only the items in view are attached; item widths are remembered once measured. A
 * tap on an item goes through performItemClick to the OnItemClickListener.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Pixels from the left edge of item 0 to the left edge of the view; onLayout keeps it between
     * 0 and content width minus view width.
     */
    private int offset;
    /**
     * Adapter position of child 0, set by onLayout and used to map children to positions.
     */
    private int firstPosition;
    private boolean dataChanged;
    /**
     * Measured widths, indexed by position, for a contiguous run starting at 0; the run grows only
     * as far as scrolling needs and is cleared when the data changes.
     */
    private final List<Integer> widths = new ArrayList<Integer>();
    /**
     * Spare item views, reused last in, first out, as convertView.
     */
    private final List<View> recycled = new ArrayList<View>();
    private final Scroller scroller;
    private final GestureDetector gestures;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Invalidated data also resets the scroll to the start; plain changes keep the offset,
            // and onLayout clamps it.
            offset = 0;
            onChanged();
        }
    };

    /**
     * Moves the list one step along a fling; onLayout stops the fling at either end.
     */
    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset turns false once the fling ends or onLayout forces it to finish
            // at an edge, and then the reposting stops.
            if (scroller.computeScrollOffset()) {
                offset = scroller.getCurrX();
                requestLayout();
                postOnAnimation(this);
            }
        }
    };

    public HorizontialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching the list halts any fling in progress, and returning true keeps the
                // detector reporting the rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which raises the offset and
                // moves the content left; the int cast drops fractions of a pixel.
                offset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated for the same reason as in onScroll. The upper bound is open
                // because the content width is only known in onLayout, which clamps it.
                scroller.fling(offset, 0, (int) -velocityX, 0, 0, Integer.MAX_VALUE, 0, 0);
                postOnAnimation(flingStep);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // Children are attached in position order, so child index plus
                        // firstPosition is the adapter position.
                        int position = firstPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null)
            adapter.unregisterDataSetObserver(observer);
        adapter = newAdapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        offset = 0;
        removeAllViewsInLayout();
        // Views made by the old adapter are dropped rather than offered to the new one as
        // convertView.
        recycled.clear();
        // Makes the next onLayout clear the width cache, which belongs to the old data.
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // No selection is kept, so there is never a selected view and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector and none to the children; taps reach items only
        // through onSingleTapUp and performItemClick.
        gestures.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without an exact height the list is as tall as its first item.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            View first = getChildAt(0);
            if (first == null) {
                // A view measured here is put in the pool, so onLayout gets it back instead of
                // inflating another.
                first = obtainView(0, heightMeasureSpec);
                recycled.add(first);
            }
            // resolveSize honours an AT_MOST limit, so the list is never taller than its parent
            // allows.
            setMeasuredDimension(getMeasuredWidth(), resolveSize(first.getMeasuredHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null)
            return;
        int width = right - left;
        // Items are measured against the list's actual height.
        int heightSpec = MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY);
        if (dataChanged) {
            // On a data change every child goes to the pool and the width cache is emptied, so
            // every item is fetched and measured again.
            for (int i = 0; i < getChildCount(); i++)
                recycled.add(getChildAt(i));
            removeAllViewsInLayout();
            widths.clear();
            dataChanged = false;
        }
        // The attached items are detached, and those still in view are attached again below.
        SparseArray<View> views = new SparseArray<View>();
        List<View> detached = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            // The current children are indexed by position so the items still in view reuse their
            // own views.
            views.put(firstPosition + i, getChildAt(i));
            detached.add(getChildAt(i));
        }
        // Detaching is cheaper than removing; the views kept below are re-attached rather than
        // added again.
        detachAllViewsFromParent();
        int count = adapter.getCount();
        // Measure the items up to the right edge, then keep the offset inside the content.
        int x = 0;
        // Fills the width cache just far enough to reach the right edge at the current offset.
        for (int position = 0; position < count && x < offset + width; position++) {
            if (position == widths.size()) {
                View view = obtainView(position, heightSpec);
                // The view just measured is saved so the second pass can place it without asking
                // the adapter again.
                views.put(position, view);
                widths.add(view.getMeasuredWidth());
            }
            x += widths.get(position);
        }
        // If every item is measured and the content still ends before the right edge, the offset
        // is pulled back. For example, five 100 px items and a 300 px view with offset 350 give
        // 200; 200 px of content in a 300 px view gives 0.
        if (x < offset + width && widths.size() == count) {
            offset = Math.max(0, x - width);
            scroller.forceFinished(true);
        }
        // A drag past the start leaves a negative offset, which is reset here.
        if (offset < 0) {
            offset = 0;
            scroller.forceFinished(true);
        }
        x = 0;
        firstPosition = -1;
        // The offset can only have shrunk since the first pass, so this pass reaches only
        // positions whose widths are already cached.
        for (int position = 0; position < count && x < offset + width; position++) {
            int w = widths.get(position);
            // An item is shown when its right edge passes the offset. For example, with 100 px
            // items, offset 150 and a 300 px view, positions 1 to 4 are shown, position 1 at -50
            // and position 4 at 250, and firstPosition is 1.
            if (x + w > offset) {
                View view = views.get(position);
                if (view == null)
                    view = obtainView(position, heightSpec);
                else
                    measureItem(view, heightSpec);
                // Removing the used view leaves in the map only the views that end up off screen.
                views.remove(position);
                // It stays -1 when the adapter is empty.
                if (firstPosition < 0)
                    firstPosition = position;
                if (detached.remove(view))
                    attachViewToParent(view, getChildCount(), view.getLayoutParams());
                else
                    addViewInLayout(view, getChildCount(), view.getLayoutParams(), true);
                view.layout(x - offset, 0, x - offset + w, view.getMeasuredHeight());
            }
            x += w;
        }
        // Old children that were not used again leave the hierarchy for good.
        for (View unused : detached)
            removeDetachedView(unused, false);
        // The leftover views, old children scrolled out of range or items measured but not shown,
        // go back to the pool.
        for (int i = 0; i < views.size(); i++)
            recycled.add(views.valueAt(i));
    }

    private View obtainView(int position, int heightSpec) {
        // Takes the most recently pooled view; the adapter may reuse it or return a new one.
        View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
        View view = adapter.getView(position, convertView, this);
        // Default params give measureItem a width and height rule to read.
        if (view.getLayoutParams() == null)
            view.setLayoutParams(generateDefaultLayoutParams());
        measureItem(view, heightSpec);
        return view;
    }

    private void measureItem(View view, int heightSpec) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The width is left unspecified so each item takes the width it wants; the height follows
        // the list's height spec and the item's own params.
        view.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
                getChildMeasureSpec(heightSpec, 0, params.height));
    }
}
