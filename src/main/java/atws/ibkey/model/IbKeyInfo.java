package atws.ibkey.model;

import android.content.Context;
import android.content.Intent;

import atws.activity.ibkey.challenge.IbKeyHelpActivity;

/**
 * What IB Key is: the IB Key help screen.
 */
public class IbKeyInfo {

    public static void show(Context context) {
        context.startActivity(new Intent(context, IbKeyHelpActivity.class));
    }
}
