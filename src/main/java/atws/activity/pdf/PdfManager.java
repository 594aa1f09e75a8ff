package atws.activity.pdf;

/**
 * Keeps what the Probability Lab screen holds (the contract it was opened for) until the login
 * releases it; null when the screen was not opened.
 */
public class PdfManager {

    private static PdfManager s_instance;

    private String m_conidEx;

    public static PdfManager getInstance() {
        return s_instance;
    }

    static PdfManager open(String conidEx) {
        if (s_instance == null) {
            s_instance = new PdfManager();
        }
        s_instance.m_conidEx = conidEx;
        return s_instance;
    }

    String getConidEx() {
        return m_conidEx;
    }

    public void release() {
        m_conidEx = null;
        s_instance = null;
    }
}
