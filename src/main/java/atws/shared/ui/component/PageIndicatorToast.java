/*
 * Shows a short toast near the top of the activity with one dot per page, the current page's dot
 * using a different icon. The last page and count shown are remembered. Repeating them only
 * re-shows a hidden toast. New values cancel the toast and rebuild its dot layout.
 */
package atws.shared.ui.component;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import atws.shared.AppResources;

public class PageIndicatorToast extends Toast {
    private final Activity activity;
    /**
     * Both fields start at -1, so the first real call always takes the rebuild branch.
     */
    private int currentPage = -1;
    private int pageCount = -1;

    public PageIndicatorToast(Activity activity, int top) {
        super(activity);
        this.activity = activity;
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, top);
        setDuration(Toast.LENGTH_SHORT);
        
    }

    public void showPage(int currentPage, int pageCount) {
        if (currentPage == this.currentPage && pageCount == this.pageCount) {
            // Avoids restarting a toast that is still on screen for the same page.
            if (!getView().isShown()) {
                show();
            }
        } else {
            // The old toast is cancelled before its view is replaced with the new dots.
            cancel();
            this.currentPage = currentPage;
            this.pageCount = pageCount;
            LayoutInflater li = activity.getLayoutInflater();
            LinearLayout layout = (LinearLayout) li.inflate(
                    AppResources.LayoutRes.custom_toast,
                    (ViewGroup) activity.findViewById(AppResources.IdRes.custom_toast_root));
            for (int i = 0; i < pageCount; ++i) {
                ImageView item = new ImageView(activity);
                item.setImageResource(i == currentPage ? AppResources.IconResources.curr_page : AppResources.IconResources.other_page);
                // Each dot gets 3 pixels of padding on every side.
                item.setPadding(3, 3, 3, 3);
                layout.addView(item);
            }
            setView(layout);

            show();
        }
    }

    public void hideToast() {
        cancel();
    }
}
