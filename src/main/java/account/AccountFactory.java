package account;

/**
 * Makes an account from the text that names it (an account shown in an order that the account list
 * does not hold).
 */
public class AccountFactory {

    public static Account create(String key, AccountModel.LookupType lookupType) {
        return new Account(key, null);
    }
}
