// Stands in for the android-wheel library (kankan.wheel.widget), written for this app.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Base of the wheel adapters: inflates the item layout and puts the item's text in its TextView. */
public abstract class AbstractWheelTextAdapter {
    protected Context context;
    protected int itemResourceId;
    protected int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(itemTextResourceId);
        text.setText(getItemText(index));
        configureTextView(text);
        return convertView;
    }

    /** Hook for subclasses to style an item's text. */
    protected void configureTextView(TextView view) {
    }
}
