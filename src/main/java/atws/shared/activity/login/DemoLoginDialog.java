package atws.shared.activity.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import atws.shared.R;

import login.LoginCredentials;
import login.ResponseSink;

/**
 * The demo login (dialog 104): asks for the user's e-mail (prefilled from the bundle's "atws.demo.user.email")
 * and hands it to the listener as the demo credentials (no password). The bundle's login type says what is asked.
 */
public class DemoLoginDialog extends AlertDialog {

    public enum LoginType {
        EMAIL_ONLY
    }

    private final EditText m_email;

    public DemoLoginDialog(final DemoLoginListener listener, Bundle args) {
        super(listener.getContext());
        m_email = new EditText(listener.getContext());
        m_email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        m_email.setHint(R.string.EMAIL);
        setView(m_email);
        setTitle(R.string.TRY_DEMO_LINK);
        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String email = m_email.getText().toString().trim();
                if (ResponseSink.isValidMail(email)) {
                    listener.onCredentials(new LoginCredentials(email, null, false));
                } else {
                    Toast.makeText(getContext(), R.string.PLEASE_ENTER_VALID_MAIL, Toast.LENGTH_SHORT).show();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), (OnClickListener) null);
        prepare(args);
    }

    public void prepare(Bundle args) {
        String email = args == null ? null : args.getString("atws.demo.user.email");
        m_email.setText(email == null ? "" : email);
    }
}
