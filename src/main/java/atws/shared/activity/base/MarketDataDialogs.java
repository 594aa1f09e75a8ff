package atws.shared.activity.base;

import app.parse.NameValue;

/**
 * The market data availability dialog of a table page.
 */
public interface MarketDataDialogs {

    /**
     * The page the dialog reports to.
     */
    interface Listener {
        boolean isMarketDataDialogSuppressed();

        /**
         * The server says that no real-time market data is available for a row.
         */
        void onMarketDataUnavailable(String text, NameValue message);

        /**
         * The user chose real-time (true) or delayed (false) data.
         */
        void onMarketDataChoice(boolean realTime);

        void dismissMarketDataDialog();

        String getMarketDataMessage();
    }
}
