package com.connection.connect;

/**
 * An outgoing login message as the login flow sees it: what may be logged of it, and whether it
 * starts an active session.
 */
public interface OutboundMessage {

    String maskSensitive(String text);

    boolean isActive();

    boolean isPlaceholder();

    default String asText() {
        return toString();
    }

    default boolean isEncrypted() {
        return false;
    }

    default void setSent(boolean sent) {
    }

    default boolean isHeartbeat() {
        return false;
    }

    default long getTimeout() {
        return Long.MAX_VALUE;
    }

    default String getRequestId() {
        return null;
    }
}
