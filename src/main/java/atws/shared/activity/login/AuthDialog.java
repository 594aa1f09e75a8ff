package atws.shared.activity.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.connection.auth2.AuthToken;

import java.util.ArrayList;
import java.util.List;

import atws.app.R;

/**
 * The choice of the second factor (dialog 126): one row for each of the user's tokens (the list in
 * "atws.auth.second_factor.list"), or a read-only login without one.
 */
public class AuthDialog extends AlertDialog {

    /**
     * What the choice starts.
     */
    public interface Callbacks {
        void onReadOnlyLogin();

        void onSecureMode();

        void onTokenSelected(AuthToken token);

        Context getContext();
    }

    @SuppressWarnings("unchecked")
    public AuthDialog(final Callbacks callbacks, Bundle bundle) {
        super(callbacks.getContext());
        Object list = bundle != null ? bundle.getSerializable("atws.auth.second_factor.list") : null;
        final List<AuthToken> tokens = list instanceof List ? (List<AuthToken>) list : new ArrayList<AuthToken>();
        setTitle(R.string.SELECT_SECOND_FACTOR);
        String[] names = new String[tokens.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = tokens.get(i).getName();
        }
        ListView listView = new ListView(callbacks.getContext());
        listView.setAdapter(new ArrayAdapter<>(callbacks.getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                callbacks.onSecureMode();
                callbacks.onTokenSelected(tokens.get(position));
            }
        });
        setView(listView);
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.READ_ONLY_LOGIN), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callbacks.onReadOnlyLogin();
            }
        });
    }
}
