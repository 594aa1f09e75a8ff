package atws.shared.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import account2.Control;
import account2.TradingSessionTest;
import app.order.rules.OrderParamKey;
import app.order.rules.OrderRow;
import app.order.rules.OrderRulesCallback;
import app.order.rules.OrderRulesResponse;
import atws.shared.resources.StringResources;
import stub.server.TradingServer;

/**
 * The order form (OrderEntryDataHolder on the order screen's layout) with the rules the stand-in sends for a stock, as
 * the order screen applies them: it offers the rules' order types and times in force, shows the prices its order type
 * uses, and names the fields to correct by their labels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrderEntryRulesTest {

    private static OrderFieldEditor<?> field(OrderEntryDataHolder form, OrderParamKey key) {
        for (OrderFieldEditor<?> item : form) {
            if (item.paramKey() == key) {
                return item;
            }
        }
        throw new AssertionError("no field " + key);
    }

    /** Opens the drop-down of a spinner field and taps its choice at the position. */
    private static void pick(OrderFieldEditor<?> spinner, int position) {
        spinner.getAnchorView().performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theFormOffersTheRulesChoicesAndNamesTheFieldsToCorrect() throws Exception {
        TradingServer server = TradingSessionTest.logIn();
        try {
            AtomicReference<OrderRulesResponse> rules = new AtomicReference<>();
            Control.getInstance().requestOrderRules("8314@NYSE", 'S', null, new OrderRulesCallback() {
                @Override
                public void onRules(OrderRulesResponse response) {
                    rules.set(response);
                }
            });
            TradingSessionTest.await(() -> rules.get() != null);
            Activity activity = Robolectric.buildActivity(Activity.class).get();
            activity.setTheme(atws.app.R.style.AppTheme);
            StringResources.init(activity.getApplication());
            activity.setContentView(atws.app.R.layout.order_entry);
            OrderHost host = (OrderHost) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {OrderHost.class},
                    (self, method, args) -> method.getName().equals("findViewById") ? activity.findViewById((Integer) args[0])
                            : method.getName().equals("getActivity") ? activity
                            : method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == char.class ? 'B' : null);
            // as the order screen: the form waits locked for the rules, then takes them and the new order's row
            OrderEntryDataHolder form = new OrderEntryDataHolder(host);
            form.setEditingEnabled(false);
            form.applyOrderRules(rules.get(), 'B');
            form.updateFromOrder(new OrderRow.SimulatedOrderRow(rules.get(), null, 'B', false, null));
            form.updateFieldStates();
            form.setEditingEnabled(true);
            ShadowLooper.idleMainLooper();

            AbstractSpinnerEditor<?> types = (AbstractSpinnerEditor<?>) field(form, OrderEntryDataHolder.orderTypeKey);
            assertEquals("[LMT, MKT, STP, TRAIL]", types.items().toString());
            assertEquals("[DAY, GTC]", ((AbstractSpinnerEditor<?>) field(form, OrderEntryDataHolder.timeInForceKey)).items().toString());
            assertEquals("LMT", types.getValue().toString());
            assertNull(form.findInvalidField());

            // another type from its drop-down shows the prices that type uses
            OrderFieldEditor<?> limitPrice = field(form, OrderEntryDataHolder.limitPriceKey);
            pick(types, 2);
            assertEquals("STP", types.getValue().toString());
            assertFalse(limitPrice.isVisible());
            assertTrue(field(form, OrderEntryDataHolder.stopPriceKey).isVisible());

            // a field without its value is named by its label; a hidden one is not counted
            pick(types, 0);
            ((OrderFieldEditor<Double>) limitPrice).setValue(Double.MAX_VALUE);
            assertEquals("Please correct the Limit Price field before submitting.", form.findInvalidField());
            pick(types, 2);
            assertNull(form.findInvalidField());

            // a trailing stop shows its trailing amount with its unit, named until a unit is chosen
            pick(types, 3);
            OrderFieldEditor<?> unit = field(form, OrderEntryDataHolder.trailingUnitKey);
            assertTrue(field(form, OrderEntryDataHolder.trailingAmountKey).isVisible() && unit.isVisible());
            assertEquals("Please correct the Trailing Unit field before submitting.", form.findInvalidField());
            pick(unit, 1);
            assertEquals("%", unit.getValue());
            assertNull(form.findInvalidField());
        } finally {
            TradingSessionTest.logOut(server);
        }
    }
}
