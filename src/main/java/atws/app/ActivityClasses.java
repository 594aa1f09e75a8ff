package atws.app;

import android.app.Activity;

import atws.shared.services.ServiceLocator;

/**
 * The screen that shows one instrument's quote: the contract details screen the app's class
 * provider picks.
 */
final class ActivityClasses {

    private ActivityClasses() {
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> getActivityClass() {
        return (Class<? extends Activity>) ServiceLocator.getActivityClassProvider().getContractDetailsClass();
    }
}
