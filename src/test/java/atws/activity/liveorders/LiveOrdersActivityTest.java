package atws.activity.liveorders;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import atws.activity.contractdetails.ContractDetailsActivity;
import atws.activity.orders.OrderEditActivity;
import atws.activity.swiftorder.SwiftOrderActivity;
import atws.activity.webdrv.WebDrivenWebAppProcessor;
import atws.app.DeviceApp;
import atws.app.Screen;
import atws.shared.activity.liveorders.LiveOrderItem;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.activity.pageconfig.PageConfigProvider;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The swift order screen (the contract details' Order Wheel) after a login on the stand-in: its page's order is
 * placed and its Open Orders opens the live orders screen, which lists it (its price as the market's are written); a
 * tap opens it in the order screen (on its contract's exchange) to modify its limit price, then to cancel it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class LiveOrdersActivityTest {
    private final Screen m_screen = new Screen();

    @After
    public void stop() throws Exception {
        m_screen.close();
    }

    @Test
    public void swiftOrderIsListedModifiedAndCancelled() throws Exception {
        m_screen.serve();
        Screen screen = m_screen;
        screen.logIn("alice", "alice-pass-1");
        // the contract details' page menu opens the swift order screen, whose page is loaded and places its order;
        // its Open Orders opens the live orders
        Activity top = screen.activity();
        top.startActivity(new Intent(top, ContractDetailsActivity.class).putExtra("atws.contractdetails.data", new ContractSelectedParcelable(
                "AAPL", "STK", "NASDAQ", null, "APPLE INC", null, "AAPL", null, "265598@NASDAQ")));
        screen.await(ContractDetailsActivity.class, 10000);
        for (PageConfigContext<?> item : ((PageConfigProvider) screen.activity()).getContexts()) {
            if ("Order Wheel".equals(item.getName())) {
                item.getAction().run();
            }
        }
        screen.await(SwiftOrderActivity.class, 10000);
        WebView page = screen.webApp("swift.html");
        // what the page's Transmit sends
        ((WebDrivenWebAppProcessor) shadowOf(page).getJavascriptInterface("native"))
                .sendToNativeApp("{\"action\":\"user_input\",\"data\":{\"side\":\"BUY\",\"quantity\":7,\"price\":1}}");
        until(screen, () -> screen.show().contains("Open Orders (7)"));
        screen.tap("orders_btn");
        screen.await(LiveOrdersActivity.class, 10000);
        until(screen, () -> screen.show().contains("BUY 7 AAPL LMT 1.00"));

        // a tap on the order opens it in the order screen (it opened the full-access login); its limit price changed,
        // the modify slider modifies it: the list shows the new price
        screen.tap("BUY 7 AAPL LMT 1.00");
        screen.await(OrderEditActivity.class, 10000);
        assertTrue(screen.show(), screen.show().contains("[TextViewQTYValue: 7]"));
        assertTrue(screen.show(), screen.show().contains("price_panel_exchange: NASDAQ"));
        until(screen, () -> screen.view("EditLimitPrice").isEnabled());
        screen.type("EditLimitPrice", "1.25");
        ((android.widget.TextView) screen.view("EditLimitPrice")).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        screen.settle(1000);
        slide(screen.view("SliderTransmitModify"));
        screen.view("SliderCancel"); // shown again once the server took the modification
        screen.back();
        until(screen, () -> screen.activity() instanceof LiveOrdersActivity && screen.show().contains("BUY 7 AAPL LMT 1.25"));

        // the cancel slider cancels it
        screen.tap("BUY 7 AAPL LMT 1.25");
        screen.await(OrderEditActivity.class, 10000);
        slide(screen.view("SliderCancel"));
        until(screen, () -> screen.activity() instanceof LiveOrdersActivity && "Cancelled".equals(
                ((LiveOrderItem) ((LiveOrdersActivity) screen.activity()).getTableModel().getItem(0)).getOrder().getStatus()));
    }

    /** Slides a slider from its start to its end, as the thumb does. */
    private static void slide(View slider) {
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.getWidth(), 5, 0));
    }

    /** Lets the app work until the condition holds (at most 20 s). */
    private static void until(Screen screen, java.util.function.BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        assertTrue(screen.show(), done.getAsBoolean());
    }
}
