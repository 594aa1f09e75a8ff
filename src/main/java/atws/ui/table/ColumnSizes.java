package atws.ui.table;

import android.content.res.Configuration;

import atws.shared.app.AppUtils;

/**
 * The table columns' sizes for the device: a tablet (a large or extra large screen) has room for
 * wider columns than a phone.
 */
public final class ColumnSizes {

    private static boolean s_tablet;

    private ColumnSizes() {
    }

    public static void init() {
        int size = AppUtils.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        s_tablet = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
