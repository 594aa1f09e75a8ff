/*
 * Watches a quote row until its market data availability is known, refreshing the attached
 * fragment's data mode. For delayed or frozen data with a known symbol and exchange, it reports
 * the data as unavailable, but only when promotion is on and the session cache has no entry for
 * that pair. Work that touches the fragment runs on its activity's UI thread.
 */
package atws.activity.quotes;

import app.parse.NameValue;

import utils.Logger;

import atws.app.AppInstance;
import atws.shared.activity.quotes.QuotesTableRow;
import atws.shared.activity.quotes.RowListener;
import atws.shared.persistent.SessionCache;

import account2.MktDataAvailability;

public class QuoteUpdateListener implements RowListener {
	private BaseQuotesFragment fragment;
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (fragment != null) {
				fragment.updateDataMode();
			}
		}
	};

	QuoteUpdateListener(BaseQuotesFragment fragment) {
		this.fragment = fragment;
	}

	public void setFragment(BaseQuotesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRowChanged(final QuotesTableRow row) {
		String md = row.getRecord().getMarketDataAvailability();
		// A null availability means nothing is known yet, so the listener stays attached and waits
		// for a later change.
		if (md != null) {
			if (AppInstance.instance().showsDataMode() && fragment != null) {
				fragment.getActivity().runOnUiThread(refreshRunnable);
			}
			if (MktDataAvailability.isDelayedOrFrozen(md)) {
				final String sym = row.getContractDetails().getSymbol();
				final String exchange = row.getContractDetails().getExchange();
				// keep listening until both symbol and exchange are known
				if (Logger.isNotEmpty((CharSequence)sym) && Logger.isNotEmpty((CharSequence)exchange)) {
					row.clearListener();
					if (AppInstance.instance().isPromotionEnabled()) {
						if (SessionCache.getInstance().lookup(sym, exchange) == null) {
							if (fragment != null) {
								fragment.getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Checked again because setFragment(null) may run between
										// posting and running.
										if (fragment != null) {
											fragment.onMarketDataUnavailable(md, new NameValue(exchange, sym));
										}
									}
								});
							}
						}
					}
				}
			} else {
				row.clearListener();
			}
		}
	}
}
