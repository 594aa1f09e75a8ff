package atws.shared.activity.wheeleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import atws.shared.AppResources.IdRes;
import atws.shared.resources.StringResources;
import atws.shared.ui.component.WheelView;

/**
 * The wheel picker drop-down for a decimal value: it opens under its anchor a moment after it is asked for, its
 * rows are the values a step apart around the current one, and a tapped row hands its value back and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelPickerDialogTest {

    @Test
    public void tappedRowIsThePickedValue() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        StringResources.init(screen.getApplication());
        FrameLayout root = new FrameLayout(screen);
        Button anchor = new Button(screen);
        root.addView(anchor);
        screen.setContentView(root);
        List<Double> picked = new ArrayList<>();

        Dialog dialog = WheelPickerDialog.createDialog(screen, 1.25, 0.01, 0, 10, new DecimalFormat("0.00"),
                (d, value) -> picked.add(value), root, anchor);
        assertFalse(dialog.isShowing());
        ShadowLooper.idleMainLooper(120, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(dialog.isShowing());

        WheelView wheel = (WheelView) ((ViewGroup) dialog.findViewById(IdRes.layout_wheel_holder)).getChildAt(0);
        TextView row = null;
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View child = wheel.getChildAt(i);
            if (child instanceof TextView && "1.27".equals(((TextView) child).getText().toString())) {
                row = (TextView) child;
            }
        }
        row.performClick();
        assertEquals(1, picked.size());
        assertEquals(1.27, picked.get(0), 1e-9);
        assertFalse(dialog.isShowing());
    }

    /** The wheel editor dialog: OK hands back the wheel's value, or the value typed into its editor. */
    @Test
    public void okConfirmsTheWheelsValue() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        StringResources.init(screen.getApplication());
        List<Integer> picked = new ArrayList<>();
        android.content.Intent intent = new android.content.Intent()
                .putExtra("atws.activity.wheeleditor.intwheelcurvalue", new IntegerInitValues(null, null, 100, 5));
        WheelEditorDialog dialog = new WheelEditorDialog(screen, intent, (d, value) -> picked.add(value));
        dialog.show();
        Button ok = (Button) dialog.findViewById(IdRes.button_ok);
        ok.performClick();
        ((TextView) dialog.findViewById(IdRes.edit_wheel)).setText("135");
        ok.performClick();
        assertEquals(java.util.Arrays.asList(100, 135), picked);
    }
}
