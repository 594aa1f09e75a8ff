package atws.shared.activity.detail;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

/**
 * The contract details' dialog 123: the BBO exchanges of a quote (BboExchangesDialog, which shows itself under that id).
 */
public class DetailTradeDialogs extends DetailDialogs {

    public static Dialog create(Activity activity, Bundle bundle) {
        return BboExchangesDialog.create(activity, bundle);
    }
}
