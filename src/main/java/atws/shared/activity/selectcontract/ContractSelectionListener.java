/*
 * Receives the presenter's state changes, loading notices, errors and the picked contracts, quotes
 * or lists.
 */
package atws.shared.activity.selectcontract;

import java.util.ArrayList;
import java.util.List;

import contract.ContractBase;

import model.quote.QuoteItem;

/**
 * Callbacks from the contract selection presenter.
 */
public interface ContractSelectionListener {
	/**
	 * onRetry passes its error flag here.
	 */
	void setLoading(boolean loading);
	void onContractSelected(ContractSelectedParcelable contract);
	void onDataChanged();
	void onLoadingStarted();
	void onError();
	/**
	 * Also used for load failures, with the user message built by buildSuffix.
	 */
	void onSymbolChanged(String symbol, String statusText);
	void onMessage(String text);
	void onQuotesSelected(List<QuoteItem> quoteItems);
	void onContractsSelected(ContractSelectedParcelable[] details);
	void onContractsLoaded(String key, ArrayList<ContractBase> contracts);
}
