package atws.shared.marketdata;

import atws.shared.list.RowSource;

/**
 * The rows of a market-data list (a contract's news, its reports) as a host shows them.
 */
public interface MarketDataSource extends RowSource {
}
