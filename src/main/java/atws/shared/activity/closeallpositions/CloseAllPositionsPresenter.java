package atws.shared.activity.closeallpositions;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import account2.Control;

import atws.shared.R;
import atws.shared.activity.base.PageType;
import atws.shared.dialog.LimitPriceErrorDialog;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;

import command.Command;

import messages.FeaturesMessage;
import messages.fix.FixTags;

import orders.request.PlaceOrderRequest;

/**
 * The close all positions screen's page: it sends the closing order; when the server takes it the
 * screen says so (dialog 110) and closes, else it shows the server's error (dialog 113).
 */
public class CloseAllPositionsPresenter<A extends Activity> extends PageType<A> {

    private static final int CONFIRM_DIALOG = 110;
    private static final int ERROR_DIALOG = 113;
    /**
     * The server's error text in the error dialog's arguments.
     */
    private static final String ERROR_MESSAGE = "cap_error_message";

    public CloseAllPositionsPresenter(BaseActivityType activityType) {
        super(activityType);
    }

    public void submitOrder(PlaceOrderRequest order) {
        Control.getInstance().send(order, new Command() {
            @Override
            public void onMessage(FeaturesMessage message) {
                final String error = FixTags.ERROR_TEXT.get(message.getFields());
                final A activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error != null) {
                                Bundle args = new Bundle();
                                args.putString(ERROR_MESSAGE, error);
                                activity.showDialog(ERROR_DIALOG, args);
                            } else {
                                activity.showDialog(CONFIRM_DIALOG);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Says the closing orders were sent; its button closes the screen.
     */
    public Dialog createConfirmDialog() {
        final A activity = getActivity();
        return ViewUtils.createConfirmDialog(activity, StringResources.getString(R.string.CAP_ORDERS_SENT), R.string.OK, 0,
                new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                }, null);
    }

    /**
     * The server's refusal; the screen puts the text of args in it each time it shows it.
     */
    public Dialog createErrorDialog(Activity activity, Bundle args) {
        LimitPriceErrorDialog dialog = new LimitPriceErrorDialog(activity, ERROR_DIALOG);
        dialog.setErrorMessage(args != null ? args.getString(ERROR_MESSAGE, "") : "");
        return dialog;
    }
}
