// Stands in for the android-wheel library (kankan.wheel.widget), written for this app.
package kankan.wheel.widget;

/** Told once per change of a WheelView's current item. */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
