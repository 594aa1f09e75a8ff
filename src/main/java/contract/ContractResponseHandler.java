/*
 * Routes a contract search reply to the callback as a parsed ContractList, or as a failure
 * carrying the reply's error message.
 */
package contract;

import handler.MessageHandler;
import utils.Logger;
import messages.FeaturesMessage;
import messages.fix.FixTags;

public class ContractResponseHandler extends MessageHandler {
    private final CommandCallback m_callback;

    public ContractResponseHandler(CommandCallback callback) {
        m_callback = callback;
    }

    /**
     * Any of the four tags means a contract list. Otherwise, unlike ContractDetailsHandler, a true
     * ignored flag only logs, and every other reply is a failure.
     */
    @Override
    public void onMessage(FeaturesMessage msg) {
        //checkup for message type
        if (FixTags.SYMBOL.find(msg.getFields()) != null ||
            FixTags.COMPANY_NAME.find(msg.getFields()) != null ||
            FixTags.DESCRIPTION2.find(msg.getFields()) != null ||
            FixTags.CONTRACT_LIST.find(msg.getFields()) != null) {

            ContractList response = ContractList.fromMessage(msg);
            m_callback.onSuccess(response);
        } else if (!Boolean.TRUE.equals(FixTags.IGNORED_FLAG.find(msg.getFields()))) {
            m_callback.onFailure(FixTags.ERROR_MESSAGE.find(msg.getFields()));
        } else {
            Logger.error("Can't recognize response [" + msg + "]");
        }
    }

}
