package com.connection.cert;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

/**
 * The time validity of a server certificate.
 */
public enum CertificateStatus {
    OK, NOT_YET_VALID, EXPIRED;

    public static CertificateStatus checkValidity(X509Certificate cert) {
        try {
            cert.checkValidity();
            return OK;
        } catch (CertificateNotYetValidException e) {
            return NOT_YET_VALID;
        } catch (CertificateExpiredException e) {
            return EXPIRED;
        }
    }
}
