/*
 * Shows a full-screen pager of the about images that the user can step through by swiping or from
 * an options dialog. onCreateGuarded builds the screen, sets up the swiper and loads the images at
 * the saved page. Each touch and each page change refreshes a page-indicator toast. The options
 * dialog is shown in place of the system menu, and its previous and next items are enabled from
 * swiper.hasPrevious and hasNext when it is shown and after each step. optionsDialog is shared
 * between dialog creation, the step runnables and refresh2, so each use checks it for null.
 */
package atws.activity.image;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import atws.activity.dialog.OptionsDialog;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.PageType;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.activity.pageconfig.PageConfigProvider;
import atws.shared.resources.StringResources;
import atws.shared.ui.component.PageIndicatorToast;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends ImagePagerActivity<AboutController> implements PageConfigProvider {
    private PageIndicatorToast pager;

    @Override
    protected ImagePagerController createController() {
        // Goes through createAboutController, which is protected and can be overridden to supply a
        // different AboutController.
        return createAboutController();
    }

    @Override
    public PageType.BaseActivityType getActivityKey() {
        return SubscriptionManager.IMAGE_ACTIVITY_KEY;
    }

    protected AboutController createAboutController() {
        return new AboutController(SubscriptionManager.IMAGE_ACTIVITY_KEY);
    }

    @Override
    protected void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);

        requestTitleWindow();
        // Hides the status bar for this window; the second argument is the mask, so only the
        // fullscreen bit changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.about);

        //set up the version text
        ((TextView) findViewById(R.id.text_version)).setText("8.3.962");

        //set up the page indicator toast
        pager = new PageIndicatorToast(this, 5);

        // initSwiper runs before populateImages2 and before any dialog item or runnable reads
        // swiper.
        initSwiper();

        // Restores the page from saved state; a first launch, with no saved state, starts at page
        // 0.
        populateImages2(savedInstanceState != null ? savedInstanceState.getInt("atws.activity.image.aboutPageNumber") : 0);
    }

    @Override
    protected void onPause() {
        // Hides the indicator before pausing so it does not stay on screen after the activity
        // leaves the foreground.
        pager.hideToast();
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch, not only a finished swipe, shows the indicator again with the current page
        // and count.
        onPageChanged();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onPageChanged() {
        pager.showPage(getCurrentPageNumber(), getPageCount());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Opens the options dialog instead of a menu; returning false keeps the system from
        // showing the menu itself.
        showDialog(82);
        return false;
    }

    private OptionsDialog optionsDialog;

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = super.onCreateDialog(id, args);

        // Only dialog 82, the one opened from the menu, is kept and refreshed whenever it is
        // shown, so its items match the current page each time it appears.
        if (id == 82) {
            optionsDialog = (OptionsDialog) dialog;
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    updateDialogItems();
                }
            });
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 82) {
            // Changes the dialog window's attributes object in place, offsetting it vertically by
            // the component_big_gap dimension.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.y = StringResources.getDimension(R.dimen.component_big_gap);
        }
    }

    private void updateDialogItems() {
        // Does nothing before the dialog has been created or after refresh2 has cleared it. Each
        // Pair is a label and whether that step is possible; on the first of several pages
        // previous is false and next is true.
        if (optionsDialog != null) {
            ArrayList<Pair<String, Boolean>> data = new ArrayList<Pair<String, Boolean>>();
            data.add(new Pair<String, Boolean>(StringResources.getString(R.string.PREV_PAGE), swiper.hasPrevious()));
            data.add(new Pair<String, Boolean>(StringResources.getString(R.string.NEXT_PAGE), swiper.hasNext()));
            optionsDialog.setItems(data);
        }
    }

    @Override
    public List<PageConfigContext<? extends Object>> getContexts() {
        List<PageConfigContext<? extends Object>> list = new ArrayList<PageConfigContext<? extends Object>>();

        Runnable nextPageRunnable = new Runnable() {
            @Override
            public void run() {
                swiper.next();
                updateDialogItems();
            }
        };
        // ACTION_DO_NOT_DISMISS keeps the dialog open after a step, which is why each runnable
        // refreshes the items itself.
        list.add(new PageConfigContext<Runnable>(StringResources.getString(R.string.NEXT_PAGE), PageConfigContext.ItemType.ACTION_DO_NOT_DISMISS, nextPageRunnable, null, "NextPage"));

        Runnable prevPageRunnable = new Runnable() {
            @Override
            public void run() {
                swiper.previous();
                updateDialogItems();
            }
        };
        list.add(new PageConfigContext<Runnable>(StringResources.getString(R.string.PREV_PAGE), PageConfigContext.ItemType.ACTION_DO_NOT_DISMISS, prevPageRunnable, null, "PreviousPage"));

        return list;
    }

    @Override
    public void refresh2() {
        super.refresh2();
        // Drops the dialog reference so updateDialogItems skips it; a new one is captured the next
        // time onCreateDialog runs for id 82.
        optionsDialog = null;
    }
}
