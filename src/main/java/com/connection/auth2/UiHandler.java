package com.connection.auth2;

import com.connection.util.ConnectionFailure;

/**
 * What the user is shown of the authentication.
 */
public interface UiHandler {

    void setProgress(int percent);

    void onMessageProcessed();

    void onAuthFailed();

    void onLoginStarted();

    void onLoginDone();

    void showInfo(String message);

    void showAuthError(AuthSession.AuthError error);

    void showFailure(ConnectionFailure failure);
}
