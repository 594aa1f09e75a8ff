/*
 * Builds a FIX-style authentication proof request. The body carries a per-process request id, the
 * session id and the proof string. buildMessage from the FixUtils base gets message type "?", and
 * appendBody supplies the four body fields. Every instance reports itself as signed, and the other
 * ConnectionMessage methods return fixed defaults.
 */
package com.connection.secure;

import com.connection.connect.ConnectionMessage;
import com.connection.fix.FixUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class AuthProofRequest extends FixUtils implements ConnectionMessage {

	/**
	 * Shared by all instances; incrementAndGet makes the first id 1 and raises each later one by
	 * one, wrapping to negative after Integer.MAX_VALUE.
	 */
	private static final AtomicInteger requestCounter = new AtomicInteger();

	private final int requestId;
	private final String sessionId;
	private final String proof;

	public AuthProofRequest(final String sessionId, final String proof) {
		// The id is taken at construction, so ids follow creation order, not send order.
		this.requestId = requestCounter.incrementAndGet();
		this.sessionId = sessionId;
		this.proof = proof;
	}

	@Override
	protected void onInvalidField() {
	}

	@Override
	public String valueOr(final String defaultValue) {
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
	public void setVerbose(final boolean verbose) {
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
	protected void appendBody(final StringBuffer buff) {
		appendField(buff, 6040, Integer.toString(144));
		appendField(buff, 6556, Integer.toString(requestId));
		appendField(buff, 8039, this.sessionId);
		appendField(buff, 8040, this.proof);
	}

	@Override
	public String encodeValue() {
		return buildMessage("?");
	}

	@Override
	public boolean isSigned() {
		return true;
	}

	@Override
	public String toString() {
		// The proof string appears in full in this text.
		return "FixServiceAuthProofRequest reqID=" + this.requestId + " sessionID=" + this.sessionId + " ["
		        + this.proof + "]";
	}
}
