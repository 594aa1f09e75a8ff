/*
 * Builds a contract request message of type "h" whose body is written by the given
 * ContractRequestBuilder.
 */
package contract;

import messages.FixMessageBuffer;

public class ContractMessage extends FixMessageBuffer {
	public ContractMessage() {
		super( "h" );
	}

	public static FixMessageBuffer build( final ContractRequestBuilder request ) {
		ContractMessage msg = new ContractMessage() {
			@Override
			public void writeBody( StringBuffer out ) {
				request.appendTo( out );
			}
		};
		// prepare is called before returning, once the overriding writeBody is in place.
		msg.prepare();
		return msg;
	}
}
