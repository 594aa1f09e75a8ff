/*
 * Wraps a data string as a FIX-style length/data pair under tags 90 and 91, built with a null
 * message type. An optional default value decides both signing and what valueOr returns.
 */
package com.connection.secure;

import com.connection.connect.ConnectionMessage;
import com.connection.fix.FixUtils;
import com.connection.util.StringUtils;

public class SecurityDataMessage extends FixUtils implements ConnectionMessage {

	private final String data;
	private final String defaultValue;

	public SecurityDataMessage(final String data, final String defaultValue) {
		this.data = data;
		this.defaultValue = defaultValue;
	}

	@Override
	protected void onInvalidField() {
	}

	@Override
	protected void appendBody(final StringBuffer strBuff) {
		// The length tag counts UTF-16 chars of data; a null data throws NullPointerException
		// here.
		appendField(strBuff, 90, String.valueOf(this.data.length()));
		appendField(strBuff, 91, this.data);
	}

	@Override
	public String encodeValue() {
		return this.buildMessage(null);
	}

	@Override
	public boolean isSigned() {
		// Signed only when defaultValue has text per StringUtils.hasText. valueOr uses the same
		// test, so a message is signed exactly when it overrides the caller's default.
		return StringUtils.hasText(this.defaultValue);
	}

	@Override
	public String valueOr(final String defaultStr) {
		return StringUtils.hasText(this.defaultValue) ? this.defaultValue : defaultStr;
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
	public void setVerbose(final boolean isVerbose) {
	}

	@Override
	public long getMaxLength() {
		return Long.MAX_VALUE;
	}

	@Override
	public String getAlias() {
		return null;
	}

}
