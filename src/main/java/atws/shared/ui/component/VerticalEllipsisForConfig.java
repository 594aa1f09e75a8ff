package atws.shared.ui.component;

import android.view.View;

import atws.shared.R;

/**
 * The "more" (vertical ellipsis) button of a screen's title bar, shown only while the screen has items to configure.
 */
public final class VerticalEllipsisForConfig {

    private VerticalEllipsisForConfig() {
    }

    public static void setup(View root, boolean hasConfigurableItems) {
        setVisible(root, hasConfigurableItems);
    }

    public static void setVisible(View root, boolean visible) {
        View button = root != null ? root.findViewById(R.id.vertical_ellipsis_icon_id) : null;
        if (button != null) {
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
