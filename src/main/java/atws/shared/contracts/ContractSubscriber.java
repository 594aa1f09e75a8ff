package atws.shared.contracts;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import atws.shared.R;
import atws.shared.resources.StringResources;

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
}
