package atws.shared.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.connection.auth2.AuthToken;

import java.util.ArrayList;

/**
 * Dialog listing the user's second factors (their names); the one picked goes to the listener.
 */
public class SelectAuthFragment extends DialogFragment {

    public interface SelectAuthListener {
        void onAuthTokenSelected(SelectAuthFragment dialog, AuthToken token);

        void onCancelled();
    }

    private SelectAuthListener listener;

    public static Bundle createArguments(ArrayList<AuthToken> tokens) {
        Bundle args = new Bundle();
        args.putSerializable("atws.auth.second_factor.list", tokens);
        return args;
    }

    public void setListener(SelectAuthListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<AuthToken> tokens = (ArrayList<AuthToken>) getArguments().getSerializable("atws.auth.second_factor.list");
        String[] names = new String[tokens.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = tokens.get(i).getName();
        }
        return new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onAuthTokenSelected(SelectAuthFragment.this, tokens.get(which));
            }
        }).create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelled();
        }
    }
}
