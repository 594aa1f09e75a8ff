/*
 * Supplies the main watchlist fragment. It reuses a presenter stored under the quotes subscription
 * key when one exists. It initializes the page swiper the first time the fragment starts. Its
 * adapter scrolls an empty page once on phones and switches between the add-contract and empty
 * placeholder rows. The Handler is used to defer the scroll step until after the base class has
 * restored the scroll state.
 */
package atws.activity.quotes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import atws.activity.base.BaseRootFragment;
import atws.uiutil.ActivityHelper;
import atws.shared.activity.quotes.QuotePage;
import atws.shared.activity.quotes.QuotesTable;
import atws.shared.util.ViewUtils;

import account2.Control;

import utils.Logger;

public class QuotesFragment<T extends QuotesPresenter> extends BaseQuotesFragment {

    /**
     * Bound to the thread that creates the fragment, so posted work runs on that thread.
     */
    private final Handler  handler = new Handler();

    @Override
    public QuotesTable createTable(QuotePage page, boolean restoredData) {
        return createQuotesAdapter(page, restoredData);
    }

    @Override
    protected void onFragmentCreate( final Bundle savedInstanceState ) {
        // The class is registered before the base create logic runs.
        BaseRootFragment.registerFragmentClass( getClass() );
        super.onFragmentCreate( savedInstanceState );
    }

    @Override
    protected void onStartFragment() {
        // True when no swiper exists yet, meaning the base start creates it. Only a newly created
        // swiper is initialized, so a restart does not initialize it twice.
        boolean swiperCreated = getPageSwiper() == null;
        super.onStartFragment();
        if( swiperCreated ) {
            getPageSwiper().initialize();
        }
    }

    @Override
    protected void applyQuotesPageChanges(Intent data) {
        super.applyQuotesPageChanges( data );
        ((QuotesFragmentAdapter)getAdapter()).startUpdates(false);
        attachPageView();
    }

    @Override
    protected QuotesPresenter createPresenter() {
        // The presenter found under the quotes key is reused, so its state survives fragment
        // re-creation. A new one is made only when none is found.
        QuotesPresenter model = (QuotesPresenter) findPresenter(atws.app.SubscriptionManager.QUOTES_KEY);
        if( model == null ) {
            model = new QuotesPresenter(atws.app.SubscriptionManager.QUOTES_KEY);
        }
        return model;
    }

    public QuotesAdapter createQuotesAdapter(QuotePage page, boolean restoredData) {
        return new QuotesFragmentAdapter(page, restoredData);
    }

    private class QuotesFragmentAdapter extends QuotesAdapter {

        /**
         * Set once the empty-page scroll has run, or when restoring data, so the scroll happens at
         * most once per reset.
         */
        private boolean scrollAdjusted = false;
        private final QuotePage pageModel;

        public QuotesFragmentAdapter(QuotePage pageModel, boolean restoredData) {
            super (QuotesFragment.this, pageModel, restoredData, QuotesFragment.this.quoteListener, QuotesFragment.this.quotesModel);
            this.pageModel = pageModel;
        }

        void startUpdates( boolean restoredData ) {
            scrollAdjusted = restoredData;
        }

        @Override
        public void restoreScrollState( final RecyclerView recyclerView ) {
            super.restoreScrollState( recyclerView );
            // Runs after the base restore, on the handler's thread. It first checks that the
            // fragment is still resumed, because the view may be gone by then.
            QuotesFragment.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if( QuotesFragment.this.isResumed() ) {
                        // Applies only to an empty page whose list shows more than one child,
                        // where child 1 is the add-contract row.
                        if( getPage().getQuotes().isEmpty() && recyclerView.getChildCount() > 1 ) {
                            if( recyclerView.getChildAt(1) != null ) {
                                if( !scrollAdjusted && !ViewUtils.isTablet(QuotesFragment.this.getContext()) ) {
                                    scrollAdjusted = true;
                                    // scroll the list down by half of its height
                                    RecyclerView recyclerView = QuotesFragment.this.getPageSwiper().getViewHolder().getRecyclerView();
                                    recyclerView.smoothScrollBy(0, recyclerView.getHeight()/2);
                                }
                            } else {
                                Logger.warning( "no ADD contract row found to adjust for page " + getPage() );
                            }
                        }
                    } else {
                        Logger.error( "QuotesAdapter restore ignored since fragment already detached from activity" );
                    }
                }
            });
        }

        @Override
        public void setupRowViews(final View container) {

            // The container is expected to hold the add-contract row at index 0 and the empty-page
            // row at index 1. If either is missing, nothing changes.
            View addContractRowView = ((ViewGroup)container).getChildAt(0);
            View emptyRowView = ((ViewGroup) container).getChildAt(1);

            if (Control.isRelaxedMode()) {
                Logger.info("Quotes row inflate fake views container:"+container+" add:"+addContractRowView+" empty:"+emptyRowView);
            }
            if (addContractRowView != null && emptyRowView != null) {
                // A page with quotes shows the add row and hides the empty row. An empty page
                // shows only the empty row.
                if(!pageModel.getQuotes().isEmpty()) {
                    addContractRowView.setVisibility(View.VISIBLE);
                    emptyRowView.setVisibility(View.GONE);
                } else {
                    addContractRowView.setVisibility(View.GONE);
                    emptyRowView.setVisibility(View.VISIBLE);
                }
                if (Control.isRelaxedMode()) {
                    Logger.info("Quotes row inflated fake views container:"+container+" add:"+addContractRowView+" empty:"+emptyRowView);
                }
            }
        }

        @Override
        protected int getRowWidth() {
            // two density-scaled pixels narrower than the default row
            return (int) (super.getRowWidth() - 2.0F * ActivityHelper.getDensityScale());
        }
    }
}
