package account;

import messages.FeaturesMessage;
import messages.FixFields;
import messages.FixMessageBuffer;
import messages.fix.FixTags;

/**
 * The account update a login reply asks for, sent back with the reply's known fields.
 */
public class AccountUpdate extends FixMessageBuffer {

    public AccountUpdate(FeaturesMessage message) {
        super(message.getType());
        FixFields fields = message.getFields();
        for (int i = 0; i < fields.size(); i++) {
            FixTags.Definition definition = FixTags.byId(fields.tagAt(i));
            if (definition != null) {
                add(definition.toField(fields.stringAt(i)));
            }
        }
    }
}
