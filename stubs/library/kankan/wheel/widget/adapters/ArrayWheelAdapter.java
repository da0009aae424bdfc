// Stands in for the android-wheel library (kankan.wheel.widget), written for this app.
package kankan.wheel.widget.adapters;

import android.content.Context;

/** Wheel items from an array, shown with toString(). */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return items[index].toString();
    }
}
