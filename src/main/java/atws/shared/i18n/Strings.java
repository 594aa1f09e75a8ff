package atws.shared.i18n;

import atws.shared.resources.StringResources;

/**
 * The app's string resources under the name its callers use (one class: StringResources).
 */
public class Strings extends StringResources {

    public static String str(int id) {
        return getString(id);
    }
}
