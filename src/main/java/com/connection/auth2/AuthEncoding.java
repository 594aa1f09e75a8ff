package com.connection.auth2;

/**
 * How the bytes of an authentication key arrive.
 */
public class AuthEncoding {

    public enum Mode {
        /** the packet as it is */
        PLAIN_BYTES,
        /** hex text inside the login reply */
        KSMAG_ENCODED
    }
}
