package atws.shared.util;

import android.view.View;

import atws.shared.resources.StringResources;

/**
 * Helpers of the screens: resource values and the names views carry for accessibility and tests.
 */
public class BaseUIUtil {

    public static int getColor(int id) {
        return StringResources.getColor(id);
    }

    public static int getInteger(int id) {
        return StringResources.getInteger(id);
    }

    public static int getUiMode() {
        return ViewUtils.getUiMode();
    }

    /**
     * Names the view by its id and the value it shows.
     */
    public static void setAccessibilityId(View view, String value, String id) {
        view.setContentDescription(value == null ? id : id + " " + value);
    }
}
