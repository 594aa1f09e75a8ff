package diagnostics.log;

/**
 * The app's diagnostic log that the user can send.
 */
public interface DiagnosticsLog {
}
