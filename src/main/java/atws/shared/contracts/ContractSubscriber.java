package atws.shared.contracts;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import atws.shared.R;
import atws.shared.resources.StringResources;
import atws.shared.services.ServiceLocator;

import sso.SsoAction;

/**
 * Opens the pages of the account's web services for the screens.
 */
public class ContractSubscriber {

    /**
     * The wait while such a page is being opened.
     */
    public static Dialog createDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(StringResources.getString(R.string.OPENING_PAGE));
        return dialog;
    }

    /**
     * Opens the web page of the SSO action (the app's client hands it on); the names the screens use.
     */
    public static void subscribe(SsoAction action, boolean showProgress) {
        ServiceLocator.getAppController().handleSso(action);
    }

    public static void startSso(SsoAction action, boolean showProgress) {
        subscribe(action, showProgress);
    }

    public static void a(SsoAction action, boolean showProgress) {
        subscribe(action, showProgress);
    }

    /**
     * Opens the page that completes the account's application (the applicant's and pending account's dialogs).
     */
    public static void launch() {
        subscribe(SsoAction.pendAccCompleteIbApp, true);
    }

    /**
     * Opens the page of an SSO link (sso://...).
     */
    public static void openSsoLink(Context context, String url) {
        SsoAction action = SsoAction.parse(url);
        if (action != null) {
            subscribe(action, true);
        }
    }
}
