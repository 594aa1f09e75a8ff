/*
 * Sends a contact-us request carrying an optional status message, then either opens the
 * contact_us.html page with the returned id or shows an error dialog built by createDialog. The
 * task is registered as a close handler; closing it sets done, so a result that arrives later is
 * ignored.
 */
package atws.shared.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import atws.shared.util.ResultCallback;
import atws.shared.util.ViewUtils;

import login.ProtectedString;

public class ContactUsTask extends BaseActivity.CloseHandler {
    private BaseActivity activity;
    private ProtectedString request;
    /**
     * Set by the close handler; results received after that are dropped.
     */
    private boolean done;

    private ContactUsTask(BaseActivity activity) {
        this(activity, null);
    }

    private ContactUsTask(final BaseActivity activity, String statusMessage) {
        activity.super(true);
        this.activity = activity;
        // The status message, possibly null, is wrapped before being sent.
        request = new ProtectedString(statusMessage);
        setOnClose(new Runnable() {
            @Override
            public void run() {
                done = true;
                // Closing the task also unregisters it, so it does not stay attached to the
                // activity.
                activity.unregisterCloseHandler(ContactUsTask.this);
            }
        });
    }

    @Override
    protected void doExecute() {
        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            public void onSuccess(String id) {
                if (!done) {
                    activity.unregisterCloseHandler(ContactUsTask.this);
                    activity.getWebHelper().openPage(id, "contact_us.html");
                }
            }

            @Override
            public void onError(String error) {
                if (!done) {
                    activity.unregisterCloseHandler(ContactUsTask.this);
                    Activity act = activity.getCurrentActivity();
                    if (act != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("contact.us.error", error);
                        // The bundle key matches the one createDialog reads to fill the dialog
                        // message.
                        act.showDialog(135, bundle);
                    }
                }
            }
        };
        FixedColumnAdapter.send(request, callback);
    }

    static void start(final BaseActivity activity, String statusMessage) {
        new ContactUsTask(activity, statusMessage).start();
    }

    static void start(final BaseActivity activity) {
        new ContactUsTask(activity).start();
    }

    public static Dialog createDialog(Activity activity, Bundle bundle) {
        return ViewUtils.createMessageDialog(activity, bundle.getString("contact.us.error"), null);
    }
}
