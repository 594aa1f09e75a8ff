/*
 * Handles message 774, for security codes that may be delivered by SMS. requestSms starts the
 * flow: it returns a subtype 4 request when SMS is chosen and the server is new enough, and
 * otherwise prompts at once. The code the user types goes back as subtype 1. The server then
 * answers with subtype 2 carrying the result, or subtype 5 to ask for the code that was sent by
 * SMS. smsRef is written and read only under protocol version 16.
 */
package com.connection.auth2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import com.connection.util.ByteBuffer;
import utils.Logger;

public class SwtkAuthMessage extends AuthMessage {

	private int type = 0;
	/**
	 * A non-null smsRef alone raises the written version to 16.
	 */
	private String smsRef; 
	private String token;
	private String result;

	public SwtkAuthMessage() {
	}

	public SwtkAuthMessage(int type, String smsRef) {
		this.type = type;
		this.smsRef = smsRef;
	}

	@Override
	public int getMessageType() {
		return 774;
	}

	public String getToken() {
		return token;
	}

	public String getResult() {
		return result;
	}

	public int getType() {
		return type;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Reset is needed because the receiver reuses one instance for all 774 messages.
	 */
	@Override
	public void onAccepted() {
		type = 0;
		checkUserName((String)null);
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

			int version = readInt(mis);			
			readInt(mis); // discarding message type from the stream
			readInt(mis); // skipping the third header field

			this.type = readInt(mis);
			checkUserName(readString(mis));
			this.token = readString(mis);
			
			// From version 16, smsRef sits between token and result; this matches computeVersion
			// on the writing side.
			if(version >= 16) {
				this.smsRef = readString(mis);
			}
			this.result = readString(mis);

		} catch (Exception x) {
			Logger.logException(x);
		}
		
	}

	@Override
	public byte[] toByteArray() {

		ByteArrayOutputStream mos = new ByteArrayOutputStream(2000);

		try {
			int version = computeVersion();
			writeInt(mos, version);
			writeInt(mos, 774); 
			writeInt(mos, 1); 
			writeInt(mos, this.type);
			writeString(mos, (String) null);
			writeString(mos, this.token);
			
			// Version 16 is written exactly when smsRef is non-null, so the parser's version check
			// finds this field.
			if(smsRef != null) {
				writeString(mos, this.smsRef);
			}
			
			writeString(mos, this.result);

		} catch (Throwable x) {
			Logger.error("AuthenticationMessageSWCR.AuthenticationMessageSWTK: "
					+ Logger.stackTrace(x));
		}
		
		return mos.toByteArray();
	}

	private int computeVersion() {
		// Math.max(1, 16) is 16.
		return this.smsRef != null ? 
			Math.max(1, 16) : 1;
	}


	@Override
	public void process(AuthSession session,
			AuthSession.AuthCallback callback) {
		int type = getType();
		// In this message subtype 2 carries the result, where the other messages use 4.
		if (type == 2) {
			if (Logger.isDebugEnabled())
				Logger
						.debug("Received Result");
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
		} else if (type == 5) {
			if (Logger.isDebugEnabled())
				Logger.debug("Received Result_Sms");
			// Subtype 5 prompts with the SMS flag set to true.
			promptSecurityCode(callback, session, true);
		} else {
			Logger.error("Received unknown msg id " + type);
		}

		callback.sendMessage(null);
	}

	
	static AuthMessage requestSms(AuthSession.AuthCallback callback, AuthSession session) {
		SwtkAuthMessage r = null;
		int smsType = session.getSmsType();

		// Only SMS type 2 on server version 36 or later sends a request. Example: type 2 on server
		// 36 returns a subtype 4 message with smsRef "2", while on server 35 it prompts and
		// returns null, leaving nothing to send.
		boolean sms = smsType == 2;
		if (sms && session.getServerVersion() >= 36) { 
			String json = String.valueOf(smsType);
			if (Logger.isDebugEnabled()) {
				Logger.debug("Requesting Sms");
			}
			r = new SwtkAuthMessage(4, json);
		}
		else {
			promptSecurityCode(callback, session, sms); 
		}
		return r;
	}

	private static void promptSecurityCode(final AuthSession.AuthCallback callback,
			final AuthSession session, boolean sms) {
		callback.showChallenge(new StringChallengeRequest(session.getContext()) {

			@Override
			public void onResponse(String data) {
				
				if(Logger.isDebugEnabled())
					Logger.debug("securityCode:<hidden>");

				if (data == null) {
					data = "";
				}
			
				int smsType = session.getSmsType();
				// Example: on server 36, SMS type 0 gives "" and type 1 gives "1", and both are
				// written as version 16; servers below 36 give null, so there is no smsRef and the
				// version is 1.
				String r = session.getServerVersion() >= 36 ? 
					smsType == 0 ? "" : String.valueOf(smsType) : 
					null; 
				SwtkAuthMessage response = new SwtkAuthMessage(1, r); 
				response.setToken(data);

				callback.sendMessage(response);

			}

			@Override
			public ByteBuffer getResponseBuffer() {
				return computeResponseBuffer(session, callback);
			}

		}, sms);
	}
}
