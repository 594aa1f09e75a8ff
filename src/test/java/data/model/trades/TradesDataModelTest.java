package data.model.trades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static account2.TradingSessionTest.await;
import static account2.TradingSessionTest.logIn;
import static account2.TradingSessionTest.logOut;

import android.app.Application;

import account2.Control;
import columns.ColumnSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import orders.request.PlaceOrderRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

    @Test
    public void filledOrderIsListedWithItsDetails() throws Exception {
        TradingServer server = logIn();
        Control control = Control.getInstance();
        try {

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
            logOut(server);
        }
    }
}
