/*
 * Reacts to parsed secure-handshake messages dispatched by SecureMessageParser and reports the
 * outcome to a SecureConnectionListener. A start message initialises the CipherContext and creates
 * the decryptor and encryptor, which stay null until that succeeds. Error, redirect and
 * secure-error messages map to failure, redirect or completion callbacks. Unknown and unexpected
 * messages are only logged.
 */
package com.connection.secure;

import com.connection.cipher.CipherContext;
import com.connection.cipher.CipherFactory;
import com.connection.cipher.CipherResult;
import com.connection.cipher.MessageCipher;
import com.connection.secure.SecureMessageParser.ParsedMessage;
import utils.Logger;

public class SecureConnectionHandler {

	private final CipherContext cipherContext;
	private final String logPrefix;
	private final SecureConnectionListener listener;
	private MessageCipher encryptor;
	private MessageCipher decryptor;

	public CipherContext getCipherContext() {
		return cipherContext;
	}

	public MessageCipher getDecryptor() {
		return decryptor;
	}

	public MessageCipher getEncryptor() {
		return encryptor;
	}

	/**
	 * Read once per handler in the constructor, so changing it affects only handlers created
	 * afterwards.
	 */
	public static boolean verbose = false;

	public SecureConnectionHandler(SecureConnectionListener listener, String logPrefix) {
		this.logPrefix = logPrefix;
		this.cipherContext = CipherFactory.newContext();
		this.cipherContext.setTestMode(verbose);
		this.listener = listener;
	}

	public void handleStart(ParsedMessage parsed) {
		// A negative position means the type delimiter was not found in the text, so there is no
		// context data to initialise from.
		if (parsed.getPosition() >= 0) {
			// Takes everything after the first occurrence of the delimiter; for text "8",
			// SEPARATOR, "533", SEPARATOR, "data" this yields "data".
			final String contextInfo =
			        parsed.getText().substring(parsed.getPosition() + parsed.getDelimiter().length());
			final CipherResult result = this.cipherContext.initialize(contextInfo);
			if (result.isSuccess()) {
				this.decryptor = CipherFactory.newCipher(this.cipherContext, false);
				this.encryptor = CipherFactory.newCipher(this.cipherContext, true);

				// Both ciphers must be valid; a single invalid one fails the handshake even though
				// the context initialised.
				if (!this.decryptor.isValid() || !this.encryptor.isValid()) {
					Logger.info(logPrefix + ": Decryptor or Encryptor is not valid");
					listener.onHandshakeFailed();
				} else {
					listener.onHandshakeComplete();
				}
			} else {
				Logger.debug(logPrefix + ": Cannot init CipherContext for:" + parsed);
				// An initialisation failure is reported with its status through onCipherReady, not
				// onHandshakeFailed.
				listener.onCipherReady(result.getStatus());
			}
		} else {
			Logger.error(logPrefix + ": Cannot parse NS_SECURE_CONNECTION_START for:" + parsed);
			listener.onHandshakeFailed();
		}
	}

	public void handleSecureError(final ParsedMessage parsed) {
		final String errorDesc = parsed.getMessage().nextToken();
		// These tokens follow the type on the parser's shared tokenizer; only the exact string "1"
		// counts as permission to proceed, and anything else fails the handshake.
		boolean okToProceed = "1".equals(parsed.getMessage().nextToken());
		Logger.debug(logPrefix + ".NS_SECURE_ERROR: " + errorDesc + "; okToProceed: " + okToProceed);
		if (okToProceed) {
			listener.onHandshakeComplete();
		} else {
			listener.onHandshakeFailed();
		}
	}

	public void handleErrorResponse(final ParsedMessage parsed) {
		// Integer.parseInt throws NumberFormatException before the listener is told if the first
		// token is not a decimal integer; every call that gets past it ends in onHandshakeFailed.
		final int type = Integer.parseInt(parsed.getMessage().nextToken());
		final String msg = parsed.getMessage().nextToken();
		Logger.debug(logPrefix + ": Received NS_ERROR_RESPONSE type=" + type + "  msg=" + msg);
		listener.onHandshakeFailed();
	}

	public void handleRedirect(final ParsedMessage parsed) {
		final String redirect = parsed.getMessage().nextToken();
		Logger.info(logPrefix + ": NS_SECURE_REDIRECT redirect " + redirect);
		listener.onRedirect(redirect);
	}

	/**
	 * No listener callback here or in handleUnexpected, so the handshake neither completes nor
	 * fails on these messages.
	 */
	public void handleUnknown(final ParsedMessage parsed) {
		Logger.debug(logPrefix + ": Unknown message in:" + parsed);
	}

	public void handleUnexpected(final ParsedMessage parsed) {
		Logger.error(logPrefix + ": Received NS_SECURE_MESSAGE in unexpected context:" + parsed);
	}
}
