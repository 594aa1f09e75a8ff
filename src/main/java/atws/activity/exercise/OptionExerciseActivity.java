package atws.activity.exercise;

import android.os.Bundle;

import account2.Control;

import atws.activity.base.BaseFragment;
import atws.activity.webdrv.WebDrivenActivity;
import atws.activity.webdrv.WebDrivenFragment;
import atws.activity.webdrv.WebDrivenSubscription;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.PageType;
import atws.shared.resources.StringResources;

/**
 * The option exercise page: the web app of the option exercise channel, for the selected account.
 */
public class OptionExerciseActivity<T extends WebDrivenSubscription<?>> extends WebDrivenActivity<T> {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        getToolbar().setTitleText(StringResources.getString(R.string.OPTION_EXERCISE));
    }

    @Override
    protected BaseFragment createFragment() {
        return createWebDrivenFragment();
    }

    /**
     * The screen's page is its fragment's web driver (subscribed as the screen shows, which opens the web app
     * channel), once the fragment has made it.
     */
    @Override
    protected PageType<?> getDefaultController() {
        PageType<?> page = getFragment() != null ? getFragment().getPageType() : null;
        return page != null ? page : super.getDefaultController();
    }

    @Override
    protected WebDrivenFragment createWebDrivenFragment() {
        OptionExerciseFragment fragment = new OptionExerciseFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    /**
     * Hosts the page's web driver, kept under the page's key while the screen comes and goes.
     */
    public static class OptionExerciseFragment<T extends WebDrivenSubscription<?>> extends WebDrivenFragment<T> {

        @Override
        protected WebDrivenSubscription createSubscription(Bundle aState) {
            WebDrivenSubscription s = (WebDrivenSubscription) findSubscription(SubscriptionManager.OPTION_EXERCISE_KEY);
            if (s == null) {
                OptionExerciseWebDriver driver = new OptionExerciseWebDriver(SubscriptionManager.OPTION_EXERCISE_KEY);
                driver.setAccountId(Control.getInstance().getAccountIdOrDefault());
                s = driver;
            }
            return s;
        }
    }
}
