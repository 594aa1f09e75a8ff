package data.model.trades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import account2.Control;
import atws.shared.app.AppState;
import atws.shared.app.AppUtils;
import atws.shared.persistent.AppPersistentSettings;
import columns.ColumnSet;
import com.connection.connect.ConnectionAddress;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import login.ResponseSink;
import orders.request.PlaceOrderRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stub.server.TradingServer;
import trade.Trade;
import trade.TradeCallback;

/**
 * The trades list and a trade's details against the stand-in trading server: a filled buy shows
 * in the trades model, and its details come back by its execution id; an unknown id is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradesDataModelTest {

    private static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
    }

    @Test
    public void filledOrderIsListedWithItsDetails() throws Exception {
        AppUtils.init(RuntimeEnvironment.getApplication());
        AppPersistentSettings.init(RuntimeEnvironment.getApplication());
        new AppState() {
            @Override
            public boolean isPlatformReady() {
                return true;
            }

            @Override
            public void destroyApp(boolean unconditional, boolean killVM, boolean sendClientLogout) {
            }
        };
        TradingServer server = new TradingServer(new File("stubs/data"), 0);
        server.start();
        System.setProperty(ConnectionAddress.SETTING, "localhost:" + server.getPort());
        Control control = Control.getInstance();
        try {
            control.connect(ConnectionAddress.fromSetting(), new ResponseSink("alice", "alice-pass-1"));
            await(() -> control.isLoggedIn() || control.getLoginFailure() != null);
            assertTrue(String.valueOf(control.getLoginFailure()), control.isLoggedIn());

            final List<String> changes = new CopyOnWriteArrayList<String>();
            TradesDataModel model = new TradesDataModel() {
                @Override
                protected ColumnSet getColumnSet() {
                    return new ColumnSet();
                }

                @Override
                protected void postOnUi(Runnable r) {
                    r.run();
                }

                @Override
                protected void showError(String error) {
                    changes.add("error " + error);
                }
            };
            model.setOnChanged(() -> changes.add("changed"));
            model.startLoading();
            await(model::isLoaded);
            assertTrue(model.isLoaded());
            assertEquals(0, model.getRows().size());

            control.send(PlaceOrderRequest.create(null, "265598@NASDAQ", "USD", "U1000001", 5.0, "DAY", "MKT", null, null), null);
            await(() -> model.getRows().size() == 1);
            Trade trade = (Trade) model.getRows().get(0);
            assertEquals("AAPL", trade.getSymbol());
            assertEquals(Character.valueOf('B'), trade.getSide());
            assertEquals("5", trade.getQuantity());
            assertEquals("U1000001", trade.getAccount());

            final List<Object> details = new CopyOnWriteArrayList<Object>();
            TradeCallback callback = new TradeCallback() {
                @Override
                public void onTrade(Trade t) {
                    details.add(t);
                }

                @Override
                public void onError(String error) {
                    details.add(error);
                }
            };
            control.requestTradeDetails(trade.getTradeId(), new ColumnSet(), callback);
            control.requestTradeDetails("0000e9999.1", new ColumnSet(), callback);
            await(() -> details.size() == 2);
            Trade detail = (Trade) details.get(0);
            assertEquals(trade.getTradeId(), detail.getTradeId());
            assertEquals("NASDAQ", detail.getExchange());
            assertEquals("APPLE INC", detail.getAlternateDescription());
            assertEquals("No trade 0000e9999.1.", details.get(1));
            assertTrue(changes.contains("changed"));
        } finally {
            control.disconnect("test ended", false);
            System.clearProperty(ConnectionAddress.SETTING);
            server.close();
        }
    }
}
