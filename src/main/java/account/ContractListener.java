package account;

import account2.Control;

/**
 * A contract screen's account listener (Control.addAccountListener): told the selected account when the session's
 * accounts change.
 */
public interface ContractListener extends AccountListener {
    void onAccountChanged(Account account);

    @Override
    default void onAccountsChanged() {
        onAccountChanged(Control.getInstance().getAccount());
    }
}
