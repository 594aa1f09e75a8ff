/*
 * Builds the bot screen's subscription, reusing the one already registered under IBBOT_KEY when
 * present. It then copies the origin, contract and order data from the fragment arguments into it.
 */
package atws.activity.ibbot;

import android.os.Bundle;

import atws.activity.webdrv.WebDrivenFragment;
import atws.activity.webdrv.WebDrivenSubscription;
import atws.app.SubscriptionManager;
import atws.shared.activity.orders.OrderDataParcelable;

public class IBBotFragment<T extends WebDrivenSubscription<?>> extends WebDrivenFragment<T> {

    @Override
    protected WebDrivenSubscription createSubscription(Bundle savedInstanceState) {
        IBBotBridge ibBot;
        WebDrivenSubscription wrb = (WebDrivenSubscription) findSubscription(SubscriptionManager.IBBOT_KEY);
        if (wrb != null) {
            ibBot = (IBBotBridge) wrb;
        } else {
            ibBot = new IBBotBridge(SubscriptionManager.IBBOT_KEY);
        }
        Bundle b = getArguments();
        // Without arguments, a reused bridge keeps the values set on it earlier.
        if (b != null) {
            // Missing order data sets null, which clears any order left on a reused bridge.
            OrderDataParcelable order = (b.containsKey("atws.bot.order.data"))
                    ? (OrderDataParcelable) b.getParcelable("atws.bot.order.data")
                    : null;
            ibBot.setOrderData(order);
            ibBot.setOrigin(getArguments().getString("bot_origin"));
            ibBot.setConidEx(getArguments().getString("bot_conidex"));
        }
        return ibBot;
    }
}
