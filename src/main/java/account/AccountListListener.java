package account;

/**
 * Receives the account list of each features message, or the request's error.
 */
public interface AccountListListener {
    void onAccountList(AccountList accounts);

    void onError(String requestId);
}
