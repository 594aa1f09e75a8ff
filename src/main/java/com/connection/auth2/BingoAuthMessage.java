/*
 * Handles message 773, a token challenge exchange in which the challenge is raw bytes. After the
 * receiver resets and fills it, process reads the subtype: 2 asks the user through a
 * ByteChallengeRequest, 4 reports the outcome and 5 reports an error. The user's answer goes back
 * as a subtype 3 message. toByteArray writes the same field order that parseFromBytes reads.
 */
package com.connection.auth2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import com.connection.util.ByteBuffer;
import utils.Logger;

public class BingoAuthMessage extends AuthMessage {

	/**
	 * Subtype within message 773: process handles 2, 4 and 5, and the reply to a challenge uses 3.
	 */
	private int type = 0;
	private byte[] challenge;
	private String token;
	private String result;

	public BingoAuthMessage() {
	}

	public BingoAuthMessage(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	@Override
	public int getMessageType() {
		return 773;
	}

	public byte[] getChallenge() {
		return challenge;
	}

	public String getToken() {
		return token;
	}

	public String getResult() {
		return result;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Every field is cleared because the receiver reuses a single instance for all 773 messages.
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
	public String toString() {
		return toDisplayString();
	}

	@Override
	public void parseFromBytes(byte[] data) {
		
		
		ByteArrayInputStream mis = new ByteArrayInputStream(data);
		try {

			readInt(mis); // discarding the protocol version
			readInt(mis); // discarding message type from the stream
			readInt(mis); // skipping the third header field

			// After the header come the subtype, user name, challenge bytes, token and result, in
			// this order.
			this.type = readInt(mis);
			checkUserName(readString(mis));
			this.challenge = readBytes(mis);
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
			writeInt(mos, 773); 
			writeInt(mos, 1); 
			writeInt(mos, this.type);
			// The user name slot is always written as null.
			writeString(mos, (String) null);
			writeBytes(mos, this.challenge);
			writeString(mos, this.token);
			writeString(mos, this.result);

		} catch (Throwable x) {
			Logger.error("AuthenticationMessageBingo.toByteArray: "
					+ Logger.stackTrace(x));
		}
		
		return mos.toByteArray();
	}

	private void handleChallenge(final AuthSession session,
			final AuthSession.AuthCallback callback) {
		callback.showChallenge(new ByteChallengeRequest(session.getContext()) {
			@Override
			public byte[] getChallenge() {
				return BingoAuthMessage.this.getChallenge();
			} 

			@Override
			public void onResponse(String responseText) {

				if (Logger.isDebugEnabled())
					Logger.debug("Response: <hidden>");

				// A null answer is still sent, as an empty token.
				if (responseText == null) {
					responseText = "";
				}

				BingoAuthMessage response = new BingoAuthMessage(3);
				response.setToken(responseText);

				callback.sendMessage(response);
			}

			
			@Override
			public ByteBuffer getResponseBuffer() {
				return computeResponseBuffer(session, callback);
			}

		});


	}
	
	
	
	@Override
	public void process(final AuthSession session,
			AuthSession.AuthCallback callback) {
		int type = getType();
		if (type == 2) {
			Logger.log("Bingo: Received CHALLENGE: "
					+ getChallenge().length, true);
			handleChallenge(session, callback);
		} else if (type == 4) {
			String result = getResult();
			Logger.log("Bingo: Received Result: " + result, true);
			// PASSED takes priority; otherwise a non-empty token is shown as the server's own
			// error text, and only a FAILED result with no token shows the generic incorrect-code
			// error.
			if ("PASSED".equals(result)) {
				if (Logger.isDebugEnabled())
					Logger
							.debug("Passed token authentication.");
			} else if (getToken() != null
					&& getToken().length() > 0) {
				callback.showErrorMessage(getToken());
			} else if ("FAILED".equals(result)) {
				Logger.warn("Bingo: Failed token authentication.");
				callback
						.showError(AuthSession.AuthError.INCORRECT_SECURITY_CODE);
			}
		} else if (type == 5) {
			String resp = this.getResult();
			
			if(Logger.isDebugEnabled()) {
				Logger.debug("Bingo: Received ERROR: " + resp);
			}

			// Only EXPIRED gets a user-visible error; other error texts are only logged.
			if ("EXPIRED".equals(resp)) {
				Logger.warn("Bingo: Your secure code card has expired.");
				callback.showError(AuthSession.AuthError.SECURE_CODE_CARD_HAS_EXPIRED);
			}
		} else {
			Logger.error("Received unknown msg id " + type);
		}

		// This runs for every subtype, including 2, where the real answer is sent later from
		// onResponse.
		callback.sendMessage(null);

	}

}
