/*
 * Application class that wires up the app's services and shared state at process start and keeps a
 * static reference to itself. onCreate runs the initialization steps in a fixed order. Any failure
 * is caught and kept in initError instead of ending the process, and the instance is published and
 * the platform's onCreate is called either way. The class also holds an offline flag and can start
 * or stop the push service.
 */
package atws.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import utils.Logger;
import common.DebugFlags;

import atws.uiutil.ActivityHelper;
import atws.shared.activity.login.LoginHelper;
import atws.shared.app.AppInit;
import atws.shared.app.AppSetup;
import atws.shared.app.AppState;
import atws.shared.app.AppUtils;
import atws.shared.app.GzipCodec;
import atws.shared.app.LoggingSetup;
import atws.shared.app.MessagesProvider;
import atws.shared.raltara.TwsPushService;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.resources.ResourceStringProvider;
import atws.shared.resources.ResourceStrings;
import atws.shared.services.ServiceLocator;
import atws.shared.startup.Startup;
import atws.shared.ui.component.TwsWebView;
import atws.shared.util.AndroidPlatform;
import atws.shared.util.ViewUtils;

import com.connection.core.ConnectionSetup;
import com.raltara.service.ServiceHelper;

import messages.Messages;
import platform.Platform;
import text.Strings;

/**
 * Responsible for App initialization/finalization.
 */
public class TwsApp extends MultiDexApplication {

    /**
     * Singleton instance.
     */
    private static TwsApp instance;

    /**
     * Holds the error if App load initialization has failed.
     */
    private Throwable initError;

    /**
     * This is read through isOffline, which reports false while no instance exists.
     */
    private boolean offline;

    /**
     * Returns the singleton instance.
     */
    public static TwsApp getInstance() {
        return instance;
    }

    public static TwsApp instance() {
        return instance;
    }

    public static boolean isOffline()   {
        return instance != null && instance.offline;
    }

    public Throwable getInitError() {
        return initError;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setInitError(Throwable initError) {
        this.initError = initError;
    }

    @Override
    public void onCreate() {
        try {
            // The instance is published first, so steps below that ask for it already get it.
            instance = this;

            // The same services object is handed to both ServiceLocator and ConnectionSetup before
            // any later step runs.
            AppServicesImpl appServices = new AppServicesImpl();
            ServiceLocator.setProvider(appServices);
            ConnectionSetup.setProvider(appServices);
            new AppSetup();

            GzipCodec.register();
            AppInit.init();
            ViewUtils.setOffline(false);

            Log.d( "aTws", "TwsApp()" );
            Log.d( "aTws", "TwsApp.onCreate()" );
            AppPersistentSettings.init(this);
            LoggingSetup.init();

            if (AppPersistentSettings.instance != null && AppPersistentSettings.instance.isMarketOpen())    {
                throw new RuntimeException("Simulation of crash on init!");
            }

            LoginHelper.init(this);
            DebugFlags.enabled = true;
            Platform.setImplementation(new AndroidPlatform());
            Startup.run();
            ResourceStrings.init(this);
            Messages.setProvider(new MessagesProvider());
            Strings.setProvider(new ResourceStringProvider());
            AppState.initialize();
            TwsWebView.prepare();
            AppUtils.init(this);
            new AppInstance();
            ActivityHelper.init(this);

        } catch (Throwable t) {
            initError = t;
            Log.e( "aTws", "TwsApp.onCreate() error", t );
        } finally {
            // The instance is set again and super.onCreate is called in finally, so both happen
            // even when initialization threw.
            instance = this;
            super.onCreate();
        }
    }

    @Override public void onTerminate() {
        Log.e( "aTws", "TwsApp.onTerminate()" );
        super.onTerminate();
    }

    public void startOrStopPushService() {
        // The started flag chooses the action: start the service when it is set, otherwise stop
        // the service only if it is actually running.
        if (TwsPushService.started) {
            startService(new Intent(this, TwsPushService.class));
        } else if(ServiceHelper.isServiceRunning(getApplicationContext(), TwsPushService.class)) {
            Logger.info("TwsApp.startOrStopRaltaRaService: stopping since restricted.");
            stopService(new Intent(this, TwsPushService.class));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app language after a configuration change such as a locale switch.
        LoginHelper.updateLanguage(this);
    }
}
