package atws.shared.services;

import android.app.Activity;
import android.app.Application;

import atws.shared.activity.base.PageType;

import atws.shared.activity.callbacks.Callback;

import atws.shared.fyi.ConnectionEvent;

import atws.shared.persistent.PersistentStorage;

/**
 * Static holder for the single AppServices provider; every accessor dereferences it without a
 * check.
 */
public class ServiceLocator {

    /**
     * Stays null until setProvider runs; accessors throw NullPointerException before then.
     */
    private static AppServices provider = null;

    /**
     * Check this before calling any accessor when the provider may not have been set yet.
     */
    public static boolean isInitialized() {
        return provider != null;
    }

    /**
     * Replaces any earlier provider; accessors use whichever one was set last.
     */
    public static void setProvider(AppServices provider) {
        ServiceLocator.provider = provider;
    }

    public static AppController getAppController() {
        return provider.getAppController();
    }

    /**
     * Shows the error to the user on the screen in front (a short message); logged when no screen is.
     */
    public static void showError(final String message) {
        final Activity activity = isInitialized() ? getActivity() : null;
        if (activity == null) {
            utils.Logger.warn("ServiceLocator.showError with no screen: " + message);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Logs in with the credentials (the app controller's sendResponse).
     */
    public static void submitCredentials(login.ResponseSink sink) {
        getAppController().sendResponse(sink);
    }

    public static ApplicationProvider getApplicationProvider() {
        return provider.getApplicationProvider();
    }

    public static ContextHelper getContextHelper() {
        return provider.getContextHelper();
    }

    public static ActivityServices getActivityServices() {
        return provider.getActivityServices();
    }

    public static PersistentStorage getPersistentStorage() {
        return provider.getPersistentStorage();
    }

    public static ActivityClassProvider getActivityClassProvider() {
        return provider.getActivityClassProvider();
    }

    public static Activity getActivity() {
        return provider.getActivity();
    }

    public static Class<Activity> getActivityClass() {
        return provider.getActivityClass();
    }

    public static ConnectionEvent getFyiServices() {
        return provider.getFyiServices();
    }

    public static Callback getActivityFor(Object pageType) {
        return provider.getActivityFor(pageType);
    }

    public static ActivityStarter getScreenFor(Object pageType) {
        return provider.getScreenFor(pageType);
    }

    public static DropNotifier getDropNotifier() {
        return provider.getDropNotifier();
    }

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    /**
     * The locator as an object, for callers that ask it for the app's parts by their short names.
     */
    public static ServiceLocator instance() {
        return INSTANCE;
    }

    public static ServiceLocator getInstance() {
        return instance();
    }

    /**
     * An order is sent only after the user confirms it (the app's provider says).
     */
    public boolean shouldConfirmTransmit() {
        return provider != null && provider.shouldConfirmTransmit();
    }

    public Class<?> getContractDetailsActivityClass() {
        return contractDetailsActivity();
    }

    public Class<?> getComboLegsActivityClass() {
        return getActivityClassProvider().getComboLegsClass();
    }

    public Application application() {
        return getApplicationProvider().getApplication();
    }

    public Class<?> orderActivity() {
        return getActivityClassProvider().getOrderEditClass();
    }

    public Class<?> contractDetailsActivity() {
        return getActivityClassProvider().getContractDetailsClass();
    }

    /**
     * The page (the logic kept by the app) of the screen in front; null when no screen is in front.
     */
    public PageType<?> getCurrentActivity() {
        Activity activity = getActivity();
        return activity != null ? getActivityServices().getSubscription(PageType.fromActivity(activity)) : null;
    }

}
