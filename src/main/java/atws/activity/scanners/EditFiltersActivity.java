/*
 * Screen for editing scanner filters; almost all behaviour is delegated to one EditFiltersActLogic
 * that is created in onCreateContent and used by every later callback. Key presses, the toolbar
 * back icon, dialog creation and state save and restore are offered to that logic first, and fall
 * back to the activity defaults only when it declines. An authentication handler routes its two
 * callbacks to saving or cancelling the edits. The overflow menu has a single Save and Exit item,
 * which also saves.
 */
package atws.activity.scanners;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseAuthenticationHandler;
import atws.app.R;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.activity.pageconfig.PageConfigProvider;
import atws.shared.activity.scanners.EditFiltersActLogic;
import atws.shared.activity.scanners.ScannerActivity2;
import atws.shared.resources.StringResources;

import java.util.ArrayList;
import java.util.List;

public class EditFiltersActivity extends BaseActivity implements PageConfigProvider,
        ScannerActivity2 {

    /**
     * Created in onCreateContent; every other override dereferences it, so they rely on
     * onCreateContent having run first.
     */
    private EditFiltersActLogic filtersLogic;

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_default_back_3dot;
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the window opens or regains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.scanner_edit);
        filtersLogic = new EditFiltersActLogic();
        filtersLogic.initialize(this, getWindow().getDecorView());
        getToolbar().getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon is first offered to the logic as a back key press with no
                // KeyEvent; the activity navigates back only if the logic reports the key as
                // unhandled.
                boolean ranned = filtersLogic.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                if (!ranned) {
                    onBackPressed();
                }
            }
        });

        // The handler object is not stored; its third argument saves the edits and its fifth
        // cancels them, with null in the other callback slots.
        new BaseAuthenticationHandler(getView2(), null, new Runnable() {
            @Override
            public void run() {
                filtersLogic.onSave();
            }
        }, null, new Runnable() {
            @Override
            public void run() {
                filtersLogic.cancel();
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // A null dialog from the logic means it does not build this id, so the base activity
        // creates it instead.
        Dialog dialog = filtersLogic.createDialog(id);
        if (dialog == null) {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same delegation as the toolbar back icon: the logic sees every key first and the base
        // class gets only the keys it leaves unhandled.
        boolean ranned = filtersLogic.onKeyDown(keyCode, event);
        if (!ranned) {
            ranned = super.onKeyDown(keyCode, event);
        }
        return ranned;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        filtersLogic.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveStateGuarded(Bundle outState) {
        filtersLogic.saveState(outState);
    }

    @Override
    protected boolean needsDrawer() {
        return false;
    }

    @Override
    public Activity getContractView() {
        return this;
    }

    @Override
    public void setTitleResource(int resId) {
        String str = getResources().getString(resId);
        getToolbar().setTitleText(str);
    }

    @Override
    public List<PageConfigContext<? extends Object>> getContexts() {
        List<PageConfigContext<? extends Object>> items = new ArrayList<>();

        Runnable refreshAction = new Runnable() {
            @Override
            public void run() {
                filtersLogic.onSave();
            }
        };

        items.add(new PageConfigContext<>(
                StringResources.getString(R.string.SAVE_AND_EXIT),
                PageConfigContext.ItemType.ACTION,
                refreshAction,
                null,
                "SaveAndExit"));
        return items;
    }
}
