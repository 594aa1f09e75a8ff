package app.parse;

/**
 * AbstractGrid.load uses this; onLoaded receives columns and optional key lists.
 */
public interface ResultListener
{
	void onError(String message);

	void onLoaded(RecordParser recordMap);
}
