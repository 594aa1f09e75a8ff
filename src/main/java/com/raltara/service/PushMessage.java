/*
 * Serializable record of one push event: a type, a target and extra text, stamped with its
 * creation time and an active flag that can only be switched off. toString formats it as time,
 * type and escaped fields. Equality and hashing use the timestamp, target and extra, but not the
 * type or the active flag.
 */
package com.raltara.service;

import android.text.TextUtils;

import com.connection.util.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PushMessage implements Serializable {
    /**
     * Shows only the time of day in 24-hour form, so events on different days at the same second
     * print the same time.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

    public enum MessageType {MESSAGE_FROM_SERVER {}, PING, PING_INTERVAL, REDIRECT, KILL, CRASHIT}

    private static final String DELIMITER = new String(new char[]{0x1});
    private final MessageType type;
    private final String target;
    private final String extra;
    private final Date timestamp;
    /**
     * Starts true; deactivate sets it to false and nothing sets it back.
     */
    private boolean active = true;

    PushMessage(MessageType type, String target, String extra) {
        this.type = type;
        this.target = target;
        this.extra = extra;
        timestamp = new Date();
    }

    public String getTarget() {
        return target;
    }

    public String getExtra() {
        return extra;
    }

    public String getFormattedTime() {
        return TIME_FORMAT.format(timestamp);
    }

    public Date getTimestamp(){
        return timestamp;
    }

    public boolean isActive() {
        return active;
    }

    public void deactivate() {
        this.active = false;
    }

    @Override
    public String toString() {
        // Produces the time, the type and the escaped target, followed by the escaped extra only
        // when it is non-empty.
        return TIME_FORMAT.format(timestamp)
                + " " + type
                + " " + StringUtils.escape(target)
                + (!TextUtils.isEmpty(extra) ? (" " + StringUtils.escape(extra)) : "");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PushMessage other = (PushMessage) o;
        // Two messages with the same texts but created at different moments are unequal, because
        // their creation Dates are compared.
        return StringUtils.equals(other.timestamp, timestamp)
                && StringUtils.equals(other.target, target)
                && StringUtils.equals(other.extra, extra);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals using the multiply-by-31 scheme, counting a
        // null field as 0.
        int result = timestamp != null ? timestamp.hashCode() : 0;
        result = 31 * result + (target != null ? target.hashCode() : 0);
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        return result;
    }

    /**
     * The first argument is stored as the target and the second as the extra; PushDispatcher
     * passes tag 6206 first and tag 58 second.
     */
    public static PushMessage create(String message, String target) {
        return new PushMessage(MessageType.MESSAGE_FROM_SERVER, message, target);
    }
}
