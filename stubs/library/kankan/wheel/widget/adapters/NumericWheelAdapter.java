// Stands in for the android-wheel library (kankan.wheel.widget), written for this app.
package kankan.wheel.widget.adapters;

import android.content.Context;

/** Wheel items minValue..maxValue; item index 0 shows minValue. */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private int minValue, maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return Integer.toString(minValue + index);
    }
}
