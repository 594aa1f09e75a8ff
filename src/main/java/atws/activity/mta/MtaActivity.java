/*
 * Hosts the trading-assistant screen with an MtaPresenter, reused from the current controller when
 * one exists, and an MtaController built around that presenter, to which most callbacks are
 * forwarded. Lifecycle events, saved state, activity results, dialogs, key presses and condition
 * updates all go to the controller. The base activity takes over when the controller returns no
 * dialog or leaves a key unhandled. onCreateContent must call getDefaultController before building
 * the controller, because the controller is handed the presenter field. Actions such as opening
 * contract search go through runDeferred, which runs them only when the controller's checkDeferred
 * allows it.
 */
package atws.activity.mta;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import atws.activity.base.ActivityMarker;
import atws.activity.base.BaseActivity;
import atws.activity.menu.AppNavigationMenu;
import atws.activity.menu.DeferredActionHost;
import atws.activity.selectcontract.QueryContractActivity;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.ActivityListener;
import atws.shared.activity.base.PageType;
import atws.shared.activity.mta.MtaController;
import atws.shared.activity.mta.MtaHost;
import atws.shared.activity.mta.MtaPresenterApi;
import atws.shared.resources.StringResources;

import conditions.ConditionData;

public class MtaActivity extends BaseActivity<MtaPresenter> implements DeferredActionHost, ActivityMarker, ActivityListener, MtaHost {

    private MtaController controller;

    @Override
    public PageType.BaseActivityType getActivityKey() {
        return SubscriptionManager.MTA_KEY;
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.mta);
        getToolbar().setTitleText(StringResources.getString(R.string.TRADING_ASSISTANT));

        // Fills the presenter field; without this call the controller below would receive null.
        getDefaultController();

        // Overrides openMenu so the controller opens navigation item 4 through this activity's own
        // nav drawer.
        controller = new MtaController(this, presenter) {
            @Override
            protected void openMenu() {
                AppNavigationMenu.openItem(4, MtaActivity.this, MtaActivity.this.getNavDrawer());
            }
        };
    }

    @Override
    protected void onShowDelegate() {
        super.onShowDelegate();
        controller.onShow();
    }

    @Override
    protected void onSaveStateGuarded(Bundle outState) {
        // Controller state is written before the base class saves its own.
        controller.saveState(outState);
        super.onSaveStateGuarded(outState);
    }

    @Override
    protected void releaseContentView() {
        super.releaseContentView();
        controller.onRelease();
    }

    /**
     * Declared without an initializer, so it stays null until getDefaultController assigns it;
     * after that every call returns the cached instance.
     */
    private MtaPresenter presenter;

    @Override
    protected PageType<?> getDefaultController() {
        // Prefers the base class's current controller. A new presenter keyed by getActivityKey is
        // built only when that is null as well.
        if (presenter == null) {
            presenter = getCurrentController();
        }
        if (presenter == null) {
            presenter = new MtaPresenter(getActivityKey());
        }
        return presenter;
    }

    @Override
    public MtaPresenterApi getPresenterApi() {
        // The cast holds because getDefaultController only returns the MtaPresenter field, and
        // MtaPresenter implements MtaPresenterApi.
        return (MtaPresenterApi) getDefaultController();
    }

    @Override
    protected View.OnClickListener createSearchClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through runDeferred so that the controller's checkDeferred decides
                // whether the search screen opens now.
                runDeferred(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MtaActivity.this, QueryContractActivity.class);
                        startActivity(intent);
                    }
                });
            }
        };
    }

    @Override
    public void showCondition(final ConditionData data) {
        controller.showCondition(data);
    }

    @Override
    public void updateConditions() {
        controller.updateConditions();
    }

    @Override
    protected void onActivityResultGuarded2(int requestCode, int resultCode, Intent data) {
        controller.onResult(requestCode, resultCode, data);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = controller.createDialog(id);
        // The controller gets the first chance at every dialog id; only ids for which it returns
        // null reach the base implementation.
        return dialog == null ? super.onCreateDialog(id) : dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = controller.onKey(keyCode);
        // A key the controller handles is consumed with true; any other key goes to the base
        // class.
        return !handled ? super.onKeyDown(keyCode, event) : handled;
    }

    @Override
    public void runDeferred(final Runnable r) {
        // Runs r here only when checkDeferred(false, r) returns true; on false, this method does
        // not run it.
        if (controller.checkDeferred(false, r)) {
            r.run();
        }
    }

    @Override
    public void cancelEditing() {
        controller.cancelEditing();
    }

    @Override
    protected void onPause() {
        // The controller is paused before the base activity's own pause handling.
        controller.onPause();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps Android from showing an options menu for this activity.
        return false;
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

}
