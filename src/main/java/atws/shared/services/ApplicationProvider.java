package atws.shared.services;

import android.app.Application;
import android.content.Context;

import atws.shared.app.AppState;

/**
 * Interface for providing basic application information and access.
 */
public interface ApplicationProvider {

    boolean isOffline();

    AppState getAppState();

    Application getApplication();

    /**
     * The application's context.
     */
    default Context getContext() {
        return getApplication();
    }

}
