/*
 * Creates a status message of type "gR" carrying a contract's full id, a status type and a status
 * code.
 */
package contract;

import messages.FixMessageBuffer;
import messages.fix.FixTags;

public class StatusMessage extends FixMessageBuffer {
	public StatusMessage() {
		super( "gR" );
	}

	public static FixMessageBuffer create( final ContractId id, final int type, final int code ) {
		StatusMessage msg = new StatusMessage() {
			@Override
			public void writeBody( StringBuffer out ) {
				// The three fields are written in this order each time the body is written.
				FixTags.CONTRACT_KEY.append( out, id.getFullId() );
				FixTags.STATUS_TYPE.append( out, type );
				FixTags.STATUS_CODE.append( out, code );
			}
		};
		msg.prepare();
		return msg;
	}
}
