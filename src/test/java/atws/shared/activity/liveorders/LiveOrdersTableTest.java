package atws.shared.activity.liveorders;

import static account2.TradingSessionTest.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import account2.Control;
import account2.TradingSessionTest;
import atws.shared.services.TestScreens;
import messages.fix.FixTags;
import orders.request.PlaceOrderRequest;
import stub.server.TradingServer;

/**
 * The live orders table against the stand-in: while active it lists the orders the server reports (without the
 * filled ones when the settings leave them out), a row each; deactivated it takes no more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveOrdersTableTest {

    private static PlaceOrderRequest limit(double quantity, double price) {
        PlaceOrderRequest order = PlaceOrderRequest.create(null, "265598@NASDAQ", "USD", "U1000001", quantity, "DAY", "LMT", null, null);
        order.add(FixTags.LIMIT_PRICE.create(price));
        return order;
    }

    @Test
    public void activeTableListsTheWorkingOrders() throws Exception {
        TradingServer server = TradingSessionTest.logIn();
        try {
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            TestScreens.startApp(screen.getApplication(), Activity.class);
            LiveOrdersModel model = new LiveOrdersModel(null, null);
            model.getSettings().setIncludeFilled(false);
            LiveOrdersTable table = new LiveOrdersTable(screen, model);
            model.setAdapter(table);
            table.activate();

            Control control = Control.getInstance();
            control.send(PlaceOrderRequest.create(null, "265598@NASDAQ", "USD", "U1000001", 5.0, "DAY", "MKT", null, null), null);
            control.send(limit(7.0, 1.0), null);
            await(() -> {
                ShadowLooper.idleMainLooper();
                return table.getCount() == 1;
            });
            assertEquals(1, table.getCount());
            LiveOrderItem order = table.getItem(0);
            assertEquals("Submitted", order.getOrderData().getStatus());

            table.deactivate();
            control.send(limit(9.0, 2.0), null);
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertEquals(1, table.getCount());
        } finally {
            TradingSessionTest.logOut(server);
        }
    }
}
