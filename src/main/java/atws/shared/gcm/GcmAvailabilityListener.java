/*
 * Receives the GCM availability state after a pending registration request finishes.
 */
package atws.shared.gcm;

public interface GcmAvailabilityListener {
    void onAvailabilityChanged(GcmAvailability availability);
}
