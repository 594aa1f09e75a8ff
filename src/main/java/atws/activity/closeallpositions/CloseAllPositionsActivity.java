/*
 * Runs the close-all-positions screen. It inflates the layout and points the toolbar back arrow
 * and Cancel at back navigation. Confirm builds an order through the CloseAllPositionsController
 * and submits it through the cached presenter. The presenter also creates the confirm dialog and
 * the limit-price error dialog, and the activity fills in the error text each time that dialog is
 * shown. The activity's show, pause and stop callbacks are passed on to the controller.
 */
package atws.activity.closeallpositions;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.PageType;
import atws.shared.activity.base.PageType.BaseActivityType;
import atws.shared.activity.closeallpositions.CloseAllPositionsController;
import atws.shared.activity.closeallpositions.CloseAllPositionsPresenter;
import atws.shared.activity.closeallpositions.NoLimitPriceException;
import atws.shared.activity.orders.OrdersListener;
import atws.shared.dialog.LimitPriceErrorDialog;
import atws.shared.resources.StringResources;
import atws.shared.services.ServiceLocator;
import atws.shared.ui.TwsToolbar;

import orders.request.PlaceOrderRequest;

public class CloseAllPositionsActivity extends BaseActivity<CloseAllPositionsPresenter<CloseAllPositionsActivity>> implements OrdersListener {

    /**
     * Assigned only in onCreateContent, so each lifecycle hook checks it for null first.
     */
    private CloseAllPositionsController controller;
    /**
     * Read only through getContractView, which fills it on first use.
     */
    private CloseAllPositionsPresenter<CloseAllPositionsActivity> presenter;

    @Override
    public PageType getDefaultController() {
        return getContractView();
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_default_back;
    }

    @Override
    public BaseActivityType getActivityKey() {
        return SubscriptionManager.CLOSE_ALL_POSITIONS_KEY;
    }

    @Override
    protected boolean needsDrawer() {
        return true;
    }

    @Override
    protected void onCreateContent(Bundle b) {
        ViewGroup contentView = inflateViewGroup(R.layout.close_all_positions);
        setContentView(contentView);

        TwsToolbar toolbar = getToolbar();
        toolbar.setTitleText(StringResources.getString(R.string.CLOSE_ALL_POSITIONS));
        // One listener serves both the toolbar navigation view and the Cancel button, so both
        // leave the screen the same way.
        View.OnClickListener onBackListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };

        toolbar.getNavigationView().setOnClickListener(onBackListener);

        View cancelButton = contentView.findViewById(R.id.cap_cancel);
        cancelButton.setOnClickListener(onBackListener);

        View confirmButton = contentView.findViewById(R.id.cap_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is built and submitted only when the app controller allows closing all
                // positions; otherwise checkForeground runs and nothing is submitted.
                if (ServiceLocator.getAppController().isCloseAllPositionsAllowed()) {
                    onRulesChanged();
                } else {
                    checkForeground();
                }
            }
        });

        controller = new CloseAllPositionsController(this, contentView);
    }

    public CloseAllPositionsPresenter<CloseAllPositionsActivity> getContractView() {
        // Prefers the presenter the base activity already holds over creating a new one.
        if (presenter == null) {
            presenter = (CloseAllPositionsPresenter) getCurrentController();
        }
        // Falls back to a new presenter keyed by this activity's key when the base activity holds
        // none.
        if (presenter == null) {
            presenter = new CloseAllPositionsPresenter<>(getActivityKey());
        }
        return presenter;
    }

    @Override
    protected void onShowDelegate() {
        super.onShowDelegate();
        if (controller != null) {
            controller.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (controller != null) {
            controller.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (controller != null) {
            controller.stop();
        }
    }

    private void onRulesChanged() {
        try {
            // A missing limit price comes back as NoLimitPriceException; the catch turns it into a
            // long toast, and no order is sent.
            PlaceOrderRequest order = controller.buildOrderRequest();
            getContractView().submitOrder(order);
        } catch (NoLimitPriceException e) {
            Toast.makeText(this, StringResources.getString(R.string.CAP_SELECT_VALID_LIMIT_PRICE), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // Only dialog id 113 of type LimitPriceErrorDialog gets new text, taken from the
        // "cap_error_message" argument. This runs before every showing, so a reused dialog shows
        // the latest error.
        if (id == 113 && dialog instanceof LimitPriceErrorDialog) {
            LimitPriceErrorDialog limitPriceErrorDialog = (LimitPriceErrorDialog) dialog;
            limitPriceErrorDialog.setErrorMessage(args.getString("cap_error_message", ""));
        }
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        // Id 110 gets the presenter's confirm dialog and id 113 its error dialog built from the
        // same arguments; other ids go to the base class.
        if (id == 110) {
            return getContractView().createConfirmDialog();
        }

        if (id == 113) {
            return getContractView().createErrorDialog(this, args);
        }
        return super.onCreateDialog(id, args);
    }

}
