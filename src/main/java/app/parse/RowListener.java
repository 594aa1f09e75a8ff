package app.parse;

/**
 * Called with one ProfileRecord at a time.
 */
public interface RowListener
{
	void onRow(ProfileRecord rec);
}
