package atws.shared.services;

import android.app.Application;
import android.content.Context;

import atws.shared.app.AppState;

/**
 * Interface for providing basic application information and access.
 */
public interface ApplicationProvider {

    /**
     * Reached through ServiceLocator.getApplicationProvider(), which needs a provider to be set
     * first.
     */
    boolean isDebuggable();

    AppState getAppState();

    Application getApplication();

    /**
     * The application's context.
     */
    Context getContext();

}
