package atws.activity.selectcontract;

/**
 * The modes of the contract search: a local search looks for the text typed on the screen that
 * opened it (a watchlist, the portfolio) instead of asking the server, and hands the text back.
 */
public interface QueryContractModes {
    enum SearchMode {
        WATCHLIST,
        PORTFOLIO
    }
}
