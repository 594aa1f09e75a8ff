/*
 * Message buffer that can only be obtained through create, which runs init before returning it.
 */
package app.scan;

import messages.FixMessageBuffer;

public class ScanSession extends FixMessageBuffer
{
	private ScanSession()
	{
		super("W");
	}

	public static ScanSession create()
	{
		ScanSession session = new ScanSession();
		session.init();
		return session;
	}
}
