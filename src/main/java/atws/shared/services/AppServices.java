package atws.shared.services;

import android.app.Activity;

import atws.shared.activity.callbacks.Callback;

import atws.shared.fyi.ConnectionEvent;

import atws.shared.persistent.PersistentStorage;

import com.connection.util.KeyStoreHolder;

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

    /**
     * An order is sent only after the user confirms it in a dialog; the app's provider may ask for that.
     */
    default boolean shouldConfirmTransmit() {
        return false;
    }

    ApplicationProvider getApplicationProvider();

    ContextHelper getContextHelper();

    ActivityServices getActivityServices();

    PersistentStorage getPersistentStorage();

    boolean startSsoAuth(SsoAction initialSsoAction);

    void updateUserName(String user);

    void addResponseSink(ResponseSink listener);

    KeyStoreHolder getKeyStore();

    ActivityStarter getScreenFor(Object pageType);

    Callback getActivityFor(Object pageType);

    Class<Activity> getActivityClass();

    Activity getActivity();

    ActivityClassProvider getActivityClassProvider();

    ConnectionEvent getFyiServices();

    DropNotifier getDropNotifier();

}
