package com.raltara.service;

/**
 * The exception is not caught here, so it reaches whichever thread runs this.
 */
class CrashRunnable implements Runnable {
    @Override
    public void run() {
        // Deliberately throws a NullPointerException.
        ((Object) null).toString();
    }
}
