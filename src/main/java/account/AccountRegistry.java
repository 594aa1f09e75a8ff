package account;

import java.util.ArrayList;
import java.util.List;

import account2.Control;

/**
 * The session's accounts that a screen may offer. The flags tell what they are for (the alerts ask with 20, the
 * drawer with 2); the session holds the accounts its login named, which serve every purpose.
 */
public class AccountRegistry {

    private AccountRegistry() {
    }

    public static List<Account> getAccounts(long flags) {
        return new ArrayList<Account>(Control.getInstance().getAccounts());
    }
}
