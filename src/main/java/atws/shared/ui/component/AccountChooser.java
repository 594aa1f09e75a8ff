package atws.shared.ui.component;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import account.Account;
import account2.Control;
import atws.shared.R;

/**
 * The account line of a contract's screen: the session's selected account (Control.getAccount), shown again each
 * time the screen resumes, in the text colour the screen gives.
 */
public class AccountChooser {
    private final View m_view;
    private final TextView m_text;
    private final boolean m_hideWhenNone;

    private AccountChooser(View view, boolean hideWhenNone, int textColor) {
        m_view = view;
        m_hideWhenNone = hideWhenNone;
        m_text = (TextView) view.findViewById(R.id.account_chooser_text);
        m_text.setTextColor(textColor);
        update();
    }

    /**
     * @param layoutId the chooser's layout (its text view account_chooser_text), @param bold the account in bold,
     *        @param hideWhenNone hidden while no account is selected
     */
    public static AccountChooser create(Activity activity, int layoutId, boolean bold, boolean hideWhenNone, int textColor) {
        View view = activity.getLayoutInflater().inflate(layoutId, null);
        AccountChooser chooser = new AccountChooser(view, hideWhenNone, textColor);
        if (bold) {
            chooser.m_text.setTypeface(chooser.m_text.getTypeface(), android.graphics.Typeface.BOLD);
        }
        return chooser;
    }

    public View getView() {
        return m_view;
    }

    public void onResume() {
        update();
    }

    public void onPause() {
    }

    private void update() {
        Account account = Control.getInstance().getAccount();
        m_text.setText(account != null ? account.getName() : "");
        m_view.setVisibility(account == null && m_hideWhenNone ? View.GONE : View.VISIBLE);
    }
}
