/*
 * A watchlist fragment for search results. Its presenter state is rebuilt from the fragment
 * arguments, and its tab bar is hidden.
 */
package atws.activity.quotes;

import atws.shared.activity.quotes.QuotePage;
import atws.shared.activity.quotes.QuotesTable;

public class QuotesSearchFragment extends BaseQuotesFragment {

    @Override
    public QuotesTable createTable(QuotePage page, boolean restoredData) {
        return createQuotesAdapter(page, restoredData);
    }

    @Override
    protected void onStartFragment() {
        super.onStartFragment();
        hideTabBar();
    }

    @Override
    protected QuotesPresenter createPresenter() {
        // A restored presenter is reused if present, but restoreState runs with the arguments in
        // both cases. This overwrites any state the reused presenter carried.
        QuotesRestoringPresenter persistentPresenter = (QuotesRestoringPresenter) findRestoredPresenter();
        if (persistentPresenter == null) {
            persistentPresenter = new QuotesRestoringPresenter(getPresenterKey());
        }
        persistentPresenter.restoreState(getArguments());
        return persistentPresenter;
    }

    public QuotesAdapter createQuotesAdapter(QuotePage page, boolean restoredData) {
        // The empty override means the base adapter's disableUpdates does nothing for this
        // adapter.
        return new QuotesAdapter(this, page, restoredData, quoteListener, getQuotes()) {
            @Override
            protected void disableUpdates() {
            }
        };
    }

}
