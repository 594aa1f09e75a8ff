package atws.shared.app;

/**
 * A page that shows its own help (the IB Key help of a login without a message to send).
 */
public interface HelpActivity {

    void showHelp();
}
