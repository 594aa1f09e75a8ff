package atws.shared.ui.component;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import account.Account;
import account.AccountRegistry;
import account2.Control;
import atws.app.R;

import java.util.List;

/**
 * The account header of a table screen (portfolio, trades): the account chooser of its layout, put
 * into the screen's container, offering the session's accounts and showing the selected one each time the screen
 * shows; in an editable one the account chosen becomes the selected account.
 */
public class AccountSelector {

    private final View m_view;
    private final AccountChoicerView m_chooser;
    private final int m_textColor;

    private AccountSelector(Activity activity, int layoutId, boolean bold, boolean compact, int textColor) {
        m_view = LayoutInflater.from(activity).inflate(layoutId, null, false);
        m_chooser = (AccountChoicerView) m_view.findViewById(R.id.acc_spinner);
        m_textColor = textColor;
        m_chooser.setBoldAppearance(bold);
        if (compact) {
            m_chooser.setCustomtextSize(activity.getResources().getDimension(R.dimen.portfolio_allpos_text_label_size));
        }
        m_chooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Control.getInstance().setSelectedAccount((Account) parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public static AccountSelector create(Activity activity) {
        return new AccountSelector(activity, R.layout.account_selector_portfolio, false, false, 0);
    }

    /**
     * A selector of the given layout (holding the chooser acc_spinner); a text colour of 0 keeps the theme's.
     */
    public static AccountSelector create(Activity activity, int layoutId, boolean bold, boolean compact, int textColor) {
        return new AccountSelector(activity, layoutId, bold, compact, textColor);
    }

    public View getView() {
        return m_view;
    }

    /**
     * A selector that is not editable shows the account and offers no list.
     */
    public void setEditable(boolean editable) {
        m_chooser.setSelectable(editable);
    }

    public void attachTo(ViewGroup container) {
        ViewParent parent = m_view.getParent();
        if (parent != container) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(m_view);
            }
            container.addView(m_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void attach(ViewGroup container) {
        attachTo(container);
    }

    /**
     * The screen shows: the chooser offers the session's accounts and shows the selected one.
     */
    public void resume() {
        Account account = Control.getInstance().getSelectedAccount();
        List<Account> accounts = AccountRegistry.getAccounts(0L);
        m_chooser.setAdapter(new ArrayAdapter<Account>(m_view.getContext(), android.R.layout.simple_spinner_item, accounts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = (TextView) super.getView(position, convertView, parent);
                text.setText(getItem(position).getLabel());
                if (m_textColor != 0) {
                    text.setTextColor(m_textColor);
                }
                return text;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView text = (TextView) super.getDropDownView(position, convertView, parent);
                text.setText(getItem(position).getLabel());
                return text;
            }
        });
        m_chooser.setEnabled(true);
        m_chooser.setAccount(account);
        m_chooser.refreshDisplay();
    }

    public void onShow() {
        resume();
    }

    public void pause() {
        m_chooser.setEnabled(false);
    }

    public void onPause() {
        pause();
    }
}
