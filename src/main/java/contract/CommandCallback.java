/*
 * Reports a contract search outcome: a ContractList, or a failure message.
 */
package contract;

public abstract interface CommandCallback {
	public abstract void onSuccess( ContractList paramContractList );

	public abstract void onFailure( String paramString );
}
