/*
 * Receives a mass contract result as a TypeGroupSection, or a failure message.
 */
package contract;

public abstract interface MassContractCallback {
	public abstract void onSuccess( TypeGroupSection paramTypeGroupSection );

	public abstract void onFailure( String paramString );
}
