package atws.shared.services;

import android.app.Activity;

import atws.shared.activity.callbacks.Callback;

import atws.shared.fyi.ConnectionEvent;

import atws.shared.persistent.PersistentStorage;

import login.ResponseSink;

import sso.SsoAction;

/**
 * Interface for application service providers.
 */
public interface AppServices {

    /**
     * Every ServiceLocator getter forwards to one of these methods, so an implementation must
     * answer all of them.
     */
    AppController getAppController();

    ApplicationProvider getApplicationProvider();

    ContextHelper getContextHelper();

    ActivityServices getActivityServices();

    PersistentStorage getPersistentStorage();

    void setResponseSink(ResponseSink sink);

    /**
     * ServiceLocator.isLoggedIn() calls this with null, so implementations must accept a null
     * action.
     */
    boolean isActionAllowed(SsoAction sso);

    void handleMessage(String message);

    ActivityStarter getScreenFor(Object pageType);

    Callback getActivityFor(Object pageType);

    Class<Activity> getActivityClass();

    Activity getActivity();

    ActivityClassProvider getActivityClassProvider();

    ConnectionEvent getFyiServices();

    DropNotifier getDropNotifier();

}
