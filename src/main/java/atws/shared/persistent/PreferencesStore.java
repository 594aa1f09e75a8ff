package atws.shared.persistent;

import android.content.Context;

/**
 * Makes sure the app's settings are read before the client uses them.
 */
public class PreferencesStore {

    public static void init(Context context) {
        if (AppPersistentSettings.instance == null) {
            AppPersistentSettings.init(context);
        }
    }
}
