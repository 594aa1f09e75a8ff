/*
 * Lets the initiator of a GCM registration supply its stored ids and receive the outcome.
 */
package atws.shared.gcm;

public interface GcmRegistrationCallback {

    String getSenderId();

    void onRegistrationError(String senderId, String message);

    void onRegistrationComplete(String senderId, String registrationId, boolean newlyRegistered);

    String getRegistrationId();
}
