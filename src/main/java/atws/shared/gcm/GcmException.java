/*
 * Unchecked exception for registration failures that the service reports as INTERNAL_ISSUE.
 */
package atws.shared.gcm;

public class GcmException extends RuntimeException {

    public GcmException(String message) {
        super(message);
    }
}
