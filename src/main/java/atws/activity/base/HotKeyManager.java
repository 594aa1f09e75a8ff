package atws.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.preference.Preference;
import android.text.TextWatcher;

import atws.activity.debug.DebugActivity;
import atws.shared.ui.SimpleTextWatcher;

/**
 * Stand-in for the developers' private hot key manager, which this program does not hold: no key
 * is bound, so typed keys do nothing. Its screen is the debug screen, opened from the drawer
 * header and the login options.
 */
public class HotKeyManager {

    private static final HotKeyManager s_instance = new HotKeyManager();

    public static HotKeyManager getInstance() {
        return s_instance;
    }

    public static void init() {
    }

    public static void register(Activity activity) {
    }

    public static void registerActivity(Activity activity) {
    }

    public static TextWatcher createWatcher(Activity activity, Object keys) {
        return new SimpleTextWatcher();
    }

    public void dispatch(char key, Activity activity) {
    }

    /**
     * Opens the hot key screen: the debug screen.
     */
    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, DebugActivity.class));
    }

    /**
     * The preference opens the hot key screen.
     */
    public static void a(Preference preference, final Activity activity) {
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                show(activity);
                return true;
            }
        });
    }
}
