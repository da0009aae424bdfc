package kankan.wheel.widget;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cylevel.R;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

/** The wheel library stand-in's rules, as the app's wheel dialogs use it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest
{
	private final List<String> changes = new ArrayList<String>();

	/** Items 0..9, one listener recording old>new. */
	private WheelView wheel(boolean cyclic)
	{
		NumericWheelAdapter adapter = new NumericWheelAdapter(RuntimeEnvironment.getApplication(), 0, 9);
		adapter.setItemResource(R.layout.time_wheel_item_with_border);
		adapter.setItemTextResource(R.id.time_wheel_item);
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
		wheel.setViewAdapter(adapter);
		wheel.setCyclic(cyclic);
		wheel.addChangingListener((w, oldValue, newValue) -> changes.add(oldValue + ">" + newValue));
		return wheel;
	}

	@Test
	public void currentItemClampsOrWrapsAndReportsEachChangeOnce()
	{
		WheelView plain = wheel(false);
		plain.setCurrentItem(15);
		assertEquals(9, plain.getCurrentItem());
		plain.setCurrentItem(9);
		plain.setCurrentItem(-3);
		assertEquals(0, plain.getCurrentItem());
		WheelView cyclic = wheel(true);
		cyclic.setCurrentItem(12);
		assertEquals(2, cyclic.getCurrentItem());
		cyclic.setCurrentItem(-1);
		assertEquals(9, cyclic.getCurrentItem());
		assertEquals("[0>9, 9>0, 0>2, 2>9]", changes.toString());
	}

	@Test
	public void dragMovesByWholeItems()
	{
		WheelView wheel = wheel(false);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		parent.addView(wheel);
		parent.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		parent.layout(0, 0, 200, parent.getMeasuredHeight());
		float item = wheel.getHeight() / 5f;
		assertTrue(item > 0);
		long t = SystemClock.uptimeMillis();
		// Up by 2.4 items, held still, released: two items on.
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 3 * item, 0));
		for(int i = 1; i <= 12; i++)
		{
			wheel.onTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, 3 * item - 0.2f * i * item, 0));
		}
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, 0.6f * item, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, 0.6f * item, 0));
		assertEquals(2, wheel.getCurrentItem());
		// Past the first item a plain wheel stops there.
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_DOWN, 50, 0, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_MOVE, 50, 5 * item, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_MOVE, 50, 5 * item, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_UP, 50, 5 * item, 0));
		assertEquals(0, wheel.getCurrentItem());
		assertEquals("[0>1, 1>2, 2>0]", changes.toString());
	}
}
