package atws.shared.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import atws.app.R;

/**
 * The title bar of a screen (the window_title_* layouts): navigation button, title, search and
 * notification icons, each looked up by its id. A layout tagged "MINI" is the small bar whose title
 * opens the search too.
 */
public class TwsToolbar extends LinearLayout {

    public enum ToolbarMode {
        NORMAL, MINI
    }

    public TwsToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarMode getMode() {
        return "MINI".equals(getTag()) ? ToolbarMode.MINI : ToolbarMode.NORMAL;
    }

    public View getNavigationView() {
        return findViewById(R.id.tws_toolbar_navigation);
    }

    /**
     * The title: a text, or the order screen's flipper of side spinner and status.
     */
    public View getTitleView() {
        return findViewById(R.id.tws_toolbar_title);
    }

    public View getSearchView() {
        return findViewById(R.id.tws_toolbar_search);
    }

    public View getNotificationView() {
        return findViewById(R.id.tws_toolbar_notification);
    }

    public void setTitleText(String title) {
        View titleView = getTitleView();
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
    }

    public void setTitleColor(int color) {
        ((TextView) getTitleView()).setTextColor(color);
    }

    public void setNavigationTintColor(int color) {
        tint(getNavigationView(), color);
    }

    public void setNotificationTintColor(int color) {
        tint(getNotificationView(), color);
    }

    private static void tint(View view, int color) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageTintList(ColorStateList.valueOf(color));
        }
    }
}
