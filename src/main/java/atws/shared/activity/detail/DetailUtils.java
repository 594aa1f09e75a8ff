package atws.shared.activity.detail;

import android.app.Activity;

/**
 * What the screens that show a contract's quote share.
 */
public final class DetailUtils {

    private DetailUtils() {
    }

    /**
     * The page asked for the exchanges of the contract's consolidated quote: the BBO exchanges dialog of the contract
     * (its ConidEx) and its BBO exchange, as a tap on the details' price shows it.
     */
    public static void updateBboExchange(Activity activity, String conidExchange, String bboExchange) {
        QuoteDetailsLauncher.launch(activity, conidExchange, bboExchange);
    }
}
