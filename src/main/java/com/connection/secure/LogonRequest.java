/*
 * Builds the FIX logon message of type "A" from the sender, session qualifier, password, host name
 * and heartbeat interval given to the constructor. buildMessage in the FixUtils base receives the
 * type, and appendBody writes the standard and custom logon tags. Unlike the other messages here,
 * it reports itself as required.
 */
package com.connection.secure;

import com.connection.connect.ConnectionMessage;
import com.connection.fix.FixUtils;

public class LogonRequest extends FixUtils implements ConnectionMessage {

	private final String msgType;
	private final String senderId;
	private final String sessionQualifier;
	private final String password;
	private final String hostName;
	private final int heartbeatInterval;

	@Override
	public boolean isSigned() {
		return true;
	}

	@Override
	public String valueOr(String defaultValue) {
		return defaultValue;
	}

	@Override
	public boolean isRawValue() {
		return false;
	}

	@Override
	public boolean isRequired() {
		return true;
	}

	@Override
	public boolean isLegacy() {
		return false;
	}

	@Override
	public void setVerbose(boolean isVerbose) {
	}

	@Override
	public long getMaxLength() {
		return Long.MAX_VALUE;
	}

	@Override
	public String getAlias() {
		return null;
	}
	
	public LogonRequest(final String senderId,
	        final String sessionQualifier,
	        final String password,
	        final String hostName,
	        final int heartbeatInterval) {
		this.msgType = "A";
		this.senderId = senderId;
		this.sessionQualifier = sessionQualifier;
		this.password = password;
		this.hostName = hostName;
		this.heartbeatInterval = heartbeatInterval;
	}

	@Override
	protected void onInvalidField() {

	}

	@Override
	public String encodeValue() {
		return this.buildMessage(this.msgType);
	}

	@Override
	public void appendBody(final StringBuffer strBuff) {
		// The sub-id is the sender id plus a fixed suffix; for sender "abc" it becomes
		// "abc/17/usinternal", 17 characters, so tag 95 below carries "17".
		final String senderSubId = this.senderId + "/17/usinternal";
		appendField(strBuff, 98, Integer.toString(0)); // EncryptMethod
		// Fixed at 30 whatever the constructor received; the supplied heartbeatInterval is sent
		// under tag 6904 instead.
		appendField(strBuff, 108, Integer.toString(30)); // HeartBtInt
		// String.length() counts UTF-16 chars, which equals the byte count only for single-byte
		// characters.
		appendField(strBuff, 95, Integer.toString(senderSubId.length()));
		appendField(strBuff, 96, senderSubId); // rawData of
																	// senderSubId
		appendField(strBuff, 6034, this.sessionQualifier);
		appendField(strBuff, 6351, this.password);
		appendField(strBuff, 6266, this.hostName);
		appendField(strBuff, 6904, Integer.toString(this.heartbeatInterval));
		appendFlag(strBuff, 8042, true);
	}

	/**
	 * Writes tag=1 followed by SOH only when value is true; false adds nothing, so the tag is left
	 * out rather than sent as 0.
	 */
	public static void appendFlag(final StringBuffer strBuff, final int tag, final boolean value) {
		if (value) {
			strBuff.append(tag).append("=1").append(FixUtils.SOH);
		}
	}
}
