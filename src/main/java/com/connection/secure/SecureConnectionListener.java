/*
 * Callbacks through which SecureConnectionHandler reports handshake completion, failure, redirects
 * and cipher-initialisation status.
 */
package com.connection.secure;

import com.connection.cert.CertificateStatus;

public interface SecureConnectionListener {

	void onHandshakeComplete();

	void onCipherReady(CertificateStatus certificateStatus);

	void onRedirect(String redirect);

	void onHandshakeFailed();
}
