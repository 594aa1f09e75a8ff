package atws.shared.activity.detail;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

/**
 * The contract details' trading message dialog (123): as DetailDialogs, for the trade buttons.
 */
public class DetailTradeDialogs extends DetailDialogs {

    public static Dialog create(Activity activity, Bundle bundle) {
        return DetailDialogs.create(activity, bundle);
    }
}
