package atws.shared.activity.e;

import android.app.Activity;
import android.content.Intent;

import account2.ContractRecord;

import atws.shared.activity.orders.OrderDataParcelable;
import atws.shared.services.ServiceLocator;

/**
 * Opens the assistant (IBot) screen from another screen: where it comes from, the contract asked about and an order's
 * values, as the assistant's start hands them on (IBBotFragment).
 */
public final class ExternalLinkHelper {

    private ExternalLinkHelper() {
    }

    public static void open(Activity activity, String origin, ContractRecord contract, OrderDataParcelable orderData) {
        Intent intent = new Intent(activity, ServiceLocator.getActivityClassProvider().getIBBotClass());
        intent.putExtra("bot_origin", origin);
        if (contract != null) {
            intent.putExtra("bot_conidex", contract.getConidEx());
        }
        if (orderData != null) {
            intent.putExtra("atws.bot.order.data", orderData);
        }
        activity.startActivity(intent);
    }
}
