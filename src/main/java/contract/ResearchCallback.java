/*
 * Receives a parsed ResearchResponse on success, or a failure message.
 */
package contract;

public abstract interface ResearchCallback {
	public abstract void onSuccess( ResearchResponse paramResearchResponse );

	public abstract void onFailure( String paramString );
}
