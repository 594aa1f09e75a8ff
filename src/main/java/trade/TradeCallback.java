package trade;

/**
 * Takes the answer to a trade details request: the trade, or the server's error text.
 */
public interface TradeCallback {

    void onTrade(Trade trade);

    void onError(String error);
}
