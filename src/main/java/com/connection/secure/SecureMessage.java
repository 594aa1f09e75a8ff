/*
 * Base for secure messages. Its encode() produces a header of a four-char marker, a four-char
 * length placeholder, the version and the type, with each number followed by SEPARATOR.
 */
package com.connection.secure;

public class SecureMessage {

	int getMsgVersion() {
		return this.msgVersion;
	}

	SecureMessage(int type, int version) {
		this.msgType = type;
		this.msgVersion = version;
	}

	private final int msgType;
	private final int msgVersion;

	private String prefix() {
		return null;
	}

	public String encode() {
		final StringBuffer msg = new StringBuffer("#%#%");
		// The placeholder matches the four length bytes that SecureMessageParser.writeLength
		// overwrites at offsets 4 to 7 when addPrefix is true. For example, version 8 and type 534
		// give "#%#%0000" then "8", SEPARATOR, "534", SEPARATOR.
		msg.append("0000");
		if (prefix() != null) {
			msg.append(prefix());
		}
		msg.append(Integer.toString(this.msgVersion)).append(SEPARATOR).append(Integer.toString(this.msgType))
		        .append(SEPARATOR);

		return msg.toString();
	}

	@Override
	public String toString() {
		return encode();
	}

	/**
	 * Returns 0 when the two are equal, else value unchanged; zeroIfEqual(38, 8) is 38.
	 */
	int zeroIfEqual(int value, int what) {
		return value == what ? 0 : value;
	}

	public static final String SEPARATOR;

	static {
		SEPARATOR = String.valueOf((char) 59);
	}
}
