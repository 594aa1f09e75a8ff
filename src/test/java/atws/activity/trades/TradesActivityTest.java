package atws.activity.trades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import account2.Control;

import atws.app.DeviceApp;
import atws.app.Screen;

import orders.request.PlaceOrderRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The trades after a login on the stand-in: an order's fill is listed, a tap opens its details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class TradesActivityTest {
    private final Screen m_screen = new Screen();

    @After
    public void stop() throws Exception {
        m_screen.close();
    }

    @Test
    public void fillListedAndDetailed() throws Exception {
        m_screen.serve();
        Screen screen = m_screen;
        screen.logIn("alice", "alice-pass-1");
        Control.getInstance().send(PlaceOrderRequest.create(null, "8314@NYSE", "USD", "U1000001", 7.0, "DAY", "MKT", null, null), null);
        screen.settle(2000);
        screen.activity().startActivity(new Intent(screen.activity(), TradesActivity.class));
        screen.await(TradesActivity.class, 10000);
        screen.settle(2000);
        // the fill's row: instrument, action, quantity, price
        assertTrue(screen.show(), screen.show().matches("(?s).*SYMBOL: IBM\n  action_text_field: BUY\n  7\n.*"));
        screen.tap("IBM");
        TradeDetailsActivity details = (TradeDetailsActivity) screen.await(TradeDetailsActivity.class, 5000);
        assertEquals("0000e0001.1001", details.getIntent().getStringExtra("atws.trade.execId"));
        String shown = screen.show();
        assertTrue(shown, shown.contains("value: NYSE") && shown.contains("value: 1001") && shown.contains("value: 7"));
        // turned, the new screen shows the trade its model keeps
        details.recreate();
        screen.settle(2000);
        Activity turned = screen.await(TradeDetailsActivity.class, 5000);
        shown = screen.show();
        assertTrue(shown, turned != details && shown.contains("value: NYSE") && shown.contains("value: 7"));
    }
}
