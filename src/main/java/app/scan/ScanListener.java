package app.scan;

import utils.ObjectList;

/**
 * Receives the scan results and errors that ScanHandler delivers.
 */
public interface ScanListener
{
	/**
	 * Callback when scan results are received.
	 * @param rows entries created from exchange codes
	 * @param friends entries created from conids
	 */
	void onResults(ObjectList rows, ObjectList friends);

	/**
	 * Callback when error occurs.
	 * @param message error message text
	 */
	void onError(String message);
}
