/*
 * Handles message 776, a challenge and response exchange in which the challenge is text. process
 * branches on the subtype: 2 prompts for a PIN through a StringChallengeRequest, 4 reports the
 * result and 5 reports an error. A FAILED result clears the session key, and so does every error.
 * The PIN is hashed together with the challenge, and the hex digest goes back as the token of a
 * subtype 3 message.
 */
package com.connection.auth2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import utils.Logger;

public class IbtkAuthMessage extends AuthMessage {

	private int type = 0;
	private String challenge;
	private String token;
	private String result;

	public IbtkAuthMessage() {
	}

	public IbtkAuthMessage(int type) {
		this.type = type;
	}

	@Override
	public int getMessageType() {
		return 776;
	}

	public int getType() {
		return type;
	}

	public String getChallenge() {
		return challenge;
	}

	public String getResult() {
		return result;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Reset is needed because the receiver reuses one instance for all 776 messages.
	 */
	@Override
	public void onAccepted() {
		type = 0;
		checkUserName((String)null);
		challenge = null;
		token = null;
		result = null;
	}

	@Override
	public void parseFromBytes(byte[] data) {
		
		
		ByteArrayInputStream mis = new ByteArrayInputStream(data);
		try {

			readInt(mis); // discarding the protocol version
			readInt(mis); // discarding message type from the stream
			readInt(mis); // skipping the third header field

			// After the header come the subtype, user name, challenge, token and result.
			this.type = readInt(mis);
			checkUserName(readString(mis));
			this.challenge = readString(mis);
			this.token = readString(mis);
			this.result = readString(mis);

		} catch (Exception x) {
			Logger.logException(x);
		}
		
	}

	@Override
	public byte[] toByteArray() {

		ByteArrayOutputStream mos = new ByteArrayOutputStream(2000);

		try {
			writeInt(mos, 1);
			writeInt(mos, 776); 
			writeInt(mos, 1); 
			writeInt(mos, this.type);
			writeString(mos, (String) null);
			writeString(mos, this.challenge);
			writeString(mos, this.token);
			writeString(mos, this.result);

		} catch (Throwable x) {
			Logger.error("AuthenticationMessageIBTK.toByteArray: "
					+ Logger.stackTrace(x));
		}
		
		return mos.toByteArray();
	}

	@Override
	public void process(AuthSession session,
			final AuthSession.AuthCallback callback) {
		int type = getType();
		if (type == 2) {
			if (Logger.isDebugEnabled())
				Logger.debug("Received CHALLENGE: "
						+ getChallenge());
			handleChallenge(session, callback);
		} else if (type == 4) {
			if (Logger.isDebugEnabled())
				Logger.debug("Received Result");
			String result = getResult();
			if ("PASSED".equals(result)) {
				if (Logger.isDebugEnabled())
					Logger
							.debug("Passed token authentication.");
			} else if (getToken() != null
					&& getToken().length() > 0) {
				callback.showErrorMessage(getToken());
			} else if ("FAILED".equals(result)) {
				if (Logger.isDebugEnabled())
					Logger
							.debug("Failed token authentication.");
				callback
						.showError(AuthSession.AuthError.INCORRECT_SECURITY_CODE);
				// Only the FAILED branch clears the session key; PASSED and server error text
				// leave it in place.
				session.setSessionKey((SessionKey) null);

			}
		} else if (type == 5) {
			if (Logger.isDebugEnabled())
				Logger
						.debug("Received ERROR");
			String result = getResult();
			if ("EXPIRED".equals(result)) {
				if (Logger.isDebugEnabled())
					Logger.debug("Token expired.");
			}
			// Every subtype 5 message clears the session key, whether or not the result is
			// EXPIRED.
			session.setSessionKey((SessionKey) null);
		} else {
			Logger.error("Received unknown msg id " + type);
		}

		// Null is sent for every subtype; for subtype 2 the answer follows later from onResponse.
		callback.sendMessage(null);

	}

	private void handleChallenge(final AuthSession session,
			final AuthSession.AuthCallback callback) {
		callback.showChallenge(new StringChallengeRequest(session.getContext()) {


			
			@Override
			public void onResponse(String pin) {

				try {
					if (Logger.isDebugEnabled())
						Logger.debug("Response: <hidden>");

					if (pin == null) {
						pin = "";
					}
					// Upper-casing makes the PIN case-insensitive, so "ab12" and "AB12" give the
					// same digest.
					pin = pin.toUpperCase();

					// The digest takes the encoded challenge bytes first and the encoded PIN bytes
					// second; swapping the order changes the response.
					DigestBuilder builder = DigestBuilder
							.getInstance();
					// The challenge text is turned into bytes through ByteBuffer, with 16 passed
					// as the radix argument.
					com.connection.util.ByteBuffer challengeBuffer = new com.connection.util.ByteBuffer(
							IbtkAuthMessage.this
									.getChallenge(), 16);
					com.connection.util.ByteBuffer pinBuffer = new com.connection.util.ByteBuffer(
							1, pin.getBytes("US-ASCII"));

					builder.update(ByteEncoder.encode(
							challengeBuffer.toByteArray()));
					builder.update(ByteEncoder.encode(
							pinBuffer.toByteArray()));

					com.connection.util.ByteBuffer responseBuffer = new com.connection.util.ByteBuffer(
							1, builder.digest());

					if (Logger.isDebugEnabled()) {
						Logger.debug("Response: "
								+ responseBuffer.toString(16));
					}

					IbtkAuthMessage response = new IbtkAuthMessage(
							3);
					// The token is the digest printed in base 16.
					response.setToken(responseBuffer.toString(16));

					callback.sendMessage(response);

				} catch (Exception x) {
					Logger
							.logError(
									"Processing temporary login authentication response error: "
											+ Logger.stackTrace(x), x);
				}
			}

			@Override
			public com.connection.util.ByteBuffer getResponseBuffer() {
				return computeResponseBuffer(session, callback);
			}
		});

	}

}
