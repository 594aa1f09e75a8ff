/*
 * Base message buffer for contract data; it reads typed fields by tag and can take on another
 * contract's fields. A contract counts as grouped when it has a group type field but no security
 * type field. hasGroupType checks a raw field list for the same group type id.
 */
package contract;

import utils.ObjectList;

import messages.FixMessageBuffer;
import messages.MessageField;
import messages.fix.FixTags;

public class ContractBase extends FixMessageBuffer {

    @Deprecated
    public String getLegacyText() {
        return FixTags.LEGACY_TEXT.read(this);
    }

    public String getExchange() {
        return FixTags.EXCHANGE.read(this);
    }

    public String getTitle() {
        return FixTags.TITLE.read(this);
    }

    public int getQuantity() {
        return FixTags.QUANTITY.read(this);
    }

    public boolean isGrouped() {
        boolean hasGroupField = FixTags.GROUP_TYPE.read(this) != null;
        boolean hasSecurityTypeRequest = FixTags.SEC_TYPE.read(this) != null;
        return hasGroupField && !hasSecurityTypeRequest;
    }

    public ContractBase() {
        super("");
    }

    public void copyFrom(ContractBase src) {
        getFields().addAll(src.getFields());
    }

    public static boolean hasGroupType(ObjectList list) {
    	boolean hasGroupField = false;
    	for (int i = 0, limit = list.size(); i < limit; i++) {
    		// Stops at the first field whose id matches; every list entry must be a MessageField,
    		// or the cast fails.
    		if (((MessageField) list.get(i)).getId() == FixTags.GROUP_TYPE.id()) {
    			hasGroupField = true;
    			break;
    		}
		}
        return hasGroupField;
    }
}
