package atws.shared.activity.detail;

import android.app.Activity;

import account2.ContractRecord;
import account2.Control;

/**
 * Opens the details of a contract's quote from its price: the exchanges its best bid and offer come from (the BBO
 * exchanges dialog, keyed by the contract's BBO exchange), among those the contract trades on.
 */
public class QuoteDetailsLauncher {

    private QuoteDetailsLauncher() {
    }

    public static void launch(Activity activity, String conidEx, String bboExchange) {
        ContractRecord record = Control.getInstance().findContractSimple(conidEx);
        BboExchangesDialog.show(activity, bboExchange, record != null ? record.getValidExchanges() : null);
    }
}
