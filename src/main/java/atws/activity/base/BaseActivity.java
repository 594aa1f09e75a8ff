/*
 * Serves as the common base for the app's screens: onCreate, onResume, onNewIntent,
 * onSaveInstanceState and onActivityResult are final and forward, after foreground and registry
 * checks, to overridable guarded hooks that subclasses fill in. onCreate builds a
 * BaseActivityDelegate, and the later lifecycle steps, dialog and key handlers call into it
 * whenever it is non-null. setContentView wraps the subclass layout in a root layout whose toolbar
 * comes from a view stub, and can wrap that in the delegate's navigation drawer. Outgoing intents
 * get a counter extra that becomes the started screen's activity key, which in turn looks up its
 * controller in SubscriptionManager. Static state shared by all screens includes per-component
 * instance counts, the intent counter, the callbacks listener and a short launch history.
 */
package atws.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import utils.Logger;

import atws.activity.config.LoginOptionsActivity;
import atws.activity.fyi.FyiSettingsActivity;
import atws.activity.fyi.NotificationActivity;
import atws.activity.menu.AppNavigationMenu;
import atws.activity.menu.DeferredActionHost;
import atws.activity.navmenu.NavMenuBlankActivity;
import atws.activity.navmenu.NavMenuDrawer;
import atws.activity.selectcontract.QueryContractActivity;
import atws.app.AppSettings;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.app.TwsApp;
import atws.app.TwsPlatform;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ActivityListener;
import atws.shared.activity.base.ActivityStateHolder;
import atws.shared.activity.base.ActivityStateTracker;
import atws.shared.activity.base.PageType;
import atws.shared.activity.pageconfig.PageConfigProvider;
import atws.shared.app.AppRestart;
import atws.shared.app.AppSession;
import atws.shared.app.AppUtils;
import atws.shared.fyi.FyiIntentHandler;
import atws.shared.fyi.FyiNotifier;
import atws.shared.resources.StringResources;
import atws.shared.raltara.ui.PushSubscriptionManager;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.services.ServiceLocator;
import atws.shared.settings.SettingsChange;
import atws.shared.settings.SettingsChangeListener;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.ViewUtils;
import atws.shared.util.ViewValueStore;
import atws.uiutil.ActivityHelper;
import atws.uiutil.RootActivity;
import atws.shared.activity.login.LoginHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base atws Activity.
 */
public abstract class BaseActivity<T extends PageType> extends AppCompatActivity implements LoginActions,
        BaseActivityDelegateOwner, ResponseSink, ActivityStateHolder, SettingsChangeListener, ViewValueStore {

    /**
     * Null until onCreate passes both the foreground check and RootActivity.handleBack; every use
     * below checks for null, so a screen finished early runs without it.
     */
    private BaseActivityDelegate delegate;
    private TwsToolbar m_toolbar;
    /**
     * Root view built by setContentView(int), including the toolbar wrapper; the View overloads
     * leave it unchanged. It is released on destroy.
     */
    private View m_view2;
    /**
     * Live instance count per activity component, raised after each onCreate and lowered in
     * finalize; trackInstance synchronizes on the map itself so its read-modify-write is atomic.
     */
    private static Map<ComponentName, Integer> activityToInstanceNumber = new ConcurrentHashMap<>();
    /**
     * Cached so repeated calls return the same key even if the intent is later replaced.
     */
    private PageType.BaseActivityType m_baseActivityKey;
    private boolean transparent;
    /**
     * Set while onActivityResult runs, to detect a nested call to it.
     */
    private boolean m_inActivityResult;
    /**
     * Next value stamped into outgoing intents as atws.intent.counter; shared by all screens and
     * starting at 1, so stamped ids never equal -1, the value getActivityKey treats as absent.
     */
    private static int intentCounter = 1;
    /**
     * Lets the teardown in getRequestCode run once, although both onPause (when finishing) and
     * onDestroy call it.
     */
    private boolean m_destroyed;
    private static ActivityCallbacks s_listener;
    /**
     * Theme applied in onCreate when usesDynamicTheme(); onResume compares it with the current
     * theme to decide on recreate().
     */
    private int currentThemeResId;
    /**
     * True until requestTitleWindow(); while true, setContentView removes the window title and
     * wraps content in the root layout with the toolbar.
     */
    private boolean isWindowTitle = true;
    /**
     * Small int-to-int store for views; a key never put returns null from getViewValue.
     */
    private final Map<Integer, Integer> viewValues = new ConcurrentHashMap<>();

    /**
     * Records lifecycle steps (create, resume, pause, save, destroy, finish); back-key handling
     * and isStateSaved read it.
     */
    private final ActivityStateTracker stateTracker = new ActivityStateTracker();

    public static ActivityCallbacks getListener() {
        return s_listener;
    }

    @Override
    public TwsPlatform getAppConfig() {
        // The delegate is null before onCreate builds it or when onCreate finished the screen
        // early, so the shared platform instance stands in.
        if (delegate != null) {
            return delegate.getAppConfig();
        } else {
            return TwsPlatform.getInstance();
        }
    }

    /**
     * The session now has read-write access: the screen is built again with it.
     */
    @Override
    public void onReadWriteAccess() {
        recreate();
    }

    /**
     * The platform the screen runs on (it exits the app), under the name the screens use.
     */
    public TwsPlatform getAppController() {
        return getAppConfig();
    }

    public PageSettings getPageState() {
        return delegate != null ? delegate.getPageSettings() : null;
    }

    public TwsToolbar getToolbar() {
        return m_toolbar;
    }

    public TwsToolbar getTitleBar() {
        return m_toolbar;
    }

    public TwsToolbar getTwsToolbar() {
        return m_toolbar;
    }

    /**
     * The root view inflated by {@link #setContentView(int)}, under the names the screens call it by.
     */
    public View getContentView() {
        return m_view2;
    }

    public View getContentRoot() {
        return m_view2;
    }

    public View getView() {
        return m_view2;
    }

    protected boolean isTransparent() {
        return transparent;
    }

    /**
     * Set in subclass if the application theme should be dynamically set.
     */
    protected boolean usesDynamicTheme() {
        return false;
    }

    protected boolean allowsMaxWidth() {
        return true;
    }

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public boolean isDelegateActive() {
        // True only when the delegate exists and reports an active session.
        return (delegate != null && delegate.isSessionActive());
    }

    protected NavMenuDrawer getNavMenu() {
        return delegate != null ? delegate.getNavMenuDelegate() : null;
    }

    protected NavMenuDrawer getNavDrawer() {
        return getNavMenu();
    }

    @Override
    public BaseActivityDelegate getBaseDelegate() {
        return delegate;
    }

    protected void onPreCreate(Bundle bundle) {
    }

    protected void onNewIntentGuarded(Intent intent) {
    }

    /**
     * Clears the content tree only when AppUtils allows it; the teardown calls this before
     * stopping the delegate.
     */
    protected void releaseContentView() {
        if (AppUtils.shouldReleaseViews()) {
            releaseViewTree(m_view2);
        }
    }

    protected void onAccessDenied() {
    }

    protected boolean needsDrawer() {
        return false;
    }

    /**
     * Whether the screen is wrapped in the navigation menu's drawer: a screen that reaches the menu
     * from its toolbar ({@link ActivityListener}) or that needs a drawer.
     */
    public boolean hasNavMenu() {
        return (this instanceof ActivityListener) || needsDrawer();
    }

    /**
     * Gets the root view inflated by {@link #setContentView(int)}.
     */
    protected View getView2() {
        return m_view2;
    }

    protected boolean isGuardEnabled() {
        return true;
    }

    /**
     * Gets a unique key for this activity.
     */
    public PageType.BaseActivityType getActivityKey() {
        // Screens started through startActivity here carry atws.intent.counter, e.g. 5, giving a
        // key of class name plus 5, so two instances of one class get separate controllers; an
        // intent without it (-1) gives a key of the class name alone.
        if (m_baseActivityKey == null) { // guarantee same key for same instance
            Intent intent = getIntent();
            int activityId = intent.getIntExtra("atws.intent.counter", -1);
            String className = getClass().getName();
            m_baseActivityKey = (activityId == -1) ?
                    new PageType.BaseActivityType(className) //
                    : new PageType.BaseActivityType(className, activityId);
        }
        return m_baseActivityKey;
    }

    @SuppressWarnings("unchecked")
    public T getCurrentController() {
        return getControllerFor(getActivityKey());
    }

    @SuppressWarnings("unchecked")
    public T getControllerFor(PageType.BaseActivityType activityType) {
        // Unchecked cast: whatever SubscriptionManager holds under the key is returned as T.
        return (T) SubscriptionManager.getSubscription(activityType);
    }

    protected int getTitleLayoutId() {
        return R.layout.window_title_default;
    }

    /**
     * The screen shows again (onResume, once it is allowed to show): the screens reload their content here.
     */
    protected void onResumeGuarded() {
    }

    /**
     * The screen handles configuration changes itself (web-driven screens keep their page).
     */
    protected boolean hasOwnConfigurationHandling() {
        return false;
    }

    /**
     * The screen's content sits in the default layout under the title bar.
     */
    protected boolean usesDefaultLayout() {
        return true;
    }

    /**
     * The page the screen shows now: its current controller, else its default one.
     */
    protected PageType<?> currentPageType() {
        PageType<?> controller = getCurrentController();
        return controller != null ? controller : getDefaultController();
    }

    protected void setBackgroundImage(int id) {
        applyBackgroundImage(id, false);
    }

    protected void applyBackgroundImage(int id, boolean dim) {
        // Decodes the drawable scaled to the screen's pixel size and crops it to the screen's
        // aspect, e.g. 1080x1920 gives a width/height ratio of 0.5625.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Bitmap bitmap = ViewUtils.decodeScaledBitmap(getResources(), id, metrics.widthPixels, metrics.heightPixels);
        Bitmap bm = ViewUtils.cropToAspectRatio(bitmap, metrics.widthPixels / (double) metrics.heightPixels);

        // The crop may return the same bitmap; only a distinct original is recycled, since the
        // drawable keeps bm.
        if (bitmap != bm) {
            bitmap.recycle();
        }
        BitmapDrawable dr = new BitmapDrawable(getResources(), bm);
            // The color filter is laid over only when dim is requested and ViewUtils.getUiMode()
            // returns 0.
            if (dim && ViewUtils.getUiMode() == 0) {
                dr.setColorFilter(StringResources.getColor(R.color.ibkey_white_bg_filter), PorterDuff.Mode.SRC_OVER);
            }
        getWindow().setBackgroundDrawable(dr);
    }

    /**
     * Should be called before {@see setContentView} for creating TitleLess activity
     */
    protected void requestTitleWindow() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing the flag stops setContentView from requesting the feature again and from adding
        // the toolbar wrapper.
        isWindowTitle = false;
    }

    /**
     * Requests the no-title window feature when the screen keeps the toolbar wrapper, then reports
     * whether it did; the result selects the wrapped or bare layout. The feature has to be
     * requested before content is set, which is why setContentView calls this first.
     */
    private boolean requestWindowTitleIfNeeded(Window win) {
        boolean doRequest = isWindowTitle;
        if (doRequest) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return doRequest;
    }

    /**
     * Builds the wrapped layout: the root (max-width form when getContractView() holds) gets its
     * header stub filled with getTitleLayoutId() and its content stub with layoutResID; without a
     * title the layout is inflated alone.
     */
    private View inflateRootLayout(int layoutResID, boolean useTitle) {
        View view;
        if (useTitle) {
            final boolean contrainMaxWidth = getContractView();
            view = getLayoutInflater().inflate(contrainMaxWidth ? R.layout.tws_root_max_width : R.layout.tws_root, null);
            ViewStub titleViewStub = (ViewStub) view.findViewById(R.id.headerViewStub);
            titleViewStub.setLayoutResource(getTitleLayoutId());
            try {
                // If the title layout is not a TwsToolbar the cast fails, the warning is logged
                // and m_toolbar keeps its earlier value, null on first use.
                m_toolbar = (TwsToolbar) titleViewStub.inflate();
            } catch (ClassCastException e) {
                Logger.warn("Custom window title is not a TwsToolbar.");
            }
            ViewStub contentViewStub = (ViewStub) view.findViewById(R.id.contentViewStub);
            contentViewStub.setLayoutResource(layoutResID);
            contentViewStub.inflate();
        } else {
            view = getLayoutInflater().inflate(layoutResID, null);
        }
        return view;
    }

    /**
     * Same root as inflateRootLayout but for a ready view: the content stub is removed and the
     * view added in its place, under R.id.content in the max-width form or directly in the root
     * otherwise.
     */
    private View wrapWithRootLayout(View view, android.view.ViewGroup.LayoutParams params, boolean useTitle) {
        View rootView;
        if (useTitle) {
            final boolean contrainMaxWidth = getContractView();

            // Create a root view with the title
            View layout = getLayoutInflater().inflate(contrainMaxWidth ? R.layout.tws_root_max_width : R.layout.tws_root, null);
            rootView = layout;
            ViewStub titleViewStub = (ViewStub) layout.findViewById(R.id.headerViewStub);
            titleViewStub.setLayoutResource(getTitleLayoutId());

            try {
                m_toolbar = (TwsToolbar)titleViewStub.inflate();
            }
            catch(ClassCastException e)
            {
                Logger.warn("Custom window title is not a TwsToolbar.");
            }

            // Put 'view' inside the title layout
            ViewStub contentViewStub = (ViewStub) layout.findViewById(R.id.contentViewStub);
            ViewGroup contentParentView = contrainMaxWidth ? (ViewGroup)layout.findViewById(R.id.content) : (ViewGroup) layout;
            // With no caller params, the stub's layout params are reused so the view takes the
            // stub's size rules.
            if (params == null) {
                params = contentViewStub.getLayoutParams();
            }
            contentParentView.removeView(contentViewStub);
            if (params != null) {
                contentParentView.addView(view, params);
            } else {
                contentParentView.addView(view);
            }
        } else {
            rootView = view;
        }

        return rootView;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The title request runs before inflation because its result decides whether the layout is
        // wrapped.
        m_view2 = inflateRootLayout(layoutResID, requestWindowTitleIfNeeded(getWindow()));
        setContentViewDrawer(m_view2);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        // Unlike the int overload, the wrapped view is not kept in m_view2.
        view = wrapWithRootLayout(view, params, requestWindowTitleIfNeeded(getWindow()));
        setContentViewDrawer(view);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The toolbar only shows a non-null title; a null still reaches the framework.
        if (m_toolbar != null && title != null) {
            m_toolbar.setTitleText(title.toString());
        }
    }

    private boolean getContractView() {
        // Uses the max-width root only on screens at least 550dp wide and 731dp tall, e.g.
        // 600x960dp qualifies and 411x731dp does not; subclasses can turn it off with
        // allowsMaxWidth().
        return allowsMaxWidth() && ViewUtils.getWidthDp() >= 550 &&
                ViewUtils.getHeightDp() >= 731;
    }

    protected void setupNavMenuListener() {
        // Only screens implementing ActivityListener get the navigation button wired, in line with
        // hasNavMenu().
        if (this instanceof ActivityListener) {
            if (m_toolbar != null && m_toolbar.getNavigationView() != null) {
                m_toolbar.getNavigationView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNavMenuClick(v);
                    }
                });
            }
        }
    }

    protected View.OnClickListener createSearchClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClick();
            }
        };
    }

    protected void onSearchClick() {
        // Default search opens the contract query screen; subclasses can override this.
        startActivity(new Intent(this, QueryContractActivity.class));
    }

    /**
     * Sets the search listener on the toolbar's search view and, in MINI mode, on the title as
     * well; nothing is wired when the toolbar or search view is absent.
     */
    private void onRulesChanged() {
        if (m_toolbar != null) {
            View.OnClickListener listener = createSearchClickListener();
            View v = m_toolbar.getSearchView();
            if (v != null) {
                v.setOnClickListener(listener);
                if (m_toolbar.getMode() == TwsToolbar.ToolbarMode.MINI) {
                    m_toolbar.getTitleView().setOnClickListener(listener);
                }
            }
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        LoginHelper.initLogin((Context) this);
        if (usesDynamicTheme()) {
            // Kept so onResume can detect a theme change and recreate.
            currentThemeResId = ViewUtils.getThemeResId();
            setTheme(currentThemeResId);
        }
        logState("onCreate(" + (savedInstanceState == null ? "null" : "savedInstanceState") + ")");
        ActivityHelper.disableAutofill(getWindow().getDecorView());
        try {
            onPreCreate(savedInstanceState);
            super.onCreate(savedInstanceState);

            if (checkAllowedToShow(true)) {
                // False means the screen limit was reached: a toast is shown and the screen
                // finishes without a delegate.
                if (RootActivity.handleBack(this)) {
                    Intent intent = getIntent();
                    Bundle extras = (intent != null) ? intent.getExtras() : null;
                    if (extras != null) {
                        // The transparent extra, default false, feeds isTransparent() and the
                        // host's isFragmentMode().
                        transparent = extras.getBoolean("atws.activity.transparent", false);
                    }
                    // The host answers the delegate's questions from this screen's overridables:
                    // the default controller, the transparent flag, the dynamic theme and, for
                    // nav-menu support, isGuardEnabled().
                    delegate = new BaseActivityDelegate(new BaseActivityDelegate.ActivityHost() {
                        @Override
                        public Activity getActivity() {
                            return BaseActivity.this;
                        }

                        @Override
                        public PageType<?> getSharedActivity() {
                            return getDefaultController();
                        }

                        @Override
                        public boolean isFragmentMode() {
                            return isTransparent();
                        }

                        @Override
                        public boolean isLoginFlow() {
                            return usesDynamicTheme();
                        }
                    }) {
                        @Override
                        protected boolean supportsNavMenu() {
                            return isGuardEnabled();
                        }
                    };
                    // Content is built only after the delegate exists, so setContentView inside
                    // onCreateContent can wrap the view in the drawer; toolbar listeners are wired
                    // after the content has inflated the toolbar.
                    stateTracker.onCreate();
                    logState("onCreateGuarded()");
                    onCreateContent(savedInstanceState);
                    setupNavMenuListener();
                    onRulesChanged();
                    // One registration failure sets the static flag, so no later screen tries
                    // again.
                    if (!ViewUtils.hotKeysFailed) {
                        try {
                            HotKeyManager.register(this);
                        } catch (Exception e) {
                            ViewUtils.hotKeysFailed = true;
                            Logger.logException("PrivateHotKeyManager access error: " + e, e);
                        }
                    }
                } else {
                    showMaxScreensToast();
                    finish();
                }
            } else { // finish activity
                // Not allowed to show: with a pending restart the screen finishes and
                // ActivityRegistry handles the restart, clearing the restart state on success and
                // calling onAccessDenied() otherwise; without one the controller is told it is
                // hidden and the screen finishes.
                if (AppRestart.isRestartNeeded()) {
                    finish();
                    if (ActivityRegistry.handleRestart(this, AppSettings.getSettings())) {
                        AppRestart.clearRestart();
                        AppRestart.setRestartNeeded(false);
                    } else {
                        onAccessDenied();
                    }
                } else {
                    notifyVisibility(false);
                    ActivityHelper.finishActivity(this);
                }
            }
            if (s_listener != null) {
                s_listener.onCreated(this);
            }
        } catch (InflateException e) {
            // A layout inflation failure is reported as low memory: an alert is shown, the screen
            // finishes and the listener is told.
            Log.e("aTws", "Low memory : " + e, e);
            ViewUtils.createAlertBuilder(this).setTitle("Error").setMessage("Low memory. Please restart application.").create().show();
            finish();
            if (s_listener != null) {
                s_listener.onInflateError(this, e);
            }
        } catch (Throwable e) {
            // Any other error is only logged; the screen stays, possibly without delegate or
            // content.
            Log.e("aTws", "Error in onCreate() on " + this + " : " + e, e);
        }
        // Counted on every path, including the failed ones, to match the decrement in finalize.
        trackInstance(true);
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs when the instance is garbage collected, so the count trails the real destroy.
        trackInstance(false);
        super.finalize();
    }

    public void setContentViewDrawer(final View view) {
        // The drawer wraps the view only once the delegate exists, so content set before onCreate
        // builds it goes in unwrapped.
        final boolean drawerCreated = hasNavMenu();
        if (drawerCreated && delegate != null) {
            super.setContentView(delegate.createNavMenu(view, this));
        } else {
            super.setContentView(view);
        }
    }

    /*
    * If alert pending, show it but do not show other pending dialogs
    */
    @Override
    public void showPendingAlertIfAny() {
        if (delegate != null) {
            // A pending alert takes precedence; the startup dialogs show only when no alert was
            // shown.
            if (!delegate.showPendingAlert(this)) {
                delegate.showStartupDialogs(this);
            }
        }
    }

    public void showMaxScreensToast() {
        Toast.makeText(this, R.string.MAX_SCREENS_REACHED, Toast.LENGTH_LONG).show();
    }

    protected void showToast(String msg) {
        // The message is formatted even when toasts are off; the toast appears only with
        // AppUtils.showToasts.
        msg = AppUtils.formatMessage(msg);
        if (AppUtils.showToasts) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected final void onActivityResult(int proxyRequestCode, int resultCode, Intent data) {
        // Subclasses use onActivityResultGuarded instead. The flag turns a nested call, e.g. from
        // the guarded hook or handleResult during processing, into a logged error with no
        // dispatch; the guarded hook runs before super, so fragments get the result afterwards.
        if (m_inActivityResult) {
            Logger.error("invalid onActivityResult() call - children of BaseActivity should override onActivityResultGuarded() only");
        } else {
            m_inActivityResult = true;
            onActivityResultGuarded2(proxyRequestCode, resultCode, data);
            super.onActivityResult(proxyRequestCode, resultCode, data);
            m_inActivityResult = false;
        }
    }

    protected void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
    }

    protected void onActivityResultGuarded2(int requestCode, int resultCode, Intent data) {
        // Forwards to onActivityResultGuarded; overriding this one replaces that forwarding.
        onActivityResultGuarded(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        logState("onStart()");
        super.onStart();
        if (s_listener != null) {
            s_listener.onStarted(this);
        }
    }

    @Override
    protected final void onResume() {
        // Subclasses use onResumeGuarded, which runs only while isAllowedToShow() holds.
        stateTracker.onResume();
        logState("onResume()");
        showToast("resume");
        super.onResume();
        if (AppUtils.getAppState() != null) {
            AppUtils.getAppState().onForeground();
        }

        // When the theme setting changed since onCreate the screen is recreated,
        // NavMenuBlankActivity excepted; the rest of this method still runs on the current
        // instance.
        if (usesDynamicTheme() && currentThemeResId != ViewUtils.getThemeResId() && !(this instanceof NavMenuBlankActivity)) {
            recreate();
        }

        // A screen not allowed in the foreground tells its controller it is hidden and finishes;
        // otherwise the delegate, the root record and the subclass hook run in that order.
        if (!isAllowedToShow()) {
            notifyVisibility(false);
            ActivityHelper.finishActivity(this);
        } else {
            onShowDelegate();
            RootActivity.onActivityRecorded(this);
            onResumeGuarded();
        }
        if (s_listener != null) {
            s_listener.onResumed(this);
        }

        // Dialog 105 is shown when the first drawer screen resumes; the persistent flag then stops
        // it from showing again.
        if (needsDrawer() && !AppPersistentSettings.instance.isDialogShown()) {
            showDialog(105);
            AppPersistentSettings.instance.setDialogShown(true);
        }
    }

    @Override
    protected final void onNewIntent(final Intent intent) {
        logState("onNewIntent()");
        super.onNewIntent(intent);
        // onNewIntentGuarded runs only when the screen may show, yet the listener is told either
        // way.
        if (isAllowedToShow()) {
            onNewIntentGuarded(intent);
        } else {
            Logger.log("onNewIntent is ignored since allowedToShow() is false", true);
        }
        if (s_listener != null) {
            s_listener.onNewIntentReceived(this);
        }
    }

    protected void notifyVisibility(boolean isVisible) {
        // Visibility reaches the controller only when ActivityRegistry allows this screen.
        if (canShowContent()) {
            dispatchVisibility(isVisible);
        }
    }

    /**
     * Calls the current controller's {@link PageType#setVisible(boolean)}
     * method.
     */
    protected void dispatchVisibility(boolean isVisible) {
        T controller = getCurrentController();

        if (controller != null) {
            controller.setVisible(isVisible);
        }
    }

    protected boolean checkAllowedToShow(boolean showAlerts) {
        // showAlerts is not read here; overrides get true from onCreate and false from the save
        // path.
        return isAllowedToShow();
    }

    protected boolean isAllowedToShow() {
        return ActivityHelper.checkForeground(this);
    }

    protected boolean canShowContent() {
        return ActivityRegistry.getInstance().isAllowed(this);
    }

    protected void onShowDelegate() {
        // Calls the delegate's onActivityCreate on every allowed resume, not just the first.
        if (delegate != null) {
            delegate.onActivityCreate();
        }
    }

    public static ActivityCallbacks getCallbacks() {
        return s_listener;
    }

    public static void notifyContentLoaded() {
        notifyStartup();
    }

    public static void notifyStartup() {
        // Tells the callbacks listener, if one is set, to reset; notifyContentLoaded makes the
        // same call.
        final ActivityCallbacks listener = getListener();
        if (listener != null) {
            listener.onCallbacksReset();
        }
    }

    protected void applyNoActionBarTheme() {
        setTheme(R.style.Theme_AppCompat_NoActionBar);
    }

    protected void setStatusBarColor(int color) {
        // The status bar color needs API 21; on older versions nothing changes. System bar
        // backgrounds are enabled and translucency cleared because setStatusBarColor has no effect
        // otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    @Override
    protected final void onSaveInstanceState(Bundle state) {
        // The tracker is updated first so isSaved() holds for back-key checks from now on, then
        // the guarded save, the filler entry and the framework save follow.
        stateTracker.onSaveInstanceState();
        logState("onSaveInstanceState()");
        saveStateIfNeeded(state);
        addWorkaroundState(state);
        super.onSaveInstanceState(state);
        if (s_listener != null) {
            s_listener.onSaved(this);
        }
    }

    protected void saveStateIfNeeded(final Bundle outState) {
        // Subclass state is saved only while the screen may show; no alerts are raised on this
        // path.
        if (checkAllowedToShow(false) /*we do no show alerts on pause*/) {
            RootActivity.checkRootOnPause();
            onSaveStateGuarded(outState);
            if (delegate != null) {
                // After the guarded save the delegate's onActivityResume is called.
                delegate.onActivityResume();
            }
        }
    }

    public static void addWorkaroundState(Bundle savedState) {
        if (savedState != null) {
            // Guarantees the saved bundle holds at least one entry.
            savedState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // handleBackKey returns false when the back key must be swallowed, so true is returned
        // without the framework seeing the key.
        if (!handleBackKey(keyCode, this, this, getNavMenu())) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onSaveStateGuarded(Bundle outState) {
        onSaveInstanceStateGuarded(outState);
    }

    protected void onSaveInstanceStateGuarded(Bundle outState) {
    }

    /**
     * The screen's teardown, once, when it finishes or is destroyed.
     */
    protected void onDestroyGuarded() {
    }

    /**
     * Teardown shared by onPause (when finishing) and onDestroy; m_destroyed lets only the first
     * call through. With a delegate the content tree is released before the delegate is stopped;
     * errors are logged, not thrown.
     */
    private void getRequestCode() {
        if (!m_destroyed) {
            m_destroyed = true;
            logState("onDestroyLogic()");
            try {
                if (delegate != null) {
                    releaseContentView();
                    delegate.onActivityStop();
                }
                onDestroyGuarded();
                if (s_listener != null) {
                    s_listener.onDestroyed(this);
                }
            } catch (Throwable e) {
                Logger.logException("Error in onDestroyLogic() on " + this + " : " + e, e);
            }
        }
    }

    @Override
    protected void onPause() {
        // Not final, unlike the other lifecycle methods here. The delegate is told first; a
        // non-finishing pause also runs the guarded save into a bundle that is then discarded, so
        // subclasses save on each such pause.
        logState("onPause(isFinishing=" + isFinishing() + ")");
        stateTracker.onPause();

        if (delegate != null) {
            delegate.onActivityFinish();
        }

        if (!isFinishing()) {
            saveStateIfNeeded(new Bundle());
        }
        RootActivity.checkRootOnResume();
        super.onPause();
        if (s_listener != null) {
            s_listener.onPaused(this);
        }
        showToast("pause");

        // A finishing screen tears down now instead of waiting for onDestroy, which then skips it.
        if (isFinishing()) {
            getRequestCode();
        }
    }

    @Override
    protected void onDestroy() {
        logState("onDestroy()");
        super.onDestroy();
        stateTracker.onDestroy();
        // Teardown, if it did not already run at pause, comes after super.onDestroy; the content
        // view is released in every case.
        getRequestCode();

        if (m_view2 != null) {
            ViewUtils.releaseView(m_view2);
        }
    }

    /**
     * Counts per component: a fourth live instance of one screen logs "4 instances"; a decrement
     * at zero is skipped, so the count never goes negative.
     */
    private void trackInstance(boolean create) {
        final ComponentName componentName = getComponentName();
        synchronized (activityToInstanceNumber) {
            Integer instanceNum = activityToInstanceNumber.get(componentName);
            if (instanceNum == null) {
                instanceNum = 0;
            }

            if (create) {
                instanceNum++;
                activityToInstanceNumber.put(componentName, instanceNum);
                if (instanceNum > 3) {
                    Logger.info(componentName + " has " + instanceNum + " instances");
                }
            } else {
                if (instanceNum > 0) {
                    instanceNum--;
                    activityToInstanceNumber.put(componentName, instanceNum);
                }
            }
        }
    }

    /**
     * Returns the default controller.
     */
    protected PageType<?> getDefaultController() {
        return PageType.DEFAULT;
    }

    protected void logState(String message) {
        message = "ActivityState:(" + this + ")." + message;
        // While TwsApp.isOffline() holds, messages go through Logger; otherwise to the Android log
        // under tag aTws.
        if (TwsApp.isOffline()) {
            Logger.log(message, true);
        } else {
            Log.i("aTws", message);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;

        // The delegate gets the first chance at each dialog id; the framework handles ids for
        // which it returns null.
        if (delegate != null) {
            dialog = delegate.createDialog(id, args);
        }
        if (dialog == null) {
            dialog = super.onCreateDialog(id, args);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        if (delegate != null) {
            // The delegate prepares the dialog after the framework has.
            delegate.prepareDialog(id, dialog, args);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (delegate != null) {
            // Hot keys are dispatched on key-up, before the normal key handling.
            delegate.dispatchHotKey(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    public void refreshDelegate() {
        if (delegate != null) {
            delegate.refreshMarketHaltedDialog();
        }
    }

    public boolean checkForeground() {
        // ActivityHelper decides whether full authentication is needed and starts it; its answer
        // is returned.
        return ActivityHelper.startFullAuthIfNeeded(this);
    }

    @Override
    public void startActivity(Intent intent) {
        // launchIntent stamps the counter extra first so the started screen gets its own activity
        // key.
        if (launchIntent(intent)) {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (launchIntent(intent)) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // This form records the intent and the caller's stack in a short history for debugging; it
        // does not stamp the counter itself.
        StartActivityInfo.record(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Adds atws.intent.counter and forwards intent.
     */
    private boolean launchIntent(Intent intent) {
        // An intent that already carries atws.intent.counter keeps it; otherwise it gets the next
        // value, e.g. 7, and the counter moves to 8. FyiIntentHandler then sees the intent, and
        // the result is always true.
        Bundle extras = intent.getExtras();
        if (extras == null || extras.get("atws.intent.counter") == null) {
            intent.putExtra("atws.intent.counter", intentCounter++);
        }
        FyiIntentHandler.handleIntent(this, intent);
        return true;
    }

    @Override
    public boolean isSessionActive() {
        // True only when persistent settings exist and report a restorable session.
        return AppPersistentSettings.instance != null && AppPersistentSettings.instance.isSessionRestorable();
    }

    @Override
    public View getLogoView() {
        return getWindow().findViewById(R.id.ib_icon_logo);
    }

    /**
     * register current activity to receive hot keys
     */
    @Override
    public void registerHotKeys() {
        if (!ViewUtils.hotKeysFailed) {
            try {
                // Same static failure flag as in onCreate: after one failure no screen registers
                // again.
                HotKeyManager.registerActivity(this);
            } catch (Exception e) {
                ViewUtils.hotKeysFailed = true;
                Logger.logException("PrivateHotKeyManager access error: " + e, e);
            }
        }
    }

    public static void openLoginOptions(Activity activity) {
        if (!(activity instanceof LoginOptionsActivity)) { // we do not open
            // login options on it's
            // own
            activity.startActivity(new Intent(activity, LoginOptionsActivity.class));
        }
    }

    public void onNavMenuClick(View menu) {
        // Screens implementing DeferredActionHost decide when the delegate refresh runs; others
        // run it at once.
        if (this instanceof DeferredActionHost) {
            ((DeferredActionHost)this).runDeferred(delegateRefresh);
        } else {
            delegateRefresh.run();
        }
    }

    private final Runnable delegateRefresh = new Runnable() {
        @Override
        public void run() {
            // Calls the delegate's onActivityStart, if a delegate exists.
            if (delegate != null) {
                delegate.onActivityStart();
            }
        }
    };

    public void onPageConfigMenuClick(View menu) {
        // Opens dialog 82, which onCreateDialog asks the delegate for first.
        showDialog(82);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Screens providing page configuration open dialog 82 instead of the options menu;
        // returning false keeps the menu from showing.
        if (this instanceof PageConfigProvider) {
            showDialog(82);
            return false;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    public void handleResult(ActivityRegistry.ActivityResult result) {
        // Goes through the guarded onActivityResult, so a call made while a result is already
        // being handled is rejected.
        onActivityResult(result.getRequestCode(), result.getResultCode(), result.getData());
    }

    @Override
    protected void onUserLeaveHint() {
        logState("onUserLeaveHint()");
        super.onUserLeaveHint();
    }

    @Override
    protected void onStop() {
        logState("onStop() saved=" + getStateTracker().isSaved());
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        logState("onLowMemory()");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        logState("onTrimMemory(level=" + level + ") states=" + getStateTracker());
        super.onTrimMemory(level);
    }

    /**
     * Recursively release the whole view tree rooting from the given view.
     */
    protected static void releaseViewTree(View view)
    {
        if (view != null) {
            // Any error in the walk is swallowed; the release is best effort.
            try {
                clearViewListeners(view);
                if (view instanceof ViewGroup) {
                    releaseChildren((ViewGroup) view);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Depth first: each child is cleared and its subtree released before the group's views are
     * removed. WebViews are collected during the walk and destroyed only after removal from the
     * group.
     */
    private static void releaseChildren(ViewGroup group) {
        int count = group.getChildCount();
        List<WebView> webViews = null;
        for (int i = 0; i < count; i++) {
            View child = group.getChildAt(i);
            clearViewListeners(child);
            if (child instanceof ViewGroup) {
                releaseChildren((ViewGroup) child);
            }
            if (child instanceof WebView) {
                if (webViews == null) {
                    webViews = new ArrayList<>();
                }
                webViews.add((WebView) child);
            }
        }
        try {
            group.removeAllViews();
        } catch (Throwable e) {
        }
        if (webViews != null) {
            for (WebView webView : webViews) {
                webView.destroy();
            }
        }
    }

    /**
     * Each listener reset is wrapped on its own so one failure does not stop the rest; drawable
     * callbacks are detached before the background and image are cleared.
     */
    private static void clearViewListeners(View view) {
        try {
            view.setOnClickListener(null);
        } catch (Throwable e) {
        }
        try {
            view.setOnCreateContextMenuListener(null);
        } catch (Throwable e) {
        }
        try {
            view.setOnFocusChangeListener(null);
        } catch (Throwable e) {
        }
        try {
            view.setOnKeyListener(null);
        } catch (Throwable e) {
        }
        try {
            view.setOnLongClickListener(null);
        } catch (Throwable e) {
        }
        try {
            view.setOnClickListener(null);
        } catch (Throwable e) {
        }
        Drawable drawable = view.getBackground();
        if (drawable != null) {
            drawable.setCallback(null);
        }
        if (view instanceof ImageView) {
            Drawable imageDrawable = ((ImageView) view).getDrawable();
            if (imageDrawable != null) {
                imageDrawable.setCallback(null);
            }
            ((ImageView) view).setImageDrawable(null);
        }
        view.setBackgroundDrawable(null);
    }


    public static void refreshNotifications(final Activity activity) {
        if (activity != null) {
            // Posted to the UI thread, so this can be called from any thread; the toolbar is found
            // by the id twsToolbar0 in the given activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final TwsToolbar m_toolbar = (TwsToolbar) activity.findViewById(R.id.twsToolbar0);
                    final View notificationView = m_toolbar != null ? m_toolbar.getNotificationView() : null;

                    final String notificationsSummary = FyiNotifier.getInstance().getSummary();

                    AppSession session = ServiceLocator.getAppController().getSession();

                    boolean isDisconnected = PushSubscriptionManager.getInstance().hasNoActiveSubscriptions();
                    boolean isOffline = session != null && !session.getStatus().isOnline();

                    if (notificationView != null) {
                        // The notification view hides when a summary exists while online with live
                        // push subscriptions, or on a non-standard screen. Example: an empty
                        // summary on a standard screen shows it; a summary while offline also
                        // shows it.
                        boolean hideNotification = (!Logger.isEmpty(notificationsSummary) &&
                                !isOffline &&
                                !isDisconnected) ||
                                !isStandardActivity(activity);
                        notificationView.setVisibility(hideNotification ? View.GONE : View.VISIBLE);
                        notificationView.requestLayout();
                    }

                    // Screens with a delegate also get their navigation menu refreshed.
                    if (activity instanceof BaseActivityDelegateOwner) {
                        BaseActivityDelegate delegate = ((BaseActivityDelegateOwner) activity).getBaseDelegate();
                        NavMenuDrawer navMenuDelegate = delegate != null ? delegate.getNavMenuDelegate() : null;
                        if (navMenuDelegate != null) {
                            navMenuDelegate.refreshMenu();
                        }
                    }
                }
            });
        }
    }

    private static boolean isStandardActivity(Activity activity) {
        Class<?> clazz = activity.getClass();
        // NotificationActivity, FyiSettingsActivity and LoginOptionsActivity count as
        // non-standard; classes are compared exactly, so their subclasses count as standard.
        return clazz != NotificationActivity.class &&
                clazz != FyiSettingsActivity.class &&
                clazz != LoginOptionsActivity.class;
    }

    @Override
    public ActivityStateTracker getStateTracker() {
        return stateTracker;
    }

    /**
     * Builds the screen's content; the screens hook in under either name.
     */
    protected void onCreateContent(Bundle savedInstanceState) {
        onCreateGuarded(savedInstanceState);
    }

    protected void onCreateGuarded(Bundle savedInstanceState) {
    }

    /**
     * The page kept for this screen from before (a configuration change), or null.
     */
    protected PageType<?> restoredSubscription() {
        return SubscriptionManager.getSubscription(getActivityKey());
    }

    /**
     * The screen's page when it keeps a subscription.
     */
    protected BaseSubscription<?> subscription() {
        T controller = getCurrentController();
        // Null when there is no controller or it is not a BaseSubscription.
        return controller instanceof BaseSubscription ? (BaseSubscription<?>) controller : null;
    }

    /**
     * Override to get callbacks for when activities become visible or
     * destroyed.
     */
    public static class ActivityCallbacks {
        public void onNewIntentReceived(BaseActivity activity) {
        }

        public void onPaused(BaseActivity activity) {
        }

        public void onDestroyed(BaseActivity activity) {
        }

        public void onSaved(BaseActivity activity) {
        }

        public void onResumed(BaseActivity activity) {
        }

        public void onStarted(BaseActivity activity) {
        }

        public void onCreated(BaseActivity activity) {
        }

        public void onInflateError(BaseActivity activity, InflateException e) {
        }

        public void onCallbacksReset() {
        }
    }

    protected boolean isStateSaved() {
        // Stopped or destroyed counts as saved here; it reads the state tracker, not a bundle.
        return getStateTracker().isStopped() || getStateTracker().isDestroyed();
    }

    public static boolean handleBackKey(int keyCode, ActivityStateHolder stateHolder, Activity activity, NavMenuDrawer navMenu) {
        // Returns true to let the key through. Non-back keys always pass; back is swallowed
        // (false) once the state was saved, and otherwise when AppNavigationMenu handles it.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (stateHolder.getStateTracker().isSaved()) {
                Logger.debug("KEYCODE_BACK for '" + stateHolder.getClass().getName() + "' was ignored since 'saveInstanceState' was already processed.");
                result = false;
            } else {
                result = !AppNavigationMenu.handleBackPressed(keyCode, activity, navMenu);
            }
        }
        return result;
    }

    public void refresh2() {
        // Dropping the managed dialog makes the next showDialog(82) build it afresh through
        // onCreateDialog.
        removeDialog(82);
    }

    public void onRefreshController() {
        // Re-registers the current controller's hot keys, if there is a controller.
        T controller = getCurrentController();
        if (controller != null) {
            controller.registerHotKeys();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        logState("onAttachFragment() " + fragment);
        super.onAttachFragment(fragment);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        logState("onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        logState("onAttachedToWindow()");
        super.onAttachedToWindow();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        logState("onSaveInstanceState()");
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void finish() {
        logState("finish()");
        // Marks the tracker before the framework finishes the screen.
        stateTracker.onFinish();
        super.finish();

    }

    public static class StartActivityInfo {
        private final Intent intent;
        private final Exception exception;
        private static List<StartActivityInfo> history = new ArrayList<>();

        StartActivityInfo(Intent intent) {
            this.intent = intent;
            // The exception is created but never thrown, to capture the caller's stack at launch
            // time.
            exception = new Exception("StartActivityInfo");
        }

        @Override
        public String toString() {
            return "StartActivityInfo[intent=" + intent + "], stack: " + exception;
        }

        static void record(Intent intent) {
            // Keeps at most seven entries: at size 7 the oldest is dropped before adding, so the
            // list stays at 7.
            if (history.size() > 6) {
                history.remove(0);
            }

            history.add(new StartActivityInfo(intent));
        }

        public static void dumpHistory() {
            int size = history.size();

            Logger.debug("StartActivityInfo in reverse direction (size=" + size + "):");
            // Newest first, from index size-1 down to 0, each with its extras and captured stack.
            for (int i=size-1; i>=0; i--) {
                StartActivityInfo item = history.get(i);
                Intent intent = item.intent;
                Logger.debug("[" + i + "] intent:" + intent + "; extras=" + intent.getExtras());
                Logger.logException(item.exception);
            }
        }
    }

    protected void removeAllFragments() {
        // All added fragments are removed in one transaction; commit() throws once the state is
        // saved, so this must run before onSaveInstanceState.
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();

        if (fragments != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    Logger.info(" removing fragment: " + fragment);
                    fragmentTransaction.remove(fragment);
                }
            }
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onSettingsChanged(SettingsChange settingsChange) {
        // Any settings change refreshes the toolbar's notification view and the nav menu.
        refreshNotifications(this);
    }

    @Override
    public Integer getViewValue(int key) {
        return viewValues.get(key);
    }

    @Override
    public void putViewValue(int key, int value) {
        // Overwrites any earlier value for the key.
        viewValues.put(key, value);
    }

    @Override
    public void onToolbarUpdate() {
        refreshNotifications(this);
    }

    @Override
    public void onToolbarRefresh() {
        refreshNotifications(this);
    }

    protected ViewGroup inflateViewGroup(int contentId) {
        // Inflated without a parent, so the resource's root layout params are not applied.
        return (ViewGroup) getLayoutInflater().inflate(contentId, null);
    }

    /**
     * The screen's content view: inflateViewGroup.
     */
    protected ViewGroup inflateContentView(int contentId) {
        return inflateViewGroup(contentId);
    }
}
