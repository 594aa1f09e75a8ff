package atws.shared.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import atws.shared.ui.component.LinkTextView;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    /**
     * A link in a LinkTextView opens its page when tapped, after the click action; with the action set to skip the
     * link, only the action runs.
     */
    @Test
    public void linkTextOpensItsLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinkTextView text = new LinkTextView(activity);
        SpannableString link = new SpannableString("Terms of use");
        link.setSpan(new URLSpan("https://example.com/terms"), 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(link);
        activity.setContentView(text);
        text.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        text.layout(0, 0, 600, 100);
        AtomicInteger actions = new AtomicInteger();
        text.setPostClickAction(actions::incrementAndGet, false);

        tap(text, 10, 10);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/terms", opened.getDataString());
        assertEquals(1, actions.get());

        text.setPostClickAction(actions::incrementAndGet, true);
        tap(text, 10, 10);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, actions.get());
    }

    /**
     * Held down, a button with the ClickRepeatListener clicks again and again until it is let go.
     */
    @Test
    public void heldButtonRepeatsItsClick() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        Button plus = new Button(activity);
        layout.addView(plus);
        activity.setContentView(layout);
        AtomicInteger clicks = new AtomicInteger();
        plus.setOnClickListener(v -> clicks.incrementAndGet());
        plus.setOnTouchListener(new ClickRepeatListener());

        long now = SystemClock.uptimeMillis();
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        int held = clicks.get();
        assertTrue("repeats while held: " + held, held >= 1);
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now + 1500, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(held, clicks.get());
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
