/*
 * Carries session settings from the server as message 770. parseFromBytes fills the subtype, user
 * name, three int settings and a long timestamp. For subtype 2, process copies the session
 * timeout, retry count and maximum attempts into the session. It then either resumes the session's
 * chosen auth method or answers with a subtype 1 ResponseMessage holding the client value.
 */
package com.connection.auth2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import utils.Logger;

public class ConfigAuthMessage extends AuthMessage {

	private int type = 0;

	public int getType() {
		return type;
	}

	@Override
	public int getMessageType() {
		return 770;
	}


	private int sessionTimeout;
	private int retryCount;
	private int maxAttempts;	
	private long timestamp;

	public int getSessionTimeout() {
		return sessionTimeout; 
	}

	public int getRetryCount() {
		return retryCount;
	}

	public int getMaxAttempts() {
		return maxAttempts;
	}


	/**
	 * All fields are reset because the receiver reuses this instance for every config message.
	 */
	@Override
	public void onAccepted() {
		type = 0;
		checkUserName((String)null);
		sessionTimeout = 0;
		retryCount = 0;
		maxAttempts = 0;
		timestamp = 0;
	}

	@Override
	public String toString() {
		return toDisplayString();
	}

	@Override
	public void parseFromBytes(byte[] data) {
		ByteArrayInputStream mis = new ByteArrayInputStream(data);
		try {

			readInt(mis);//discarding the protocol version
			readInt(mis);//discarding message type from the stream		
			readInt(mis);//skipping the third header field

			this.type = readInt(mis);			
			checkUserName(readString(mis));

			this.sessionTimeout = readInt(mis);
			this.retryCount = readInt(mis);
			this.maxAttempts = readInt(mis);

			// The timestamp is the only 8-byte field and comes last in the layout.
			this.timestamp = readLong(mis);

		} catch (Exception x) {
			Logger.logException(x);
		}
	}

	@Override
	public byte[] toByteArray() {
		ByteArrayOutputStream mos = new ByteArrayOutputStream(2000);

		try {
			writeInt(mos, 1);
			writeInt(mos, 770);
			writeInt(mos, 1); 
			writeInt(mos, this.type);
			writeString(mos, (String)null);
			writeInt(mos, this.sessionTimeout);
			writeInt(mos, this.retryCount);
			writeInt(mos, this.maxAttempts);
			writeLong(mos, this.timestamp);

		} catch (Throwable x) {
			Logger.error("AuthenticationMessageConfig.toByteArray: "
					+ Logger.stackTrace(x));
		}
		return mos.toByteArray();
	}

	@Override
	public void process(AuthSession session,
			AuthSession.AuthCallback callback) {
		ResponseMessage response = null;
		int type = getType();
		if (type == 2) {
			if (Logger.isDebugEnabled()) {
				Logger.debug("Received Config");
			}
			// The settings must be stored before continueAuthentication, so the method that
			// resumes sees the values from this message.
			session.setSessionTimeout(getSessionTimeout());
			session.setRetryCount(getRetryCount());
			session.setMaxAttempts(getMaxAttempts());			

			// When an auth method is already set, the session carries on by itself; the return
			// skips the sendMessage below.
			if (session.getAuthMethod() != null) {
				session.continueAuthentication(callback);
				return;
			}
			response = new ResponseMessage(1);
			// The client value is sent as base-16 text.
			response.setValue(session.getClientValue().toString(16));
		} else {
			Logger.error("Received unknown msg id " + type);
		}
		// For any subtype other than 2, response stays null and null is passed to the callback.
		callback.sendMessage(response);
	}

}
