/*
 * Builds a signed FIX-style test request whose message type comes from the constructor's first
 * argument and whose body is a single tag 112 carrying the request id.
 */
package com.connection.secure;

import com.connection.connect.ConnectionMessage;
import com.connection.fix.FixUtils;

public class TestRequest extends FixUtils implements ConnectionMessage {

	private final String reqId;
	private final String type;

	@Override
	public boolean isSigned() {
		return true;
	}

	/**
	 * Argument order is data then id: the first string becomes the message type passed to
	 * buildMessage, the second the tag 112 value.
	 */
	public TestRequest(final String sbkData, final String reqId) {
		this.reqId = reqId;
		this.type = sbkData;
	}

	@Override
	protected void onInvalidField() {
	}

	@Override
	public void appendBody(final StringBuffer strBuff) {
		appendField(strBuff, 112, this.reqId);
	}

	@Override
	public String encodeValue() {
		return this.buildMessage(type);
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
		return false;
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

	@Override
	public String toString() {
		return String.format("TestRequest [type=%s, req ID=%s]", type, reqId);
	}
}
