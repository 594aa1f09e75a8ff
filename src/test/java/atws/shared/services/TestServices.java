package atws.shared.services;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import atws.shared.activity.callbacks.Callback;
import atws.shared.app.AppState;
import atws.shared.fyi.ConnectionEvent;
import atws.shared.persistent.PersistentStorage;
import atws.shared.persistent.PersistentStorageManager;
import com.connection.util.KeyStoreHolder;
import login.ResponseSink;
import sso.SsoAction;

/**
 * The app's services as the tests give them to ServiceLocator (the app's own, AppServicesImpl, comes with the
 * screens): the client as the controller, the test's application, activity, FYI services and drop notifier.
 */
public class TestServices implements AppServices {
  public AppController controller;
  public Application application;
  public Activity activity;
  public ConnectionEvent fyiServices;
  public DropNotifier dropNotifier;

  @Override public AppController getAppController() { return controller; }
  @Override public ApplicationProvider getApplicationProvider() {
    return new ApplicationProvider() {
      @Override public boolean isOffline() { return false; }
      @Override public AppState getAppState() { return AppState.getInstance(); }
      @Override public Application getApplication() { return application; }
    };
  }
  @Override public ContextHelper getContextHelper() { return null; }
  @Override public ActivityServices getActivityServices() { return null; }
  @Override public PersistentStorage getPersistentStorage() { return PersistentStorageManager.getStorage(); }
  @Override public boolean startSsoAuth(SsoAction sso) { return false; }
  @Override public void updateUserName(String user) { }
  @Override public void addResponseSink(ResponseSink sink) { }
  @Override public KeyStoreHolder getKeyStore() { return null; }
  @Override public ActivityStarter getScreenFor(Object pageType) { return null; }
  @Override public Callback getActivityFor(Object pageType) { return null; }
  @Override public Class<Activity> getActivityClass() { return null; }
  @Override public Activity getActivity() { return activity; }
  @Override public ActivityClassProvider getActivityClassProvider() { return null; }
  @Override public ConnectionEvent getFyiServices() { return fyiServices; }
  @Override public DropNotifier getDropNotifier() { return dropNotifier; }
}
