package com.connection.thread;

/**
 * A named thread that runs its loop until interrupted.
 */
public abstract class ThreadBase extends Thread {

    protected ThreadBase(String name) {
        super(name);
    }

    public abstract void runLoop();

    public boolean isRunning() {
        return !isInterrupted();
    }

    @Override
    public void run() {
        runLoop();
    }
}
