package app.parse;

import messages.FixMessageBuffer;

/**
 * Message buffer whose type is always "v".
 */
public class VersionRecord extends FixMessageBuffer{
	public VersionRecord() {
		super("v");
	}
}
