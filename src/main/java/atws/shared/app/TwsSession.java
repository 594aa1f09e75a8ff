package atws.shared.app;

import java.security.cert.X509Certificate;

/**
 * The session with the trading server (its connection's receiver), as the settings screen asks it for the
 * server's certificate.
 */
public interface TwsSession {

    /**
     * The server's certificate that the secure channel verified; null without one.
     */
    X509Certificate getCertificate();
}
