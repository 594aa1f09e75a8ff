/*
 * Handles message 775, a challenge and response exchange whose wire layout depends on the protocol
 * version in the header. On reading, subtype 2 gains a verifier from version 5 and an SMS flag
 * from version 6. On writing, the version is 8 only for a subtype 1 message with extra text, and 1
 * otherwise. process prompts for subtype 2 through an ExtendedChallengeRequest, which also
 * supplies the verifier, SMS type and token names. The answer goes back as subtype 3, and subtype
 * 4 results are reported.
 */
package com.connection.auth2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.connection.util.ByteBuffer;
import utils.Logger;

public class SwcrAuthMessage extends AuthMessage {

	private int type = 0;
	private String challenge;
	private String token;
	private String result;
	private String verifier;
	private boolean dsaViaSms;
	private String extra = null; // written for type 1 when protocol >= 8
	
	public SwcrAuthMessage() {
	}

	public SwcrAuthMessage(int type, String extra) {
		this.type = type;
		this.extra = extra;
	}

	public int getType() {
		return type;
	}

	@Override
	public int getMessageType() {
		return 775;
	}

	public String getChallenge() {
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

			// The version is kept here because the optional fields after result depend on it.
			int version = readInt(mis);
			readInt(mis); // discarding message type from the stream
			readInt(mis); // skipping the third header field

			this.type = readInt(mis);
			checkUserName(readString(mis));
			this.challenge = readString(mis);
			this.token = readString(mis);
			this.result = readString(mis);
			
			// Example: version 6 with subtype 2 reads the verifier and then a 4-byte int, where
			// any nonzero value means true; version 4 stops after the result.
			if (version >= 5 && this.type == 2) {
				this.verifier = readString(mis);
				Logger.debug("verifier=" + verifier);
				
				if (version >= 6) {
					this.dsaViaSms = readInt(mis) != 0;
					Logger.debug("dsaViaSms=" + dsaViaSms);
				}
			}

		} catch (Exception x) {
			Logger.logException(x);
		}
		
	}

	@Override
	public byte[] toByteArray() {

		ByteArrayOutputStream mos = new ByteArrayOutputStream(2000);

		try {
			int version = computeProtocolVersion();
			writeInt(mos, version);
			writeInt(mos, 775); 
			writeInt(mos, 1); 
			writeInt(mos, this.type);
			writeString(mos, (String) null);
			writeString(mos, this.challenge);
			writeString(mos, this.token);
			writeString(mos, this.result);
			
			// The verifier and the flag are appended under the same version limits that
			// parseFromBytes checks.
			if (this.type == 2) {
				if(version >= 5) {
					writeString(mos, verifier);
					if(version >= 6) {
						writeInt(mos, dsaViaSms ? 1 : 0);
					}
				}
			} else if (this.type == 1) {
				// Example: subtype 1 with extra "x" is written as version 8 and ends with "x";
				// with a null extra the version is 1 and nothing is appended.
				if (extra != null && version >= 8) {
					writeString(mos, extra);
				}
			}
		} catch (Throwable x) {
			Logger.error("AuthenticationMessageSWCR.toByteArray: "
					+ Logger.stackTrace(x));
		}
		
		return mos.toByteArray();
	}

	/**
	 * @return 1 by default;
	 */	
	private int computeProtocolVersion() {
		// Math.max(1, 8) is 8, so only a subtype 1 message with extra text raises the version.
		return this.type == 1 && extra != null ? 
			Math.max(1, 8) : 1;
	}

	@Override
	public void process(AuthSession session,
			AuthSession.AuthCallback callback) {
		int type = getType();
		if (type == 2) {
			if (Logger.isDebugEnabled())
				Logger
						.debug("Received CHALLENGE: "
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
			}
		} else {
			// An unknown subtype shows an internal error to the user as well as being logged.
			callback.showError(AuthSession.AuthError.INTERNAL_ERROR);
			Logger.error("Received unknown msg id " + type);
		}

		// Null is sent for every subtype; for subtype 2 the answer follows later from onResponse.
		callback.sendMessage(null);

	}

	private void handleChallenge(final AuthSession session,
			final AuthSession.AuthCallback callback) {
		callback.showChallenge(new ExtendedChallengeRequest(session.getContext()) {

			@Override
			public String getChallenge() {
				return SwcrAuthMessage.this.getChallenge(); 
			}

			
			@Override
			public String getVerifier() {
				return SwcrAuthMessage.this.verifier;
			}

			
			@Override
			public int getSmsType() {
				return session.getSmsType();
			}

			@Override
			public List<String> getTokens() {
				List<String> names = new ArrayList<String>();
				// Names follow the order of the session's available tokens.
				for (AuthToken token : session.getAvailableTokens()) {
					names.add(token.getName());
				}
				return names;
			}

			@Override
			public void onResponse(String responseText) {

				if (Logger.isDebugEnabled())
					Logger.debug("Response:<hidden>");

				if (responseText == null) {
					responseText = "";
				}

				// The reply is subtype 3 with an empty extra, so computeProtocolVersion gives
				// version 1 and extra is not written.
				SwcrAuthMessage response = new SwcrAuthMessage(3, "");
				response.setToken(responseText);

				callback.sendMessage(response);
			}

			
			@Override
			public ByteBuffer getResponseBuffer() {
				return computeResponseBuffer(session, callback);
			}

		});
	}
}
