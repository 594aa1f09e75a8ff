/*
 * Sends each contract reply message to one ContractListener callback. A status that is present and
 * false goes to onPosition as an error. Otherwise every field is read up front, and the first
 * matching case wins: leg contract groups, then a conid, then a leg conidex, else plain contract
 * details.
 */
package options;

import util.Log2;

import handler.MessageHandler;
import handler.ReplyHandler;

import messages.FeaturesMessage;
import messages.FixFields;
import messages.fix.FixTags;

public class ContractReplyHandler extends MessageHandler implements ReplyHandler {
	private final ContractListener m_listener;
     
	public ContractReplyHandler(ContractListener _listener) {
		m_listener = _listener;
	}
		
	@Override
	public void onMessage(FeaturesMessage msg) {
		FixFields flds = msg.getFields();
		 
		// An absent status counts as success, so messages without that field take the data branch.
		if( FixTags.STATUS.isPresent( flds ) && ! FixTags.STATUS.value( flds ) ) {
			String text = FixTags.ERROR_TEXT.value( flds );
			int errorCode = FixTags.ERROR_CODE.get( flds);
			m_listener.onPosition( text, errorCode);
			
		} else {
			String symbol = FixTags.SYMBOL.value( flds );
			String tradingClass = FixTags.TRADING_CLASS.value( flds );
			String primaryExchange = FixTags.PRIMARY_EXCHANGE.value( flds );
			String currency = FixTags.CURRENCY.value( flds );
			String conid = FixTags.CONID.value( flds );
			String right = FixTags.RIGHT.value( flds );
			String multiplier = FixTags.MULTIPLIER.value( flds );
			String expiry = FixTags.CONTRACT_EXPIRY.value( flds );
			String legConidex= FixTags.LEG_ID.value( flds );
			String legStrike = FixTags.LEG_STRIKE.value( flds );
			String legExpiry = FixTags.LEG_EXPIRY.value( flds );
			String legRight = FixTags.LEG_RIGHT.value( flds );
			String strike = FixTags.STRIKE_PRICE.value( flds );
			String description1 = FixTags.DESCRIPTION1.value( flds );
			String description2 = FixTags.DESCRIPTION2.value( flds );
			String listingExchange = FixTags.LISTING_EXCHANGE.value( flds );
			// Built before the branch is chosen, because a non-empty contract list selects the
			// first case.
			LegContractsReply legContracts = new LegContractsReply(msg);
			String leg2Symbol = FixTags.LEG2_SYMBOL.value(flds);
			String leg2PrimaryExchange = FixTags.LEG2_PRIMARY_EXCHANGE.value(flds);
			
			// Order matters: a reply that has leg groups and also a conid still goes to
			// onContractsLoaded.
			if ( !legContracts.getContracts().isEmpty() ) {
				m_listener.onContractsLoaded( symbol, tradingClass, 
						conid, right, legContracts );
			} else if( Log2.isNotEmpty( conid) ) {
				m_listener.onLegDetails( symbol, tradingClass, 
						right, conid, multiplier, 
						expiry, leg2Symbol, leg2PrimaryExchange );
			} else if( Log2.isNotEmpty( legConidex ) ) {
				// The leg2 primary exchange, not the plain primary exchange, is passed as the
				// snapshot's exchange.
				m_listener.onLegSnapshot( symbol, leg2PrimaryExchange, 
						legConidex, legStrike, 
						legExpiry, legRight );
			} else {
				m_listener.onContractDetails( symbol, tradingClass, 
						primaryExchange, description1, 
						currency, strike, description2, listingExchange  );
			}
		}
	}

}
