package account;

/**
 * Events about an account's data.
 */
public class AccountEvents {

    private AccountEvents() {
    }

    /**
     * Told that the data of an account changed (a pushed message of the given type and id); a null
     * account stands for any.
     */
    public interface Listener {
        void onDataChanged(String fcmId, String messageType, String messageId, String selectedAccount);
    }
}
