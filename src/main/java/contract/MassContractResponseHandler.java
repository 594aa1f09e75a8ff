/*
 * Turns a raw reply to a mass contract request into a MassContractCallback call: a mass or group
 * result is wrapped in a TypeGroupSection for onSuccess, and a reply carrying only a text field
 * becomes onFailure.
 */
package contract;

import command.SettingsChangeListener;
import messages.FeaturesMessage;
import messages.fix.FixTags;
import utils.Logger;
import utils.MessageBuilder;

public class MassContractResponseHandler implements SettingsChangeListener {
	private final MassContractCallback callback;

	public MassContractResponseHandler( MassContractCallback callback ) {
		this.callback = callback;
	}

	@Override
	public void onMessage( FeaturesMessage message ) {
        if ( Logger.isDebug() ) Logger.debug( MessageBuilder.concat( "MassContractCommand: ", message ));
		// A reply with neither result field nor text is only logged as an error, and the callback
		// gets no call at all.
		if ( !FixTags.MASS_RESULT.isPresent( message.getFields() ) && !FixTags.GROUP_RESULT.isPresent( message.getFields() )) {
			if ( FixTags.TEXT.isPresent( message.getFields() )) {
				this.callback.onFailure( FixTags.TEXT.getString( message.getFields() ));
			}
			else {
                Logger.error( "can't recognize response [" + message + "]" );
			}
		}
		else {
			TypeGroupSection msg = new TypeGroupSection( message );
			this.callback.onSuccess( msg );
		}
	}
}
