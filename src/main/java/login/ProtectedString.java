/*
 * Keeps a string only in the form that ResponseSink.protect returns and reveals it on each public
 * read. The raw accessors let subclasses store or read that protected form unchanged.
 */
package login;

public class ProtectedString {

    private String protectedValue;

    public String getProtectedValue() {
        return ResponseSink.reveal(protectedValue);
    }

    protected String getRawProtectedValue() {
        return protectedValue;
    }

    public boolean isEmpty() {
        return protectedValue == null;
    }

    public void setProtectedValue(String value) {
        protectedValue = ResponseSink.protect(value);
    }

    protected void setRawProtectedValue(String rawProtectedValue) {
        protectedValue = rawProtectedValue;
    }

    public ProtectedString(String value) {
        setProtectedValue(value);
    }

    /**
     * Leaves the stored value null, so isEmpty reports true.
     */
    public ProtectedString() {
    }
}
