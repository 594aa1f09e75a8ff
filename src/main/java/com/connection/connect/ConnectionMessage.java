package com.connection.connect;

/**
 * A message the connection sends. Secure handshake messages are framed with their length
 * (isSecure); other text goes out as it is, encrypted once the secure channel stands when the
 * connection asks for it. Each kind of message overrides what applies to it.
 */
public interface ConnectionMessage {

    /**
     * The message text; a message defines this or encodeValue.
     */
    default String encode() {
        return encodeValue();
    }

    default String encodeValue() {
        return encode();
    }

    default String getText() {
        return encode();
    }

    default String serialize() {
        return encode();
    }

    default boolean isRawValue() {
        return false;
    }

    /**
     * A secure channel message, sent with its length written into the frame header.
     */
    default boolean isSecure() {
        return isPersistent();
    }

    default boolean isPersistent() {
        return isRawValue();
    }

    default boolean isSigned() {
        return false;
    }

    default boolean isRequired() {
        return false;
    }

    default boolean isLegacy() {
        return false;
    }

    default boolean isCompressed() {
        return false;
    }

    default boolean isEncrypted() {
        return false;
    }

    default void setVerbose(boolean verbose) {
    }

    default long getMaxLength() {
        return Long.MAX_VALUE;
    }

    default String getAlias() {
        return null;
    }

    default String valueOr(String defaultValue) {
        return defaultValue;
    }

    default void markSent(boolean sent) {
    }

    default long getExpiry() {
        return Long.MAX_VALUE;
    }

    default String getRedirectTarget() {
        return null;
    }

    default long getRouteId() {
        return -1L;
    }

    default String getBtag() {
        return null;
    }

    /**
     * A message that goes out as its own bytes, never as text and never encrypted.
     */
    interface BinaryMessage extends ConnectionMessage {
        byte[] getBytes();
    }
}
