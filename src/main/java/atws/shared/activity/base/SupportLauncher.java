/*
 * Routes login errors to help or contact-us flows and opens pages for saved watchlist items. With
 * no user name it subscribes the IB Key help tool; when the IB Key app is activated it shows help
 * for an empty message or a contact-us request carrying the message; otherwise it starts a plain
 * contact-us request. saveSettingAndRun stores an item and then opens its page once an activity is
 * attached.
 */
package atws.shared.activity.base;

import android.app.Activity;
import android.app.Application;

import utils.Logger;

import atws.ibkey.model.IbKeyPlatformAccessor;
import atws.shared.app.HelpActivity;
import atws.shared.contracts.ContractSubscriber;
import atws.shared.persistent.WatchlistStorage;
import atws.shared.services.ServiceLocator;

import auth.session.LoginData;

import AlvoVik.IbKeyClient;

import sso.SsoAction;

public class SupportLauncher {
    final BaseActivity activity;

    public SupportLauncher(BaseActivity activity) {
        this.activity = activity;
    }

    public void handleLoginError(String errorMsg) {
        // A blank user name means no login data or no name, so the IB Key help tool is used
        // instead of contact-us.
        if (Logger.isBlank(getUserName())) {
            ContractSubscriber.subscribe(SsoAction.ibkeyHelpTool, true);
        } else if (isIbKeyAuthRequired()) {
            handleIbKeyError(errorMsg);
        } else {
            showContactUs();
        }
    }

    public void showContactUs() {
        ContactUsTask.start(activity);
    }

    private String getUserName() {
        LoginData loginData = ServiceLocator.getAppController().getLoginData();
        return loginData != null ? loginData.getParams().getUserName() : null;
    }

    /**
     * Reads the activated-app preference, defaulting to false when none is stored.
     */
    private boolean isIbKeyAuthRequired() {
        Application application = ServiceLocator.getApplicationProvider().getApplication();
        return IbKeyClient.readAppActivatedPref(false, new IbKeyPlatformAccessor(application));
    }

    private void handleIbKeyError(String statusMessage) {
        if (Logger.isEmpty(statusMessage)) {
            // With an empty message, help is shown only when the activity implements HelpActivity;
            // otherwise nothing happens.
            if (activity instanceof HelpActivity) {
                ((HelpActivity) activity).showHelp();
            }
        } else {
            ContactUsTask.start(activity, statusMessage);
        }
    }

    public void saveSettingAndRun(String name, String itemKey) {
        // The item is saved before the task starts so that loadItem in onAttach returns it.
        WatchlistStorage.getInstance().saveItem(itemKey, "1", name);
        activity.new ActivityTask(false) {
            @Override
            public void onAttach() {
                // The page opens only once a current activity exists; finish() is called only
                // after opening, so the task waits for a later attach otherwise.
                Activity art = activity.getCurrentActivity();
                if (art != null) {
                    activity.openPage(art, WatchlistStorage.getInstance().loadItem(itemKey), null, false);
                    finish();
                }
            }

            @Override
            protected void execute() {

            }
        }.start();

    }
}
