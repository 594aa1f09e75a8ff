package contract;

/**
 * Result of fetchContract: contract details or a failure message.
 */
public abstract interface ContractCallback {
	public abstract void onSuccess( ContractInfo paramContractInfo );

	public abstract void onFailure( String paramString );
}
