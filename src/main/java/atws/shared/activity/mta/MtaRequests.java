package atws.shared.activity.mta;

/**
 * What the trading assistant's settings ask the page for.
 */
public final class MtaRequests {

    private MtaRequests() {
    }

    /**
     * Asks for the assistant's alert again with a new value (a time zone).
     */
    public interface MtaRequester {
        void request(String value);
    }

    /**
     * Marks the assistant's page to be refreshed when the answer comes.
     */
    public interface MtaRequestHandler {
        void setRefresh(boolean refresh);
    }
}
