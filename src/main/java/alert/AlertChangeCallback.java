package alert;

/**
 * Told when an alert was loaded or saved, or when that failed.
 */
public interface AlertChangeCallback extends AlertCallback {
}
