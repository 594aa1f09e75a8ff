package AlvoVik;

/**
 * A merchant that debit card payments can be preauthorized for. A standard merchant's name is
 * translated for display; timeout is how long a preauthorization holds, in seconds.
 */
public class DebitCardMerchant {
    public final String name;
    public final int timeout;
    public final boolean standard;

    public DebitCardMerchant(String name, int timeout, boolean standard) {
        this.name = name;
        this.timeout = timeout;
        this.standard = standard;
    }
}
