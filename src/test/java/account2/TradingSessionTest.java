package account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.order.rules.OrdersHandler;
import app.position.PositionHandler;

import atws.shared.app.AppState;
import atws.shared.app.AppUtils;
import atws.shared.persistent.AppPersistentSettings;

import com.connection.connect.ConnectionAddress;

import contract.CommandCallback;
import contract.ContractBase;
import contract.ContractList;
import contract.SymbolSearchRequest;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import login.ResponseSink;

import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.fix.FixTags;

import orders.request.PlaceOrderRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.TradingServer;

/**
 * A session with the stand-in trading server, reached through the server setting: log in, search
 * a symbol, buy it; the order shows among the live orders and, once filled, as a position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradingSessionTest {

    public static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !condition.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
    }

    private static boolean hasStatus(List<FeaturesMessage> orders, String status) {
        for (FeaturesMessage order : orders) {
            if (status.equals(FixTags.STATUS_TEXT.get(order.getFields()))) {
                return true;
            }
        }
        return false;
    }

    /** Starts the stand-in on a free port, points the server setting at it and logs alice in. */
    public static TradingServer logIn() throws Exception {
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
        control.connect(ConnectionAddress.fromSetting(), new ResponseSink("alice", "alice-pass-1"));
        await(() -> control.isLoggedIn() || control.getLoginFailure() != null);
        assertTrue(String.valueOf(control.getLoginFailure()), control.isLoggedIn());
        return server;
    }

    /** Ends the session and the stand-in. */
    public static void logOut(TradingServer server) throws Exception {
        Control.getInstance().disconnect("test ended", false);
        System.clearProperty(ConnectionAddress.SETTING);
        server.close();
    }

    private static ContractBase search(Control control, String symbol) throws Exception {
        final List<ContractList> found = new CopyOnWriteArrayList<ContractList>();
        control.requestContractData(symbol, SymbolSearchRequest.SearchType.SYMBOL, null, new CommandCallback() {
            @Override
            public void onSuccess(ContractList list) {
                found.add(list);
            }

            @Override
            public void onFailure(String message) {
            }
        });
        await(() -> !found.isEmpty());
        return found.get(0).getItems().get(0);
    }

    @Test
    public void searchedContractIsBoughtAndHeld() throws Exception {
        TradingServer server = logIn();
        Control control = Control.getInstance();
        try {
            assertEquals("U1000001", control.getSelectedAccount().getName());
            ContractBase ibm = search(control, "IBM");
            assertEquals("IBM", FixTags.SYMBOL.read(ibm));

            final List<FeaturesMessage> orders = new CopyOnWriteArrayList<FeaturesMessage>();
            final List<FeaturesMessage> positions = new CopyOnWriteArrayList<FeaturesMessage>();
            control.send(new FixMessageBuffer("l"), (OrdersHandler) orders::add);
            control.send(new FixMessageBuffer("o"), (PositionHandler) positions::add);
            String conidEx = FixTags.CONIDEX.read(ibm);
            final List<FeaturesMessage> placed = new CopyOnWriteArrayList<FeaturesMessage>();
            control.send(PlaceOrderRequest.create(null, conidEx, "USD", "U1000001", 10.0, "DAY", "MKT", null, null), placed::add);

            await(() -> hasStatus(orders, "Filled") && positions.size() > 1);
            assertEquals(Boolean.TRUE, FixTags.SUCCESS.get(placed.get(0).getFields()));
            assertTrue(hasStatus(orders, "Submitted"));
            FeaturesMessage position = positions.get(positions.size() - 1);
            assertEquals(conidEx, FixTags.SYMBOL.get(position.getFields()));
            assertEquals(Integer.valueOf(10), FixTags.POSITION_COUNT.get(position.getFields()));
        } finally {
            logOut(server);
        }
    }

    /** The menu's cancel all orders: a cancel without an order's id cancels every working order of the account. */
    @Test
    public void cancelWithoutIdCancelsAllWorkingOrders() throws Exception {
        TradingServer server = logIn();
        Control control = Control.getInstance();
        try {
            String conidEx = FixTags.CONIDEX.read(search(control, "IBM"));
            final List<FeaturesMessage> orders = new CopyOnWriteArrayList<FeaturesMessage>();
            control.send(new FixMessageBuffer("l"), (OrdersHandler) orders::add);
            for (int i = 0; i < 2; i++) {
                PlaceOrderRequest order = PlaceOrderRequest.create(null, conidEx, "USD", "U1000001", 1.0, "GTC", "LMT", null, null);
                order.add(FixTags.LIMIT_PRICE.create(1.0));
                control.send(order, m -> { });
            }
            await(() -> orders.size() >= 2);
            final List<app.order.rules.CancelOrderResult> results = new CopyOnWriteArrayList<>();
            control.cancelOrder(app.order.rules.CancelOrderResult.create(null, null, null), new app.order.rules.CancelOrderCallback() {
                @Override
                public void onSuccess(app.order.rules.CancelOrderResult result) {
                    results.add(result);
                }

                @Override
                public void onError(String error) {
                }
            });
            await(() -> !results.isEmpty() && countStatus(orders, "Cancelled") == 2);
            assertEquals("2 orders cancelled", results.get(0).getDescription());
            assertEquals(2, countStatus(orders, "Cancelled"));
        } finally {
            logOut(server);
        }
    }

    private static int countStatus(List<FeaturesMessage> orders, String status) {
        int count = 0;
        for (FeaturesMessage order : orders) {
            count += status.equals(FixTags.STATUS_TEXT.get(order.getFields())) ? 1 : 0;
        }
        return count;
    }
}
