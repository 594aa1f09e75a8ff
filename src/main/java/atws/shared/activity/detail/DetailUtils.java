package atws.shared.activity.detail;

import android.app.Activity;

/**
 * What the screens that show a contract's quote share.
 */
public final class DetailUtils {

    private DetailUtils() {
    }

    /**
     * The page asked for the exchanges of the contract's consolidated quote: the BBO exchanges dialog names the
     * exchanges of the BBO exchange text by the contract's (its ConidEx) exchange data.
     */
    public static void updateBboExchange(Activity activity, String conidExchange, String bboExchange) {
        BboExchangesDialog.show(activity, conidExchange, bboExchange);
    }
}
