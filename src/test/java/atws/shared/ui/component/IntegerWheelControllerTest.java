package atws.shared.ui.component;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import atws.shared.AppResources.IdRes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntegerWheelControllerTest {

    /**
     * The integer wheel picker: the value shows in the editor and in the wheel's middle row; plus and minus jump by
     * ten wheel steps, a drag of one row moves one step, a typed value is taken on done.
     */
    @Test
    public void picksAQuantityByButtonsDragAndTyping() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = withId(new EditText(activity), IdRes.edit_wheel);
        Button minus = withId(new Button(activity), IdRes.button_minus);
        Button plus = withId(new Button(activity), IdRes.button_plus);
        LinearLayout holder = withId(new LinearLayout(activity), IdRes.layout_wheel_holder);
        LinearLayout container = layout(activity, edit, minus, plus, holder);
        activity.setContentView(container);

        IntegerWheelController picker = new IntegerWheelController(container);
        picker.setRange(100, 5);
        WheelView wheel = (WheelView) holder.getChildAt(0);
        assertEquals("100", edit.getText().toString());
        assertEquals("+50", plus.getText().toString());
        assertEquals("100", middleRow(wheel));

        plus.performClick();
        assertEquals("150", edit.getText().toString());
        assertEquals("150", middleRow(wheel));
        minus.performClick();
        minus.performClick();
        assertEquals(50, picker.getValue());

        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 200, 500);
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 190, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 190, 0));
        assertEquals("55", edit.getText().toString());
        assertEquals("55", middleRow(wheel));

        edit.setText("35");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(35, picker.getValue());
        assertEquals("35", middleRow(wheel));
    }

    /** A picker laid out with buttons but no edit field steps by its buttons. */
    @Test
    public void buttonsWorkWithoutAnEditField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button plus = withId(new Button(activity), IdRes.button_plus);
        LinearLayout container = layout(activity, plus, withId(new LinearLayout(activity), IdRes.layout_wheel_holder));

        IntegerWheelController picker = new IntegerWheelController(container);
        picker.setRange(100, 5);
        plus.performClick();
        assertEquals(150, picker.getValue());
    }

    /** The picker's layout: the views in a container. */
    private static LinearLayout layout(Activity activity, View... views) {
        LinearLayout container = new LinearLayout(activity);
        for (View view : views) {
            container.addView(view);
        }
        return container;
    }

    private static <T extends View> T withId(T view, int id) {
        view.setId(id);
        return view;
    }

    private static String middleRow(WheelView wheel) {
        return ((TextView) wheel.getChildAt(wheel.getVisibleItems() / 2)).getText().toString();
    }
}
