package atws.shared.app;

import atws.shared.persistent.AppPersistentSettings;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;

/**
 * Server certificates by host: the one the user accepted although it failed the checks, and when the host last showed a
 * valid one. Kept in the app settings.
 */
public class CertificateStore {

    /**
     * The user accepts this certificate for the host; later connections to the host take it.
     */
    public static void accept(String hostName, X509Certificate cert) {
        AppPersistentSettings.instance.put("ACCEPTED_CERT." + hostName, fingerprint(cert));
    }

    public static boolean isAccepted(String hostName, X509Certificate cert) {
        String accepted = AppPersistentSettings.instance.getString("ACCEPTED_CERT." + hostName);
        return accepted != null && accepted.equals(fingerprint(cert));
    }

    public static void recordValid(String hostName) {
        AppPersistentSettings.instance.put("VALID_CERT_TIME." + hostName, System.currentTimeMillis());
    }

    private static String fingerprint(X509Certificate cert) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(cert.getEncoded());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
