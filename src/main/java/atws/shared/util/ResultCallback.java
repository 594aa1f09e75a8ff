package atws.shared.util;

/**
 * Takes the result of a request: its value, or the error that ended it.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onError(String error);
}
