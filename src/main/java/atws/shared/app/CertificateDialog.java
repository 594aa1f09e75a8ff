package atws.shared.app;

import android.app.Activity;
import android.app.AlertDialog;

import java.security.cert.X509Certificate;

/**
 * Shows a server's certificate: the host it was given for (when one is), whom it names, who issued it and while it is
 * valid.
 */
public class CertificateDialog extends AlertDialog {

    public CertificateDialog(Activity activity, String hostName, X509Certificate certificate) {
        super(activity);
        StringBuilder text = new StringBuilder();
        if (hostName != null) {
            text.append(hostName).append("\n\n");
        }
        text.append(certificate.getSubjectX500Principal().getName()).append("\n\n")
            .append(certificate.getIssuerX500Principal().getName()).append("\n\n")
            .append(certificate.getNotBefore()).append(" - ").append(certificate.getNotAfter());
        setMessage(text);
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (OnClickListener) null);
    }
}
