/*
 * Callback contract that supplies an offset and receives error, reset and unrecognized-message
 * events.
 */
package login;

public interface AsyncAccessCallbacks {
    long getOffset();

    void onError(String error);

    void reset();

    void onUnknownMessage(String message);
}
