/*
 * Default callbacks: the offset is -1, and errors or unknown messages are only logged. Subclasses
 * must still implement reset.
 */
package login;

import utils.Logger;

public abstract class ReadOnlyAccessBase implements AsyncAccessCallbacks {
    @Override
    public long getOffset() {
        return -1L;
    }

    @Override
    public void onUnknownMessage(String message) {
        Logger.error("Async RO Access error: message not recoginzed");
    }

    @Override
    public void onError(String error) {
        Logger.error("Async RO Access error:" + error);
    }
}
