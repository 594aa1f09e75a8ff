package account;

/**
 * How an account is looked up from the text that names it.
 */
public class AccountModel {

    public enum LookupType {
        NAME
    }
}
