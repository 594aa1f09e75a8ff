/*
 * A fixed set of three data modes that are compared by identity, since the private constructor
 * allows no other instances.
 */
package app.parse;

import utils.Logger;

public class DataMode
{
	public static final DataMode REALTIME = new DataMode("realtime");
	public static final DataMode DELAYED = new DataMode("delayed");
	public static final DataMode MIXED = new DataMode("mixed");
	private final String label;

	private DataMode(String label)
	{
		this.label = label;
	}

	/**
	 * Only the exact labels "realtime" and "delayed" select their modes, and any other text yields
	 * MIXED.
	 */
	public static DataMode fromString(String text)
	{
		return Logger.equals(text, "realtime") ? REALTIME : (Logger.equals(text, "delayed") ? DELAYED : MIXED);
	}
}
