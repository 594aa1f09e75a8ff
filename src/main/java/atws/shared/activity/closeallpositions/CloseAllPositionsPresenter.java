package atws.shared.activity.closeallpositions;

import android.app.Activity;
import android.widget.Toast;

import account2.Control;

import atws.shared.activity.base.PageType;

import command.Command;

import messages.FeaturesMessage;
import messages.fix.FixTags;

import orders.request.PlaceOrderRequest;

/**
 * The close all positions screen's page: it sends the closing order; when the server takes it the
 * screen closes, else the screen shows the server's error.
 */
public class CloseAllPositionsPresenter<A extends Activity> extends PageType<A> {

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
                                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                            } else {
                                activity.finish();
                            }
                        }
                    });
                }
            }
        });
    }
}
