/*
 * Hosts one web-driven fragment and handles the page's title bar, configuration changes and back
 * navigation around it. Creation runs onCreateContent into onCreateActivity and then back to the
 * parent's content setup. The fragment comes from whichever factory method a subclass overrides.
 * Back and navigation-menu presses use the usual handling unless getBackAction asks to forward
 * them to the web app. In that case the fragment's subscription is told, and a timer closes the
 * screen if no back press is pending after three seconds.
 */
package atws.activity.webdrv;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Toast;

import utils.Logger;

import atws.activity.base.ActivityFragment;
import atws.activity.base.SingleFragmentActivity;
import atws.app.R;
import atws.app.TwsPlatform;
import atws.shared.activity.base.ActivityListener;
import atws.shared.activity.base.PageType;
import atws.shared.resources.StringResources;
import atws.shared.ui.TwsToolbar;
import atws.shared.ui.table.AdjustableTextView;

/**
 * Abstract activity class for an activity that contains one WebDrivenFragment
 */
public abstract class WebDrivenActivity<T extends WebDrivenSubscription<?>> extends SingleFragmentActivity<T> implements ActivityListener {

    @Override
    protected ActivityFragment createFragment() {
        return createWebDrivenFragment();
    }

    /**
     * Each default factory delegates to the other, so a subclass must override
     * createWebDrivenFragment or createFragment2, or the calls never end.
     */
    protected WebDrivenFragment createWebDrivenFragment() {
        return createFragment2();
    }

    /**
     * The page's fragment under the name some screens give it; each screen makes it under one of the two names.
     */
    protected WebDrivenFragment createFragment2() {
        return createWebDrivenFragment();
    }

    /**
     * Builds the screen's content (the fragment holder and its fragment); screens that name it onCreateActivity run
     * their own steps around it.
     */
    protected void onCreateActivity(android.os.Bundle savedInstanceState) {
        // useCustomTitle is true by default, so no title window is requested unless a subclass
        // returns false.
        if (!useCustomTitle()) {
            requestTitleWindow();
        }
        // Calls the parent's onCreateContent directly, because calling the overridden one here
        // would loop back into onCreateActivity.
        super.onCreateContent(savedInstanceState);
    }

    /**
     * Whether the page shows the title bar of titleLayoutId over its content (else it has none).
     */
    protected boolean useCustomTitle() {
        return true;
    }

    @Override
    protected void onCreateContent(android.os.Bundle savedInstanceState) {
        onCreateActivity(savedInstanceState);
    }

    /**
     * The title bar's layout, under the names some screens give it.
     */
    protected int getLayoutResource() {
        return titleLayoutId();
    }

    protected int titleLayoutId() {
        return super.getTitleLayoutId();
    }

    /**
     * Resolves through getLayoutResource and titleLayoutId down to the parent's value, so a
     * subclass may override any one of the three names.
     */
    @Override
    protected int getTitleLayoutId() {
        return getLayoutResource();
    }
    
    protected WebDrivenActivity.BackPressAction getBackAction() {
        return BackPressAction.DON_NOT_SEND;
    }
    
    @Override
    protected boolean hasOwnConfigurationHandling() {
        return true;
    }

    @Override
    protected boolean usesDefaultLayout() {
        return false;
    }

    @Override
    protected PageType<?> currentPageType() {
        return getFragment() != null ? getFragment().getPageType() : super.currentPageType();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TwsToolbar toolbar = getTwsToolbar();
        // After each configuration change, re-applies the toolbar height and the title's maximum
        // text size from dimension resources.
        toolbar.getLayoutParams().height = StringResources.getDimension(R.dimen.abc_action_bar_default_height_material);
        
        View title = toolbar.getTitleView();
        if (title instanceof AdjustableTextView) {
            ( (AdjustableTextView) title).setMaxTextSize(StringResources.getDimension(R.dimen.window_title_text_size_toolbar));
        }
    }

    @Override
    public void onNavMenuClick(View view) {
        if (!getBackAction().shouldSend()) {
            super.onNavMenuClick(view);
        } else {
            sendBackPressToWebApp();
        }
    }

    @Override
    public void onBackPressed() {
        if (!getBackAction().shouldSend()) {
            super.onBackPressed();
        } else {
            sendBackPressToWebApp();
        }
    }

    private void sendBackPressToWebApp() {
        // When a fragment exists, the page type is its subscription.
        final WebDrivenSubscription subscription = (WebDrivenSubscription) currentPageType();
        if (subscription != null) {
            // 3 * 1000 = 3000 ms; the log message divides it back to 3 seconds.
            final long delay = 3 * 1000;
            // The check is scheduled before the back press is sent. When it fires and the
            // subscription has no back press pending, the screen closes with an error toast.
            TwsPlatform.runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!subscription.isBackPressPending()) {
                        Logger.warn(String.format("WebDrivenFragmentActivity.sendBackPressToWebApp: Columns WebApp didn't respond during %s sec, closing", delay/1000));
                        closeWithResult();
                        Toast.makeText(WebDrivenActivity.this, StringResources.getString(R.string.ERROR), Toast.LENGTH_SHORT).show();
                    }
                }
            }, delay);
            subscription.sendBackPress();
        } else {
            // Without a subscription there is nothing to forward the press to, so the screen
            // closes at once.
            closeWithResult();
            Logger.warn("WebDrivenFragmentActivity.sendBackPressToWebApp: failed no subscription found.");
        }
        
    }

    public void closeWithResult() {
        // Reports RESULT_OK with an empty intent on every path, including the timeout.
        Intent data = new Intent();
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    public enum BackPressAction {
        /**
         * Only this constant overrides shouldSend to return true.
         */
        SEND_ACTION_TO_WEB_APP {
            @Override
            boolean shouldSend() {
                return true;
            }
        },
        DON_NOT_SEND;

        boolean shouldSend() {
            return false;
        }
    }
}
