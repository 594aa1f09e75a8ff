package account;

/**
 * Told when the session's accounts change (Control.addAccountListener).
 */
public interface AccountListener {
    void onAccountsChanged();
}
