/*
 * Callback that receives either a contract buffer or an array of symbol strings.
 */
package app.parse;

public interface ContractListener
{
	void onContract(VersionRecord buffer);

	void onSymbols(String[] symbols);
}
