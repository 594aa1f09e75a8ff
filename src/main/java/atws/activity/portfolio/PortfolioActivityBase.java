package atws.activity.portfolio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import atws.activity.base.RootActivityProvider;
import atws.activity.selectcontract.QueryContractActivity;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.ActivityListener;
import atws.shared.activity.base.PageType;
import atws.shared.activity.pageconfig.PageConfigProvider;
import atws.uiutil.RootActivity;

/**
 * A portfolio screen (positions, partitioned positions, option exercise): its table, and its page
 * (getBaseModel), which the subscription manager keeps under the screen's key so that the screen made
 * again finds it (getController). The screen can be the root the app returns to, and offers the items
 * of its page config dialog; the title bar's search opens the screen's own symbol search.
 */
public abstract class PortfolioActivityBase<T extends PageType<?>> extends BasePortfolioActivity<T>
        implements RootActivityProvider, PageConfigProvider, ActivityListener {

    protected abstract PortfolioTableAdapter getTableFragment();

    /**
     * The screen's page; null until the screen made its table.
     */
    protected abstract PageType<?> getBaseModel();

    /**
     * The title bar's search: the contract search.
     */
    protected View.OnClickListener getSymbolSearchClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PortfolioActivityBase.this, QueryContractActivity.class));
            }
        };
    }

    /**
     * The root the app returns to: this screen.
     */
    public RootActivity<? extends Activity> createPresenterFactory() {
        return new RootActivity<>(getClass());
    }

    /**
     * The rows keep no checked state.
     */
    @Override
    protected void onScrollPositionChanged(int position) {
    }

    public PageType.BaseActivityType getActivityType() {
        return getActivityKey();
    }

    /**
     * The page kept for this screen, null before the first one made it.
     */
    public T getController() {
        return getCurrentController();
    }

    @Override
    public RootActivity getRoot() {
        return createPresenterFactory();
    }

    /**
     * The subclass made its table and page: the page is kept for the screen's key.
     */
    @Override
    protected void onCreateActivity(Bundle bundle) {
        PageType<?> model = getBaseModel();
        if (model != null && model != getCurrentController()) {
            SubscriptionManager.registerSubscription(model);
        }
    }

    @Override
    protected PageType<?> getDefaultController() {
        PageType<?> model = getBaseModel();
        return model != null ? model : super.getDefaultController();
    }

    @Override
    protected View.OnClickListener createSearchClickListener() {
        return getSymbolSearchClickListener();
    }

    /**
     * The screen is gone: its account header takes no more updates.
     */
    protected void releaseAccountHelper() {
        if (accountSelector != null) {
            accountSelector.pause();
        }
    }

    @Override
    protected void onDestroyGuarded() {
        releaseAccountHelper();
        super.onDestroyGuarded();
    }
}
