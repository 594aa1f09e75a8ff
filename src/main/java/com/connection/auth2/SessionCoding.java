package com.connection.auth2;

/**
 * Failures while coding the values of an authentication session.
 */
public class SessionCoding {

    public static class CodingException extends RuntimeException {
        public CodingException(String message) {
            super(message);
        }
    }
}
