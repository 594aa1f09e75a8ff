/*
 * Frames and decodes secure-handshake messages. readLength and writeLength handle a four-byte
 * length stored after the four-char marker. parse turns a frame into a ParsedMessage and routes it
 * to the matching SecureConnectionHandler method by numeric type.
 */
package com.connection.secure;

import com.connection.auth2.AuthMessage;
import com.connection.auth2.ByteUtils;
import com.connection.util.DelimitedTokenizer;

public class SecureMessageParser {

	/**
	 * header must hold at least 8 bytes; the stored length excludes the 8-byte header, so adding 8
	 * gives the whole frame size.
	 */
	public int readLength(final byte[] header) {

		final byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			b[i] = header["#%#%".length() + i];
		}
		return AuthMessage.bytesToInt(b) + 8;
	}

	public static void writeLength(final byte[] msg, final boolean addPrefix) {
		// With the prefix, the length goes at offsets 4 to 7 and excludes 8 header bytes; without
		// it, at offsets 0 to 3 and excludes 4. A 30-byte prefixed frame stores 22, which
		// readLength turns back into 30.
		final byte[] b = ByteUtils.toBytes(msg.length - (addPrefix ? 8 : 4));
		for (int i = 0; i < 4; i++) {
			msg[(addPrefix ? "#%#%".length() : 0) + i] = b[i];
		}
	}

	private static String extractBody(final byte[] msg, final int messageLength) {
		// Uses the platform default charset; a messageLength below 8 throws.
		return new String(msg, 8, messageLength - 8);
	}

	public void parse(final byte[] array, final int messageSize, boolean stripMsgLength,
	        SecureConnectionHandler handler) {

		String contents = null;

		if (stripMsgLength) {
			contents = extractBody(array, messageSize);
		} else {
			contents = new String(array, 0, messageSize);
		}
		final DelimitedTokenizer fix = new DelimitedTokenizer(contents, SecureMessage.SEPARATOR);
		// The first two tokens are version and type; the tokenizer is handed on past them, so a
		// handler's nextToken calls start at the first field after the type. A non-numeric type
		// throws NumberFormatException.
		String versionStr = fix.nextToken();
		final int msgType = Integer.parseInt(fix.nextToken());

		final String delimiter = SecureMessage.SEPARATOR + msgType + SecureMessage.SEPARATOR;
		// indexOf returns -1 when the delimiter is absent, which handleStart treats as unparsable.
		final int position = contents.indexOf(delimiter);
		ParsedMessage parsed = new ParsedMessage(contents, delimiter, position, fix, msgType, versionStr);

		switch (msgType) {
			case 533:
				handler.handleStart(parsed);
				break;
			case 534:
				// 534 is also the type TokenMessage sends, so receiving it here is logged as out
				// of context.
				handler.handleUnexpected(parsed);
				break;
			case 535:
				handler.handleSecureError(parsed);
				break;
			case 519:
				handler.handleErrorResponse(parsed);
				break;
			case 524:
				handler.handleRedirect(parsed);
				break;
			default:
				handler.handleUnknown(parsed);
		}
	}

	/**
	 * Shares a stateful tokenizer, so each nextToken by any handler consumes it for all later
	 * readers; msgType and versionStr are used only by toString.
	 */
	public static class ParsedMessage {

		private final String text;
		private final String delimiter;
		private final int position;
		private final DelimitedTokenizer fix;
		private final int msgType;
		private final String versionStr;

		public String getText() {
			return text;
		}

		public String getDelimiter() {
			return delimiter;
		}

		public int getPosition() {
			return position;
		}

		public DelimitedTokenizer getMessage() {
			return fix;
		}

		private ParsedMessage(String text, String delimiter, int position, DelimitedTokenizer fix, int msgType,
		        String versionStr) {
			this.text = text;
			this.delimiter = delimiter;
			this.position = position;
			this.fix = fix;
			this.msgType = msgType;
			this.versionStr = versionStr;
		}

		@Override
		public String toString() {
			return String.format("str=%s delim=%s pos=%s msgType=%s versionStr=%s", text, delimiter, position, msgType,
			        versionStr);
		}

	}
}
