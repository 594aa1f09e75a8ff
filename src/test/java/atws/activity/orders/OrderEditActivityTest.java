package atws.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import atws.app.DeviceApp;
import atws.app.Screen;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The first-commit order screen after a login on the stand-in: the quantity, display size and limit price wheel
 * editors, the quantity and limit price typed, the order previewed, an order the server's rules refuse, the order
 * transmitted, then cancelled; the performance details of a stock (its page tells the quantity picked's profit), none
 * for a future.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class OrderEditActivityTest {
    private final Screen m_screen = new Screen();

    @After
    public void stop() throws Exception {
        m_screen.close();
    }

    @Test
    public void orderIsPreviewedRefusedTransmittedAndCancelled() throws Exception {
        m_screen.serve();
        Screen screen = m_screen;
        screen.logIn("alice", "alice-pass-1");

        ContractSelectedParcelable msft = new ContractSelectedParcelable("MSFT", "STK", "NASDAQ", null,
                "MICROSOFT CORP", null, "MSFT", null, "272093@NASDAQ");
        Activity top = screen.activity();
        top.startActivity(new Intent(top, OrderEditActivity.class).putExtra("atws.contractdetails.data", msft)
                .putExtra("atws.act.contractdetails.orderSide", 'B'));
        OrderEditActivity order = (OrderEditActivity) screen.await(OrderEditActivity.class, 10000);
        screen.settle(3000);
        // a stock's market data offers performance details: its panel's page shows MSFT's return over its bars
        WebView page = screen.webApp("performance.html");
        until(screen, () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"return\":\"0.70\""));

        // the quantity, display size and limit price fields' wheel editors: the value picked comes back into the field
        wheel(screen, "QtyEditor", atws.activity.wheeleditor.IntegerWheelEditorActivity.class, "TextViewQTYValue");
        // the quantity picked (120) goes to the performance details: its profit, 120 x (402.15 - 399.35)
        until(screen, () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"profit\":\"336.00\""));
        wheel(screen, "DisplayEditor", atws.activity.wheeleditor.DisplayWheelEditorActivity.class, "TextViewDSizeValue");
        wheel(screen, "LimitPriceEditor", atws.activity.wheeleditor.PriceWheelEditorActivity.class, "EditLimitPrice");

        // the account row shows the account's name once: its one account leaves no choice, so its plain text shows
        assertEquals("U1000001", ((TextView) screen.view("acc_label")).getText().toString());

        enter(screen, "TextViewQTYValue", "200");
        enter(screen, "EditLimitPrice", "100.5");
        // the price's + and −: a step of the price's band in the rules (MSFT's 0.01) from the price
        screen.tap("LimitPricePlus");
        assertEquals("100.51", ((TextView) screen.view("EditLimitPrice")).getText().toString());
        screen.tap("LimitPriceMinus");

        // the preview button opens the preview: the server's amount of the order (200 x 100.5)
        screen.tap("ButtonPreview");
        until(screen, () -> screen.show().contains("20100"));

        // an order the server's rules refuse (more than the account's equity covers): its reason shows, nothing is placed
        enter(screen, "TextViewQTYValue", "100000");
        slide(order, "SliderTransmit");
        until(screen, () -> screen.show().contains("Insufficient equity"));
        screen.back();

        enter(screen, "TextViewQTYValue", "200");
        slide(order, "SliderTransmit");
        // the order the server accepted comes back into the screen's row
        until(screen, () -> "Submitted".equals(order.getController().getOrderRow().getStatus()));
        app.order.rules.OrderRow row = order.getController().getOrderRow();
        assertEquals(200, row.getSizeValue());
        assertEquals(100.5, Double.parseDouble(row.getLimitValue().toString()), 1e-9);

        // the live order is cancelled (the cancel slider)
        until(screen, () -> screen.show().contains("Yes"));
        screen.tap("No"); // the order loaded back: the app asks for a fill alert
        screen.view("SliderCancel"); // shown once the screen knows its order's id
        slide(order, "SliderCancel");
        until(screen, () -> "Cancelled".equals(order.getController().getOrderRow().getStatus()));

        // a future's order screen has no performance details
        top.startActivity(new Intent(top, OrderEditActivity.class).putExtra("atws.contractdetails.data", new ContractSelectedParcelable("ES",
                "FUT", "CME", null, "E-MINI S&P 500 JUN26", null, "ES", null, "495512551@CME")).putExtra("atws.act.contractdetails.orderSide", 'B'));
        until(screen, () -> screen.activity() != order && screen.show().contains("ES"));
        screen.settle(3000);
        assertNull(screen.activity().findViewById(atws.app.R.id.performance_details_container));
        // the order type picked shows in its field
        screen.tap("SpinnerOType");
        screen.tap("Market");
        assertEquals(screen.show(), "Market", ((TextView) screen.view("SpinnerOType")).getText().toString());
    }

    /** Opens a field's wheel editor, steps its wheel up twice, and sees the value picked back in the field. */
    private static void wheel(Screen screen, String editor, Class<? extends Activity> type, String field) throws Exception {
        screen.tap(editor);
        screen.await(type, 10000);
        assertEquals(screen.show(), type, screen.activity().getClass());
        screen.tap("button_plus");
        screen.tap("button_plus");
        String picked = ((TextView) screen.view("edit_wheel")).getText().toString();
        screen.tap("button_ok");
        screen.await(OrderEditActivity.class, 10000);
        assertEquals(screen.show(), picked, ((TextView) screen.view(field)).getText().toString());
    }

    /** Lets the app work until the condition holds (at most 20 s). */
    private static void until(Screen screen, java.util.function.BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        assertTrue(screen.show(), done.getAsBoolean());
    }

    /** Types into a field of the form and ends the typing (the keyboard's done). */
    private static void enter(Screen screen, String id, String text) throws Exception {
        screen.type(id, text);
        ((TextView) screen.view(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        screen.settle(1000);
    }

    /** Slides a slider from its start to its end, as the thumb does. */
    private static void slide(Activity screen, String id) {
        View slider = screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.getWidth(), 5, 0));
    }
}
