/*
 * Alert dialog that shows a script's message, read from the JS_MESSAGE bundle entry and rendered
 * as HTML, with a single OK button. It skips showing and dismissing while its activity is
 * finishing.
 */
package atws.activity.contractdetails;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import atws.app.R;
import atws.uiutil.ActivityHelper;
import atws.shared.i18n.Strings;
import atws.shared.util.ViewUtils;

public final class ContractDetailsJsAlertDialog extends AlertDialog {

    public ContractDetailsJsAlertDialog(final Activity a, final Bundle args) {
        super(a);
        setMessage(ViewUtils.toHtml(args.getString("JS_MESSAGE")));
        setButton(DialogInterface.BUTTON_POSITIVE, Strings.str(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removing managed dialog 84, the id showJsAlert shows it under, makes the next
                // showDialog build a new dialog with the new message instead of reusing this one.
                getOwnerActivity().removeDialog(84);
            }
        });
       setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling removes it the same way.
                getOwnerActivity().removeDialog(84);
            }
        });
    }

    @Override
    public void dismiss() {
        if (!ActivityHelper.isFinishing(getContext())) {
            super.dismiss();
        }
    }

    @Override
    public void show()  {
        if (!ActivityHelper.isFinishing(getContext())) {
            super.show();
        }
    }
}
