package com.connection.cipher;

import java.math.BigInteger;

/**
 * The entry for the cipher, CipherContext and MessageCipher uses in pair.
 * Key Exchange structures generation to start the secure communication is performed here.
 * The context should be initialized and used in decryptor and encryptor initialization.
 */
public interface CipherContext {
	/**
	 * Initializes the context from the Key Exchange message received from server
	 *
	 * @param msg
	 *            the Key Exchange message received from server
	 * @return the result of the initialization
	 */
	CipherResult initialize(String msg);

	/**
	 * selects whether the server certificates must be test or production ones.
	 *
	 * @param testMode
	 *            true for test certificates, false for production certificates
	 */
	void setTestMode(boolean testMode);

	/**
	 * get client random value as parameter for key exchange messages
	 *
	 * @return client random value
	 */
	BigInteger getClientRandom();

	/**
	 * get client public key value as parameter for key exchange messages
	 *
	 * @return client public key value
	 */
	BigInteger getPublicKey2();

	/**
	 * The server's certificate that the key exchange verified; null before.
	 */
	java.security.cert.X509Certificate getServerCertificate();
}
