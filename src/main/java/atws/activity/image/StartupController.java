/*
 * Tracks startup for a StartupActivity. State is 0 until the constructor ends, then 1, and becomes
 * 2 once the platform is ready and a 2-second minimum delay has passed; at that point any attached
 * activity gets onStepComplete. Readiness is either known right away, when TwsPlatform is already
 * initialized, or comes from a PLATFORM_READY broadcast whose receiver is unregistered when it
 * arrives.
 */
package atws.activity.image;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import atws.app.TwsApp;
import atws.app.TwsPlatform;
import atws.shared.activity.base.BaseSubscription;

public class StartupController extends BaseSubscription {
    private boolean delayElapsed;
    private boolean platformReady;
    private int state = 0;
    /**
     * Posted from the constructor through a Handler on the constructing thread's looper.
     */
    private final Runnable delayTask = new Runnable() {
        @Override
        public void run() {
            StartupController.this.delayElapsed = true;
            StartupController.this.checkReady();
        }
    };
    private BroadcastReceiver platformReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter only admits PLATFORM_READY.
            if ("atws.app.service.PLATFORM_READY".equals(intent.getAction())) {
                StartupController.this.onPlatformReady();
                StartupController.this.checkReady();
            }
        }
    };

    @Override
    protected void onBind(Activity activity) {
        bindActivity((StartupActivity) activity);
    }

    @Override
    protected void onActivityAttached(Activity activity) {
        attachActivity((StartupActivity) activity);
    }

    public StartupController(BaseSubscription.SubscriptionKey key) {
        super(key);
        if (TwsPlatform.isInitialized()) {
            // Nulling the receiver tells onPlatformReady that nothing was registered and nothing
            // must be unregistered.
            platformReadyReceiver = null;
            onPlatformReady();
        } else {
            TwsApp.instance().registerReceiver(platformReadyReceiver, new IntentFilter("atws.app.service.PLATFORM_READY"));
        }
        // The delay runs in both branches, so even an already-ready platform waits 2 s before
        // state 2.
        new Handler().postDelayed(delayTask, 2000L);
        state = 1;
    }

    public int state() {
        return state;
    }

    @Override
    public boolean keepAlive() {
        return false;
    }

    private void onPlatformReady() {
        platformReady = true;
        if (platformReadyReceiver != null) {
            TwsApp.instance().unregisterReceiver(platformReadyReceiver);
        }
    }

    private void notifyActivity() {
        // When no activity is attached at state 2 nothing is delivered; state() still reports 2
        // for later reads.
        if (activity() != null) {
            ((StartupActivity) activity()).onStepComplete(state);
        }
    }

    protected void attachActivity(StartupActivity activity) {}

    protected void bindActivity(StartupActivity activity) {}

    // startup completes once the platform is ready and the minimal delay has passed
    private void checkReady() {
        if (platformReady && delayElapsed) {
            state = 2;
            notifyActivity();
        }
    }

    @Override
    protected void subscribe() {}

    @Override
    protected void unsubscribe() {}
}
