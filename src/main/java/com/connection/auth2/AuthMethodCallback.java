package com.connection.auth2;

import com.connection.connect.ConnectUser;

/**
 * Receives the methods the user chose to log in with.
 */
public interface AuthMethodCallback {

    void onMethods(AuthMethodMap methods);

    ConnectUser getConnectUser();
}
