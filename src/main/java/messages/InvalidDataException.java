package messages;

/**
 * Data that cannot go into a message, with the text that says why.
 */
public class InvalidDataException extends Exception {
    public InvalidDataException(String message) {
        super(message);
    }
}
