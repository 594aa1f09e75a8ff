/*
 * Quotes fragment that shows one fixed page of a combo's legs. Its presenter builds a page tracker
 * whose loadPages fills a single page from the conids in the fragment arguments, and that tracker
 * refuses any added or untitled page. Tables come from a quotes adapter with no footer setup, the
 * tab bar is hidden once the fragment is initialized, and the page swiper is initialized on the
 * first start.
 */
package atws.activity.contractdetails;

import atws.activity.quotes.BaseQuotesFragment;
import atws.activity.quotes.QuotesAdapter;
import atws.activity.quotes.QuotesPresenter;
import atws.shared.activity.base.PageType;
import atws.shared.activity.quotes.QuotePage;
import atws.shared.activity.quotes.QuotesPageTracker;
import atws.shared.activity.quotes.QuotesTable;
import text.MessageLookup;

import java.util.ArrayList;

public class ComboLegsQuotesFragment extends BaseQuotesFragment {

    @Override
    public QuotesTable createTable(QuotePage quotesPage, boolean isFixed) {
        return createLegsQuote(quotesPage, isFixed);
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        hideTabBar();
    }

    @Override
    protected void onStartFragment() {
        // on its first start the legs page's quotes start, as a watchlist's do
        boolean swiperCreated = getPageSwiper() == null;
        // The swiper is checked before this call. Initialize runs only when it was null before the
        // super call, so a later start, which finds it already set, does not reinitialize it.
        super.onStartFragment();
        if (swiperCreated) {
            getPageSwiper().initialize();
        }
    }

    @Override
    protected QuotesPresenter createPresenter() {
        // A presenter retained across recreation is reused. Only when none exists is a new one
        // made for this activity type.
        LegsQuotesModel comboLegsQuotesModel = (LegsQuotesModel) getRetainedPresenter();
        return comboLegsQuotesModel == null ? new LegsQuotesModel(getActivityType()) : comboLegsQuotesModel;
    }

    public QuotesAdapter createLegsQuote(QuotePage quotePage, boolean isFixed) {
        // setupFooter is overridden to do nothing, so this table never sets up a footer.
        return new QuotesAdapter(this, quotePage, isFixed, quoteListener, getQuotes()) {
            @Override
            protected void setupFooter() {
            }
        };
    }

    private class LegsQuotesModel extends QuotesPresenter {

        LegsQuotesModel(PageType.BaseActivityType baseActivityType) {
            super(baseActivityType);
        }

        @Override
        protected QuotesPageTracker createSubscriptionState() {
            return new QuotesPageTracker() {
                @Override
                public boolean addUntitledPage() {
                    return false;
                }

                @Override
                protected void loadPages() {
                    QuotePage page = new QuotePage(MessageLookup.getMessage(MessageLookup.COMBO_LEGS_PAGE), false);
                    // A missing list leaves the page empty, but the page is still added, so each
                    // load adds exactly one page.
                    ArrayList<String> comboLegsConIds = ComboLegsQuotesFragment.this.getArguments().getStringArrayList("atws.combo.contractdetails.legs.conids");
                    if (comboLegsConIds != null) {
                        for (String conid : comboLegsConIds) {
                            // Each conid is looked up in the record store and added to the page in
                            // list order.
                            addQuote(page, getStore().getRecord(conid));
                        }
                    }
                    getPages().add(page);
                }

                @Override
                public boolean canAddPage() {
                    return false;
                }
            };
        }

    }
}
