package atws.activity.account;

import android.os.Bundle;
import android.widget.TextView;

import account.Account;
import account2.Control;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.base.PageType;

/**
 * The account screen of the drawer: the selected account's name.
 */
public class AccountActivity extends BaseActivity<PageType<?>> {

    @Override
    protected void onCreateGuarded(Bundle savedInstanceState) {
        setContentView(R.layout.account_activity);
        Account account = Control.getInstance().getSelectedAccount();
        ((TextView) findViewById(R.id.account_name)).setText(account != null ? account.getDisplayName() : null);
    }
}
