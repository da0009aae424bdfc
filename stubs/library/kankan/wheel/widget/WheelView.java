// Stands in for the android-wheel library (kankan.wheel.widget), written for this app:
// a vertical picker that draws its adapter's item views and scrolls to whole items.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends View {
    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private Drawable centerDrawable;
    private boolean colorsSet;
    private int centerColor, otherColor;
    private int itemHeight;
    private float offset, lastY;
    private VelocityTracker tracker;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    // One reusable item view per drawn row, and the parent the item layouts are inflated for
    private final List<View> rowViews = new ArrayList<View>();
    private final LinearLayout itemParent;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemParent = new LinearLayout(context);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        itemHeight = 0;
        invalidateWheel(true);
        requestLayout();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return adapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setCenterDrawable(Drawable drawable) {
        centerDrawable = drawable;
        invalidate();
    }

    /** Text colours of the centre item and of the other items. */
    public void setColors(int centerColor, int otherColor) {
        this.centerColor = centerColor;
        this.otherColor = otherColor;
        colorsSet = true;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Non-cyclic wheels clamp index to the items, cyclic ones wrap it. */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            int oldValue = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, oldValue, index);
            }
            invalidate();
        }
    }

    /** Redraws the items; clearCaches makes the adapter fill fresh item views. */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            rowViews.clear();
        }
        invalidate();
    }

    // Gets the item view for a row from the adapter, measured to width (0 = its own width)
    private View itemView(int row, int index, int width) {
        while (rowViews.size() <= row) {
            rowViews.add(null);
        }
        View view = adapter.getItem(index, rowViews.get(row), itemParent);
        rowViews.set(row, view);
        if (colorsSet) {
            tint(view, index == currentItem ? centerColor : otherColor);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        view.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                params != null && params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
        return view;
    }

    private static void tint(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tint(((ViewGroup) view).getChildAt(i), color);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        for (int i = 0; adapter != null && i < adapter.getItemsCount(); i++) {
            width = Math.max(width, itemView(0, i, 0).getMeasuredWidth());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        int centerTop = (getHeight() - itemHeight) / 2;
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + itemHeight);
            centerDrawable.draw(canvas);
        }
        // One extra row each side fills the gap left while dragging
        int half = visibleItems / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int index = cyclic ? ((currentItem + k) % count + count) % count : currentItem + k;
            if (index < 0 || index >= count) {
                continue;
            }
            View view = itemView(k + half, index, getWidth());
            canvas.save();
            canvas.translate(0, centerTop + k * itemHeight + offset + (itemHeight - view.getMeasuredHeight()) / 2);
            view.draw(canvas);
            canvas.restore();
        }
    }

    /** A drag moves the items; on release the wheel snaps to the nearest item, plus a step per fling speed. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        float height = Math.max(1, itemHeight);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            offset += event.getY() - lastY;
            int steps = (int) (offset / height);
            offset -= steps * height;
            setCurrentItem(currentItem - steps);
            if (!cyclic && (currentItem == 0 && offset > 0 || currentItem == adapter.getItemsCount() - 1 && offset < 0)) {
                offset = 0;
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            tracker.computeCurrentVelocity(1000);
            setCurrentItem(currentItem - Math.round(offset / height + tracker.getYVelocity() / (10 * height)));
            offset = 0;
            tracker.recycle();
            tracker = null;
            invalidate();
            break;
        }
        lastY = event.getY();
        return true;
    }
}
