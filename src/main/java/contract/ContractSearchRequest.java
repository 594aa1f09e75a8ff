/*
 * Builds a symbol search request message of type "bo".
 */
package contract;

import utils.Logger;
import messages.FixMessageBuffer;
import messages.fix.FixTags;

public class ContractSearchRequest extends FixMessageBuffer {

    public ContractSearchRequest() {
        super("bo");
    }

    /**
     * init runs before any tag is added; a null or empty symbol gives a request with no search
     * tag.
     */
    public static ContractSearchRequest forSymbol(String symbol) {
        ContractSearchRequest request = new ContractSearchRequest();
        request.init();

        if (Logger.isNotEmpty(symbol)) {
            request.add(FixTags.SEARCH_SYMBOL.create(symbol));
        }

        return request;
    }
}
