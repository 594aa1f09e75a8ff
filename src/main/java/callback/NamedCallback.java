package callback;

/**
 * A callback named by the capability it requests.
 */
public interface NamedCallback {

    String getCapabilityName();
}
