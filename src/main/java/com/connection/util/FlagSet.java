/*
 * Keeps a 64-bit mask of flags whose reads and updates all synchronize on one lock, which getLock
 * exposes to subclasses.
 */
package com.connection.util;

public class FlagSet {

    private long flags;
    private final Object lock = new Object();

    protected Object getLock() {
        return lock;
    }

    public void addFlags(long flags) {
        synchronized (lock) {
            this.flags = this.flags | flags;
        }
    }

    /**
     * True only when every bit of the argument is set, so a zero mask always gives true.
     */
    public boolean hasFlags(long flags) {
        synchronized (lock) {
            return (this.flags & flags) == flags;
        }
    }

    public boolean isEmpty() {
        synchronized (lock) {
            return flags == 0L;
        }
    }

    public boolean addFlagsIfMissing(long flags) {
        synchronized (lock) {
            boolean needAdd = !hasFlags(flags);
            if (needAdd) {
                addFlags(flags);
            }
            return needAdd;
        }
    }

    /**
     * Clears the bits only when all requested bits are set; a partly present mask leaves the flags
     * unchanged and returns false.
     */
    public boolean removeFlags(long flags) {
        synchronized (lock) {
            boolean toRet = hasFlags(flags);
            if (toRet) {
                this.flags = this.flags & (~flags); // remove mask
            }
            return toRet;
        }
    }
}
