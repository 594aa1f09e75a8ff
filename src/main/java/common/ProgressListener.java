package common;

/**
 * Told how many bytes a transfer has moved so far.
 */
public interface ProgressListener {
    void onProgress(long bytes);
}
