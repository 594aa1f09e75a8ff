package feed.events.cloud;

/**
 * A progress descriptor on file upload/download operations execution.
 *
 * @see CloudStorage
 */
public abstract class TransferProgress {
    /**
     * volatile so cancel from another thread is seen by the task thread.
     */
    private volatile boolean cancelled;
    private volatile Runnable cancelAction;
    private volatile int progress;

    public int getProgress() {
        return progress;
    }

    protected void setCancelAction(Runnable cancelAction) {
        this.cancelAction = cancelAction;
    }

    /*
     * Sets the task as cancelled
     */
    public void cancel() {
        // The flag is set before cancelAction runs, so the action already sees isCancelled true.
        cancelled = true;
        synchronized (this) {
            progress = 0;
        }
        if (cancelAction != null) {
            cancelAction.run();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /*
     * Adds to the progress and reports the new total
     */
    void addProgress(int increment) {
        int current;
        synchronized (this) {
            current = progress += increment;
        }
        onProgress(current);
    }

    /*
     * Reports the progress plus a slice scaled by the larger of range and limit
     */
    public void updateProgress(int range, int limit, int index) {
        // A limit of zero or below falls back to 512.
        if (limit <= 0)
            limit = 512;
        int globalLimit = (range > limit ? range : limit);
        // Stored progress is not changed. Example: progress 100, range 1000, limit 512, index 256
        // gives 100 + 256*1000/1000 = 356. index * range is computed in long before dividing.
        onProgress(progress + (int) ((long) index * range / globalLimit));
    }

    public void reset() {
        // cancelAction is kept across reset.
        progress = 0;
        cancelled = false;
    }

    public final void fail(String errorMessage) {
        // Errors after cancel are not reported.
        if (!isCancelled()) {
            onError(errorMessage);
        }
    }

    /**
     * Called with the current progress value
     */
    protected abstract void onProgress(int progress);

    protected abstract void onError(String errorMessage);
}
