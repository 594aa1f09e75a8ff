package contract;

import messages.FixMessageBuffer;
import messages.fix.FixTags;

public class ContractDetailsRequest extends FixMessageBuffer {

    public ContractDetailsRequest() {
        super("g");
    }

    /**
     * Both tags are always added, even for a null or empty chartPeriod, and init must come
     * before the first add.
     */
    public static ContractDetailsRequest create(String conidEx, String chartPeriod) {
        ContractDetailsRequest request = new ContractDetailsRequest();
        request.init();
        request.add(FixTags.CONIDEX.create(conidEx));
        request.add(FixTags.EXTRA_FILTER.create(chartPeriod));
        return request;
    }
}
