/*
 * Extracts leg contract descriptions from a reply by finding repeating groups keyed on the strike
 * tag. When there are none and the message's security type is stock, it tries groups keyed on leg
 * conidex. If those are missing too, it wraps the message's own fields as a single entry. For any
 * other type the list stays empty.
 */
package options;

import util.Log2;
import utils.ObjectList;

import contract.SecType;

import messages.FeaturesMessage;
import messages.FixFields;
import messages.MessageGroups;
import messages.fix.FixTags;

public class LegContractsReply {

	/**
	 * Single-tag key arrays passed to MessageGroups.find to locate the groups.
	 */
	private static final int[] strikeTagIds = new int[] { FixTags.STRIKE.id() };  // strike
	private static final int[] legConidexTagIds = new int[] { FixTags.LEG_CONIDEX.id() };  // legConidex
	
	private final ObjectList contracts;
	
	public ObjectList getContracts() { return contracts; }
	public boolean isEmpty() { return contracts.isEmpty(); }
	
	public LegContractsReply(FeaturesMessage msg) {
		contracts = new ObjectList();
		
		ObjectList bodies = MessageGroups.find(strikeTagIds, msg.getBody() );
		if( bodies.size() == 0) {
			FixFields flds = msg.getFields();
			String secType = FixTags.SEC_TYPE.get(flds );
			if( Log2.isNotEmpty( secType ) && SecType.STOCK.matchesCode( secType ) ) {
				// no strike groups: fall back to legConidex groups, or to the message itself
				bodies = MessageGroups.find( legConidexTagIds, msg.getBody() );
				if ( bodies.size() > 0) {
					addContracts( bodies );
				}  else {
					LegContractDescription brief = new LegContractDescription( flds );
					contracts.add( brief );
				}
			} 
		} else {
			addContracts( bodies );
		} 
	}
	
	private void addContracts(ObjectList bodies) {
		// Each group is cast to FixFields, and any other element type would throw
		// ClassCastException.
		for (int ii = 0, n = bodies.size(); ii < n; ii++) {
			FixFields fields = (FixFields) bodies.get(ii);
			contracts.add( new LegContractDescription( fields ));
		}
	}

	@Override
	public String toString() {
  		return "LegContractsReply[contracts=" + contracts + "]";
	}
	
}
