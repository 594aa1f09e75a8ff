/*
 * Runs a menu action for an activity. The TwsPush, Bulletin and Fyi actions open their views
 * through the FYI services. PageMenu opens the page configuration menu anchored to the vertical
 * ellipsis view of the activity's window.
 */
package atws.activity.menu;

import android.app.Activity;
import android.view.View;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.services.ServiceLocator;

public class ActivityMenuHelper {

    public enum MenuAction {
        PageMenu, Bulletin, Fyi, TwsPush
    }

    public static boolean performMenuAction(Activity activity, ActivityMenuHelper.MenuAction action) {
        boolean menuAction = true;
        // Without an activity or window nothing runs, yet true is returned.
        if (activity == null || activity.getWindow() == null) {
            return menuAction;
        }

        View view = activity.getWindow().getDecorView();
        View btVerticalDots = view.findViewById(R.id.vertical_ellipsis_icon_id);
        View btFyi = view.findViewById(R.id.fyi_icon);

        switch (action) {

            case TwsPush:
                menuAction = true;
                ServiceLocator.getFyiServices().showTwsPush(activity, true);
                break;
            case Bulletin:
                menuAction = true;
                ServiceLocator.getFyiServices().showBulletin(activity, -1);
                break;
            case Fyi:
                menuAction = true;
                ServiceLocator.getFyiServices().showFyi(activity, true);
                break;
            case PageMenu:
                // Here the result is false when the activity is not a BaseActivity; the three
                // actions above always report true.
                menuAction = onPageConfigMenuClick(activity, btVerticalDots);
                break;
            default:
                menuAction = false;
                break;
        }

        return menuAction;
    }

    /**
     * A BaseActivity gets the click and true comes back; any other activity gets false and nothing
     * happens.
     */
    protected static boolean onPageConfigMenuClick(Activity activity, View btVerticalDots) {
        BaseActivity act;
        boolean res = false;
        if (activity instanceof BaseActivity) {
            act = (BaseActivity) activity;
            act.onPageConfigMenuClick(btVerticalDots);
            res = true;
        }
        return res;
    }

}
