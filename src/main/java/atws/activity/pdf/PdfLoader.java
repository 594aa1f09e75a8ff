package atws.activity.pdf;

/**
 * The load of the Probability Lab page that runs for the screen. The login screen cancels a load
 * that is still running when it shows; null when none runs.
 */
public class PdfLoader {

    private static PdfLoader s_instance;

    public static PdfLoader instance() {
        return s_instance;
    }

    static PdfLoader start() {
        s_instance = new PdfLoader();
        return s_instance;
    }

    public void cancel(boolean mayInterrupt) {
        if (s_instance == this) {
            s_instance = null;
        }
    }
}
