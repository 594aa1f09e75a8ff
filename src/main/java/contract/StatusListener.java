/*
 * Exposes a readiness check and receives failure messages.
 */
package contract;

public abstract interface StatusListener {
	public abstract boolean isReady();

	public abstract void onFailure( String paramString );
}
