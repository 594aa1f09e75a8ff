/*
 * Fixed ConnectionMessage that wraps one text string, with signed and persistent flags chosen at
 * construction. Everything else is constant: it is never compressed or encrypted, its expiry is
 * Long.MAX_VALUE, it has no redirect target, and valueOr hands back its argument unchanged.
 */
package com.raltara.service;

import com.connection.connect.ConnectionMessage;

public class OutgoingMessage implements ConnectionMessage {
    private final String text;
    private final boolean signed;
    private final boolean persistent;

    @Override
    public String encode() {
        // Concatenating with an empty string gives the text "null" when text is null, whereas
        // toString returns null itself.
        return "" + text;
    }

    @Override
    public boolean isSigned() {
        return signed;
    }

    @Override
    public boolean isPersistent() {
        return persistent;
    }

    @Override
    public boolean isCompressed() {
        return false;
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public void markSent(boolean z) {
    }

    @Override
    public long getExpiry() {
        return Long.MAX_VALUE;
    }

    @Override
    public String getRedirectTarget() {
        return null;
    }

    @Override
    public String valueOr(String s) {
        return s;
    }

    public OutgoingMessage(String text, boolean signed, boolean persistent) {
        this.text = text;
        this.signed = signed;
        this.persistent = persistent;
    }

    @Override
    public String toString() {
        return text;
    }
}
