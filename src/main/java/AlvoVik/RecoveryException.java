package AlvoVik;

/**
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
public class RecoveryException extends Exception {

  public RecoveryException(String message) {
    super(message);
  }
}
