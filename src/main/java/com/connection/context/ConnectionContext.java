package com.connection.context;

import utils.Logger;

import com.connection.auth2.AuthenticationHandler;

/**
 * What the calls made for the current connection go by.
 */
public class ConnectionContext {

    /**
     * @return true when the calls log their steps (debug or verbose authentication logging)
     */
    public static boolean current() {
        return Logger.isDebugEnabled() || AuthenticationHandler.getVerbose();
    }
}
