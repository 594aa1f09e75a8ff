/*
 * Opens a column chooser screen whose UI is a web app, for one column layout. start packs the
 * layout id and layout-type key into intent extras, createFragment2 passes those extras to the
 * fragment as its arguments, and the fragment hands them to its subscription. A back press is
 * forwarded to the web app instead of closing the screen. After a "selection" action, the
 * subscription closes the screen itself.
 */
package atws.activity.columnchooser;

import android.app.Activity;
import android.content.Intent;

import atws.activity.base.ActivityFragment;
import atws.activity.webdrv.WebDrivenActivity;
import atws.activity.webdrv.WebDrivenFragment;
import atws.app.R;
import atws.shared.activity.base.PageType;
import atws.shared.ui.table.ColumnLayout;

public class WebAppColumnsChooserActivity<T extends WebAppColumnsChooserSubscription> extends WebDrivenActivity<T> {
    @Override
    protected ActivityFragment createFragment() {
        // Both fragment factories go through createFragment2, so the fragment always receives the
        // intent extras as arguments.
        return createFragment2();
    }

    /**
     * The screen's page is its fragment's column chooser subscription (subscribed as the screen shows, which opens the
     * web app channel), once the fragment has made it.
     */
    @Override
    protected PageType<?> getDefaultController() {
        PageType<?> page = getFragment() != null ? getFragment().getPageType() : null;
        return page != null ? page : super.getDefaultController();
    }

    @Override
    protected int titleLayoutId() {
        return R.layout.window_title_default_back;
    }

    @Override
    protected WebDrivenFragment createFragment2() {
        WebDrivenFragment frg = new WebAppColumnsChooserFragment();
        // Without these arguments the fragment gives its subscription a null layout id and type.
        frg.setArguments(getIntent().getExtras());
        return frg;
    }

    @Override
    protected boolean useCustomTitle() {
        return true;
    }

    @Override
    protected BackPressAction getBackAction() {
        return BackPressAction.SEND_ACTION_TO_WEB_APP;
    }

    public static void start(Activity parent, ColumnLayout layout) {
        Intent intent = new Intent(parent, WebAppColumnsChooserActivity.class);
        // These two keys must match the keys that WebAppColumnsChooserFragment.createSubscription
        // reads back.
        intent.putExtra("atws.layout_id", layout.id());
        intent.putExtra("atws.layout_type", layout.layoutType().key());
        // The screen is started for a result, so the parent is told under request code 111 when
        // closeWithResult runs.
        parent.startActivityForResult(intent, 111);
    }
}
