/*
 * Delivers contract details or a failure message; also a ResponseSink.
 */
package contract;

public abstract interface ContractCallback extends ResponseSink {
	public abstract void onSuccess( ContractDetails paramContractDetails );

	public abstract void onFailure( String paramString );
}
