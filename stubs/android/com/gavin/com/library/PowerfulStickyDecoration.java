// Small stand-in for StickyDecoration (com.gavin.com.library), which the Maven registry does not serve:
// a RecyclerView.ItemDecoration that leaves room above the first row of each group (a group ends where the group
// name changes) and draws the group's header view there, keeps the current group's header stuck to the top (pushed
// up by the next one), draws a divider between the rows of one group and reports taps on a header.
package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gavin.com.library.listener.OnGroupClickListener;
import com.gavin.com.library.listener.PowerGroupListener;

import java.util.ArrayList;
import java.util.List;

public class PowerfulStickyDecoration extends RecyclerView.ItemDecoration {
    private final PowerGroupListener groupListener;
    private int groupHeight;
    private int divideHeight;
    private final Paint dividePaint = new Paint();
    private boolean cacheEnable;
    private OnGroupClickListener clickListener;
    private final SparseArray<View> cache = new SparseArray<View>();
    /** The headers drawn last: where, and the first row of their group. */
    private final List<Rect> drawnRects = new ArrayList<Rect>();
    private final List<Integer> drawnPositions = new ArrayList<Integer>();
    private final List<View> drawnViews = new ArrayList<View>();
    private RecyclerView attached;

    private PowerfulStickyDecoration(PowerGroupListener groupListener) {
        this.groupListener = groupListener;
    }

    public static class Builder {
        private final PowerfulStickyDecoration decoration;

        private Builder(PowerGroupListener listener) {
            decoration = new PowerfulStickyDecoration(listener);
        }

        public static Builder init(PowerGroupListener listener) {
            return new Builder(listener);
        }

        public Builder setGroupHeight(int groupHeight) {
            decoration.groupHeight = groupHeight;
            return this;
        }

        public Builder setDivideHeight(int divideHeight) {
            decoration.divideHeight = divideHeight;
            return this;
        }

        public Builder setDivideColor(int color) {
            decoration.dividePaint.setColor(color);
            return this;
        }

        public Builder setCacheEnable(boolean cacheEnable) {
            decoration.cacheEnable = cacheEnable;
            return this;
        }

        public Builder setOnClickListener(OnGroupClickListener listener) {
            decoration.clickListener = listener;
            return this;
        }

        public PowerfulStickyDecoration build() {
            return decoration;
        }
    }

    /** Drops the cached header views (call after the rows changed). */
    public void clearCache() {
        cache.clear();
    }

    private String name(int position) {
        return position < 0 ? null : groupListener.getGroupName(position);
    }

    private boolean isFirstInGroup(int position) {
        String name = name(position);
        return name != null && (position == 0 || !name.equals(name(position - 1)));
    }

    private int firstOfGroup(int position) {
        String name = name(position);
        while (position > 0 && name != null && name.equals(name(position - 1))) {
            position--;
        }
        return position;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || name(position) == null) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, isFirstInGroup(position) ? groupHeight : divideHeight, 0, 0);
        }
    }

    /** The dividers, in the gaps above the rows that are not the first of their group. */
    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && name(position) != null && !isFirstInGroup(position)) {
                c.drawRect(left, child.getTop() - divideHeight, right, child.getTop(), dividePaint);
            }
        }
    }

    /** The headers, over the rows. */
    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        attach(parent);
        drawnRects.clear();
        drawnPositions.clear();
        drawnViews.clear();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || name(position) == null) {
                continue;
            }
            boolean first = isFirstInGroup(position);
            if (i == 0 || first) {
                int top = Math.max(parent.getPaddingTop(), child.getTop() - groupHeight);
                if (i == 0) {
                    // the top header stays put until the next group's header pushes it up
                    top = parent.getPaddingTop();
                    String next = name(position + 1);
                    if (next != null && !next.equals(name(position)) && child.getBottom() - groupHeight < top) {
                        top = child.getBottom() - groupHeight;
                    }
                }
                drawHeader(c, firstOfGroup(position), left, top, right);
            }
        }
    }

    private void drawHeader(Canvas c, int position, int left, int top, int right) {
        View header = cacheEnable ? cache.get(position) : null;
        if (header == null) {
            header = groupListener.getGroupView(position);
            if (header == null) {
                return;
            }
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, groupHeight));
            }
            if (cacheEnable) {
                cache.put(position, header);
            }
        }
        int width = right - left;
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(groupHeight, View.MeasureSpec.EXACTLY));
        header.layout(0, 0, width, groupHeight);
        int save = c.save();
        c.clipRect(left, top, right, top + groupHeight);
        c.translate(left, top);
        header.draw(c);
        c.restoreToCount(save);
        drawnRects.add(new Rect(left, top, right, top + groupHeight));
        drawnPositions.add(position);
        drawnViews.add(header);
    }

    /** Taps are read from the RecyclerView's touches once it has drawn with this decoration. */
    private void attach(RecyclerView parent) {
        if (attached == parent) {
            return;
        }
        attached = parent;
        final GestureDetector detector = new GestureDetector(parent.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return onTap((int) e.getX(), (int) e.getY());
                    }
                });
        parent.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return detector.onTouchEvent(e) && e.getAction() == MotionEvent.ACTION_UP;
            }
        });
    }

    /** The tapped header (the last drawn wins, as it is drawn on top) and the view in it that has an id. */
    private boolean onTap(int x, int y) {
        for (int i = drawnRects.size() - 1; i >= 0; i--) {
            Rect rect = drawnRects.get(i);
            if (!rect.contains(x, y)) {
                continue;
            }
            if (clickListener != null) {
                clickListener.onClick(drawnPositions.get(i), idAt(drawnViews.get(i), x - rect.left, y - rect.top));
            }
            return true;
        }
        return false;
    }

    private static int idAt(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    int id = idAt(child, x - child.getLeft(), y - child.getTop());
                    if (id != View.NO_ID) {
                        return id;
                    }
                }
            }
        }
        return view.getId();
    }
}
