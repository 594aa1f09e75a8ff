package alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import account2.Control;
import account2.TradingSessionTest;
import app.order.rules.OrdersHandler;
import conditions.ConditionData;
import conditions.ConditionType;
import conditions.MethodType;
import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.fix.FixTags;
import orders.request.PlaceOrderRequest;
import stub.server.TradingServer;

/**
 * An alert with a price condition is saved on the stand-in, loaded back by its id, switched off, and deleted; a
 * deleted alert is not found; the order screen's trade alert is triggered by the account's next fill.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertRequestTest {

    private static void awaitCount(AtomicInteger count, int value) throws Exception {
        TradingSessionTest.await(() -> count.get() >= value);
        assertEquals(value, count.get());
    }

    @Test
    public void alertIsSavedLoadedSwitchedOffAndDeleted() throws Exception {
        TradingServer server = TradingSessionTest.logIn();
        try {
            ConditionData alert = new ConditionData();
            alert.setName("IBM above 170");
            ConditionData.ConditionDataItem price = new ConditionData.ConditionDataItem();
            price.setType(ConditionType.PRICE.code());
            price.setContract("8314@NYSE");
            price.setMethod(MethodType.LAST.code());
            price.setOperator(">=");
            price.setValue("170");
            alert.getConditions().add(price);

            final AtomicInteger done = new AtomicInteger();
            final AlertCallback counter = new AlertCallback() {
                @Override
                public void onSuccess() {
                    done.incrementAndGet();
                }

                @Override
                public void onFailure() {
                    done.addAndGet(100);
                }
            };
            AlertRequest save = new AlertRequest();
            save.send(true, alert, counter);
            awaitCount(done, 1);
            Long id = save.getAlertId();
            assertNotNull(id);

            AlertController controller = new AlertController();
            controller.requestAlert(id, counter, false);
            awaitCount(done, 2);
            ConditionData.ConditionDataItem loaded = (ConditionData.ConditionDataItem) controller.getAlert().getConditions().get(0);
            assertEquals("IBM above 170", controller.getAlert().getName());
            assertEquals(">=", loaded.getOperator());
            assertEquals(MethodType.LAST, MethodType.fromCode(loaded.getMethod()));
            assertTrue(controller.getAlert().isActive());

            AlertStatusUpdater updater = new AlertStatusUpdater();
            updater.setActive(id, false, counter);
            awaitCount(done, 3);
            controller.requestAlert(id, counter, false);
            awaitCount(done, 4);
            assertEquals(Boolean.FALSE, controller.getAlert().isActive());

            updater.delete(id, counter);
            awaitCount(done, 5);
            controller.requestAlert(id, counter, false);
            awaitCount(done, 105);
            assertEquals("No alert " + id, controller.getErrorMessage());

            // the order screen's trade alert (a trade condition of the account) triggers on the account's next fill
            AlertRequest trade = new AlertRequest();
            trade.send(true, ConditionData.create("Order filled", Control.getInstance().getSelectedAccount()), counter);
            awaitCount(done, 106);
            final List<FeaturesMessage> orders = new CopyOnWriteArrayList<FeaturesMessage>();
            Control.getInstance().send(new FixMessageBuffer("l"), (OrdersHandler) orders::add);
            Control.getInstance().send(PlaceOrderRequest.create(null, "8314@NYSE", "USD", "U1000001", 1.0, "DAY", "MKT", null, null), orders::add);
            TradingSessionTest.await(() -> orders.stream().anyMatch(o -> "Filled".equals(FixTags.STATUS_TEXT.get(o.getFields()))));
            controller.requestAlert(trade.getAlertId(), counter, false);
            awaitCount(done, 107);
            assertEquals("Triggered", controller.getAlert().getStatus());
        } finally {
            TradingSessionTest.logOut(server);
        }
    }
}
