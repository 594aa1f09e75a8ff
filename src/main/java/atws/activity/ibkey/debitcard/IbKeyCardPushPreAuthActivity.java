/*
 * Hosts a pushed card pre-authorization: createIntent packs the pushed token, PRN, user name and
 * merchant cost into one Bundle extra, and buildController unpacks it into a
 * CardPushPreAuthController.
 */
package atws.activity.ibkey.debitcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import utils.Logger;

import atws.activity.ibkey.IbKeyBaseActivity;
import atws.activity.ibkey.IbKeyFragmentController;

public class IbKeyCardPushPreAuthActivity extends IbKeyBaseActivity {

    @Override
    protected IbKeyFragmentController initController(Bundle savedInstance, IbKeyBaseActivity activity, int requestCode) {
        return buildController(savedInstance, activity, requestCode);
    }

    @Override
    protected boolean allowsBackNavigation() {
        return true;
    }

    public static Intent createIntent(Context context, String pushedToken, String prn, String username, String merchantCost) {
        Intent result = new Intent(context, IbKeyCardPushPreAuthActivity.class);
        result.putExtra("atws.activity.ibkey.debitcard.Arguments", CardPushPreAuthController.createArguments(pushedToken, prn, username, merchantCost));
        return result;
    }

    /**
     * Protected so subclasses can supply another controller; getBundleExtra gives null if the
     * activity was started without createIntent.
     */
    protected CardPushPreAuthController buildController(Bundle savedInstance, IbKeyBaseActivity activity, int requestCode) {
        Logger.debug("IbKeyCardPushPreAuthActivity.initController()");
        // Key must match the one used in createIntent.
        Bundle arguments = getIntent().getBundleExtra("atws.activity.ibkey.debitcard.Arguments");
        return new CardPushPreAuthController(savedInstance, activity, requestCode, arguments);
    }
}
