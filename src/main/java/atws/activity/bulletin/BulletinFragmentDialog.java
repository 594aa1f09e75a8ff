package atws.activity.bulletin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows a bulletin: the title and text its arguments hold ("title", "text").
 */
public class BulletinFragmentDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args != null ? args.getString("title") : null)
                .setMessage(args != null ? args.getString("text") : null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
