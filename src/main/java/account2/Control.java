package account2;

/**
 * The app's session with the trading server, one for the process.
 */
public class Control {

    private static final Control s_instance = new Control();

    public static Control getInstance() {
        return s_instance;
    }

    public static Control instance() {
        return s_instance;
    }
}
