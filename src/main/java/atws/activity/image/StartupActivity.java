/*
 * Shows the launch screen while the app starts, then hands off to login or to the welcome page. A
 * StartupController is registered once, and its state drives the flow through onStepComplete:
 * state 1 posts a delayed one-time platform initialization, and state 2 drops the startup
 * subscription and opens login if the user has logged in before, otherwise the welcome page.
 * onShowDelegate replays the controller's current state, so a step reached while the activity was
 * hidden is still acted on. The static created flag records that this activity has been created in
 * the process.
 */
package atws.activity.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import utils.LoginIconMap;

import atws.activity.base.BaseActivity;
import atws.activity.base.RootActivityProvider;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.app.TwsPlatform;
import atws.shared.activity.base.PageType;
import atws.shared.activity.launcher.DemoLoginHelper;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.services.ServiceLocator;
import atws.shared.util.ViewUtils;
import atws.uiutil.RootActivity;

public class StartupActivity extends BaseActivity<StartupController> implements RootActivityProvider {
    // Set once the startup activity has been created
    private static boolean created;

    public static boolean isCreated() {
        return created;
    }

    private StartupController controller;

    @Override
    public PageType.BaseActivityType getActivityKey() {
        return SubscriptionManager.STARTUP_KEY;
    }

    @Override
    protected void onPreCreate(Bundle savedInstanceState) {
        // Set before super.onPreCreate so isCreated already returns true while the rest of
        // creation runs.
        created = true;
        super.onPreCreate(savedInstanceState);
    }

    @Override
    protected void onCreateGuarded(Bundle bundle) {
        // The theme is applied before setContentView so the inflated views use LoginTheme.
        setTheme(R.style.LoginTheme);
        requestTitleWindow();
        setStatusBarColor(ViewUtils.getAttrColor(this, R.attr.colorPrimaryDark));

        // Registers a controller only when none exists, so a recreated activity keeps the one
        // already running.
        if (getCurrentController() == null) {
            SubscriptionManager.registerSubscription(new StartupController(getActivityKey()));
        }

        setBackgroundImage(R.drawable.loadscreen);

        setContentView(R.layout.single_fragment);
        // After recreation the fragment manager already holds the restored fragment, so a new one
        // is added only when the holder is empty; otherwise two would be stacked.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_holder) == null) {
            StartupFragment fragment = new StartupFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_holder, fragment)
                    .commit();
        }

        LoginIconMap.loadIcons();
    }

    @Override
    protected void onShowDelegate() {
        controller = getCurrentController();
        super.onShowDelegate();

        // Replays the current state; with no controller nothing happens.
        if (controller != null) {
            onStepComplete(controller.state());
        }
    }

    @Override
    protected PageType<?> getDefaultController() {
        return controller != null ? controller : PageType.NONE;
    }

    private Handler handler;

    public void onStepComplete(int step) {
        if (step == 1) {
            // The handler also serves as a guard: a repeated state 1 does not schedule
            // initialization a second time.
            if (handler == null) {
                handler = new Handler();
                handler.postDelayed(initRunnable, 50);
            }
        } else if (step == 2) {
            SubscriptionManager.removeSubscription(getActivityKey());
            if (AppPersistentSettings.instance.hasLoggedIn()) {
                openLogin();
            } else {
                openWelcome();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while startup runs; only once the state is 2 does it finish and exit the
        // app.
        if (controller != null && controller.state() == 2) {
            closeAndExit();
        }
    }

    private void openLogin() {
        startLogin(this);
    }

    public static void startLogin(Activity activity) {
        Class<?> loginActivityCls = ServiceLocator.getActivityClassProvider().getLoginActivityClass();
        Intent intent = new Intent(activity, loginActivityCls);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // setFlags replaces existing flags and addFlags adds to them, so the intent carries both
        // SINGLE_TOP and CLEAR_TOP.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("atws.form.login.ro", true);
        intent.putExtra("atws.paid.auto.login", true);
        DemoLoginHelper.addDemoLoginExtra(activity, intent);
        activity.startActivity(intent);
        // The calling activity is finished once login has been started.
        activity.finish();
    }

    /**
     * Trading starts with the login.
     */
    public static void startTrading(Activity activity) {
        startLogin(activity);
    }

    private void openWelcome() {
        // Passing true makes back on the welcome page exit the app.
        WelcomeActivity.launch(this, true);
        finish();
    }

    private void closeAndExit() {
        finish();
        getAppController().exit(true);
    }

    private static final Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            // Initializes only when no platform instance exists yet; a later run does nothing.
            if (TwsPlatform.getInstance() == null) {
                TwsPlatform.init();
            }
        }
    };

    @Override
    public RootActivity getRoot() {
        return RootActivity.EMPTY_ROOT;
    }
}
