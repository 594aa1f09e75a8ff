/*
 * Turns a contract details reply into a ContractDetails for the sink, or passes the reply's error
 * message to the sink as a failure.
 */
package contract;

import handler.MessageHandler;
import utils.Logger;
import messages.FeaturesMessage;
import messages.fix.FixTags;

public class ContractDetailsHandler extends MessageHandler  {
    private final ResponseSink m_sink;

    public ContractDetailsHandler(ResponseSink sink) {
        m_sink = sink;
    }

    @Override
    public void onMessage(FeaturesMessage msg) {
		//checkup for message type
        String companyName = FixTags.COMPANY_NAME.find(msg.getFields());
        String symbol = FixTags.SYMBOL.find(msg.getFields());

        // Accepted when the ignored flag is true or a symbol is present; an accepted reply without
        // a company name is only logged, and the sink is not called.
        if (Boolean.TRUE.equals(FixTags.IGNORED_FLAG.find(msg.getFields())) ||
            !Logger.isEmpty(symbol)) {
            if (companyName != null) {
                ContractDetails result = ContractDetails.fromMessage(msg);
                m_sink.onSuccess(result);
            } else {
                Logger.error("can't recognize response [" + msg + "]");
            }
        } else {
            m_sink.onFailure(FixTags.ERROR_MESSAGE.find(msg.getFields()));
        }
    }
}
