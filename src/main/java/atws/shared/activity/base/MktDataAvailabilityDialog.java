package atws.shared.activity.base;

/**
 * The market data availability dialog of a contract screen.
 */
public interface MktDataAvailabilityDialog {

    /**
     * The screen the dialog reports to.
     */
    interface Listener {
        /**
         * The user chose to subscribe to market data (true) or go on with delayed data (false).
         */
        void onMktDataAvailabilityChanged(boolean hasMktDataSubscription);
    }
}
