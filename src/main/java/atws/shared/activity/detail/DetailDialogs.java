package atws.shared.activity.detail;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import atws.shared.util.ViewUtils;

/**
 * The contract details' message dialog (122): the text its bundle carries (MESSAGE), with an OK button.
 */
public class DetailDialogs {

    public static final String MESSAGE = "atws.detail.message";

    public static Dialog create(Activity activity, Bundle bundle) {
        return ViewUtils.createMessageDialog(activity, bundle == null ? null : bundle.getString(MESSAGE), null);
    }
}
