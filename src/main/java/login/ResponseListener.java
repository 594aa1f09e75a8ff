package login;

import account2.ErrorReason;
import account2.LoginFailure;

/**
 * Hears what a login reply said.
 */
public interface ResponseListener {
    void onResponse();
    void onLogin(LoginController controller);
    void onReason(String reason);
    void onResponseText(String text);
    void onFailure(LoginFailure failure);
    void onError(ErrorReason reason);
}
