/*
 * Receives authentication results and holds the uid they belong to.
 */
package atws.shared.auth.token;

public interface AuthCallback {
    long getUid();

    void onSuccess(long uid);

    void showError(String errorMessage, long uid, boolean withRetry);

    void setUid(long uid);
}
