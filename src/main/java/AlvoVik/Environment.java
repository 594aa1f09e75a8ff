package AlvoVik;

/**
 * The IB Key server an IbKeyClient talks to. IbKeyHttpClient maps each to its address; LOCAL_DEV
 * is a server on this machine.
 */
public enum Environment {
    PROD,
    QA,
    HK,
    INTERNAL,
    HANDYKEY,
    HANDYKEY_HK,
    LOCAL_DEV
}
