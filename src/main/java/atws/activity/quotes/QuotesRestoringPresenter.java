/*
 * Restores one quote page from a saved bundle instead of loading pages: its tracker loads none and
 * refuses new ones, and the page counts as filtered.
 */
package atws.activity.quotes;

import android.os.Bundle;
import android.os.Parcelable;

import atws.shared.activity.base.PageType;
import atws.shared.activity.quotes.QuotePage;
import atws.shared.activity.quotes.QuotesPageTracker;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;

public class QuotesRestoringPresenter extends QuotesPresenter {
	public QuotesRestoringPresenter(PageType.BaseActivityType activityType) {
		super(activityType);
	}

	@Override
	protected QuotesPageTracker createSubscriptionState() {
		return new QuotesPageTracker() {
			@Override
			protected void loadPages() {
				// the page is filled in from the saved bundle instead
			}
			@Override
			public boolean canAddPage() {
				return false;
			}
		};
	}

	/** The restored page holds a search's results. */
	@Override
	public boolean isFiltered() {
		return true;
	}

	public void restoreState(Bundle savedInstanceState) {
		QuotesPageTracker t = getTracker();
		// The tracker is reset first, so only the saved name and contracts end up on its current
		// page; a null bundle leaves that page as reset.
		t.reset();
		QuotePage p = t.getCurrentPage();
		if (savedInstanceState != null) {
			p.setName(savedInstanceState.getString("atws.quotes.pageName"));
			Parcelable[] marketDataList = savedInstanceState.getParcelableArray("atws.quotes.contracts");
			for (Parcelable cs: marketDataList) {
				// Each saved entry becomes one quote, in bundle order.
				p.addQuote(((ContractSelectedParcelable)cs).getQuoteItem());
			}
		}
	}
}
