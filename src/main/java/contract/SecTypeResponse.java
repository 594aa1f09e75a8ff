/*
 * Builds a contract response from raw fields. The security types field is parsed into a list of
 * SecType, and every other field is parsed by its tag and kept in the buffer. items stays null
 * when no security types field is present.
 */
package contract;

import utils.ObjectList;

import java.util.List;

import messages.MessageField;
import messages.fix.FixTag;
import messages.fix.FixTags;
import messages.fix.TextTag;

public class SecTypeResponse extends ContractBase {

    private List<SecType> items;

    public List<SecType> getItems() {
        return items;
    }

    public String getSummary() {
        return FixTags.GROUP_TYPE.read(this);
    }

    public static SecTypeResponse fromMessages(ObjectList list) {
        SecTypeResponse container = new SecTypeResponse();
        for (int i = 0, limit = list.size(); i < limit; i++) {
        	MessageField field = (MessageField) list.get(i);
        	FixTags.TagType tag = FixTags.byId(field.getId());
            FixTag atom = tag.parse(field.getValue());
            if (tag == FixTags.SEC_TYPES) {
            	TextTag secTypes = (TextTag) atom;
				container.items = SecType.parseList(secTypes.getValue());
            } else {
            	container.add(atom);
            }
        }
        return container;
    }
}
