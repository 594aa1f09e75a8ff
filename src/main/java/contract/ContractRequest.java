/*
 * Builds the "f" message that asks for one contract, identified by its conid, security type code
 * and exchange.
 */
package contract;

import messages.FixMessageBuffer;
import messages.fix.FixTags;

public class ContractRequest extends FixMessageBuffer {

	public ContractRequest() {
		super("f");
	}

	public static ContractRequest create(String conid, SecType secType, String exchange) {
		ContractRequest request = new ContractRequest();
		request.init();
		request.add(FixTags.CONID.create(conid));
		request.add(FixTags.EXCHANGES.create(exchange));
		// SecType.toString gives the code, for example "STK".
		request.add(FixTags.SEC_TYPE.create(secType.toString()));
		return request;
	}
}
