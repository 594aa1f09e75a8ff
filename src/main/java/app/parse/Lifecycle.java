/*
 * Callback pair that signals when something starts and when it stops.
 */
package app.parse;

public interface Lifecycle
{
	void onStart();
	void onStop();
}
