package alert;

/**
 * Told when an alert request has succeeded or failed (the request then holds its result or its error).
 */
public interface AlertCallback {
    void onSuccess();

    void onFailure();
}
