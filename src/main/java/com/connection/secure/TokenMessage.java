/*
 * Encodes a token as a SecureMessage of type 534, version 8: the standard header followed by the
 * token and SEPARATOR. An optional extra string decides signing and what valueOr returns.
 */
package com.connection.secure;

import com.connection.connect.ConnectionMessage;
import com.connection.util.StringUtils;

public class TokenMessage extends SecureMessage implements ConnectionMessage {

	private final String token;
	private final String extra;

	@Override
	public boolean isSigned() {
		return StringUtils.hasText(extra);
	}

	@Override
	public String valueOr(String defaultValue) {
		return StringUtils.hasText(extra) ? extra : defaultValue;
	}

	@Override
	public boolean isRawValue() {
		return true;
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
	
	public TokenMessage(final String token) {
		// Delegates with a null extra, so signing and valueOr follow StringUtils.hasText(null).
		this(token, null);
	}

	public TokenMessage(final String token, final String extra) {
		super(534, 8);
		this.token = token;
		this.extra = extra;
	}

	@Override
	public String encode() {
		// For token "abc" the result is "#%#%0000", "8", SEPARATOR, "534", SEPARATOR, "abc",
		// SEPARATOR.
		return new StringBuilder(super.encode())
		.append(token).append(SEPARATOR).toString();
	}

	@Override
	public String encodeValue() {
		return encode();
	}

	@Override
	public String toString() {
		return encode();
	}
}
