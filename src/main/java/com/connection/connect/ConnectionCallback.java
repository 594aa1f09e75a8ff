package com.connection.connect;

import account.AccountMessage;

import com.connection.auth2.AuthEncoding;
import com.connection.util.ConnectionFailure;

import java.util.Map;

/**
 * What the dispatcher hands to the login: the server's login replies and challenges.
 */
public interface ConnectionCallback {

    /**
     * A login reply came.
     */
    void onLoginReply();

    void onLoggedIn(String loginToken);

    /**
     * The server starts an authentication: the start text and the login parameters.
     */
    void onChallenge(String challenge, Map<String, String> params, String keyRing, Integer challengeNumber);

    void onKeyChallenge(String keyRing, byte[] key, Integer challengeNumber, String message);

    /**
     * An authentication packet of the server.
     */
    void onAuthKey(byte[] key, AuthEncoding.Mode mode);

    void onFlaggedLogin();

    void onAccountMessage(AccountMessage message);

    void setServerKey(String serverKey);

    void setRegionHint(String regionHint);

    void onFailure(ConnectionFailure failure);
}
