package atws.shared.activity.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

/**
 * The dialog of an order rules error: the text the screen hands in its arguments (ERROR_MESSAGE).
 */
public class OrderErrorDialogs {

    public static Dialog create(Activity activity, Bundle args) {
        String message = args != null ? args.getString("ERROR_MESSAGE") : null;
        return new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).create();
    }
}
