package atws.shared.app;

import java.security.cert.X509Certificate;

/**
 * Hands a problem with a server's certificate to the listener the app set (its login controller).
 */
public class CertificateProblemHandler {

    /**
     * Told of a certificate problem of a host.
     */
    public interface CertificateProblemListener {
        void onCertificateProblem(String hostName, X509Certificate certificate, String errorMessage);
    }

    private static volatile CertificateProblemListener s_listener;

    public static void setListener(CertificateProblemListener listener) {
        s_listener = listener;
    }

    public static void report(String hostName, X509Certificate certificate, String errorMessage) {
        CertificateProblemListener listener = s_listener;
        if (listener != null) {
            listener.onCertificateProblem(hostName, certificate, errorMessage);
        }
    }
}
