package AlvoVik;

/**
 * Listener for the recovery eligibility check.
 */
public interface RecoveryInfo extends ResultListener {

    void onSuccess(boolean hasDynamicAuthenticator, boolean fromStandalone);
}
