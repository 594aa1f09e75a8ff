package links;

/**
 * The links the app asks the server for by kind: the Investors' Marketplace and the account partitions pages.
 */
public final class LinkType {

    public static final String[] LINK_KEYS = {"INVESTORS_MARKETPLACE", "ACCOUNT_PARTITIONS"};

    private LinkType() {
    }
}
