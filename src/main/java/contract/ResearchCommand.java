/*
 * Adapts a command's outcomes to a ResearchCallback: a response is wrapped in a ResearchResponse
 * for onSuccess, and both the error and the failure paths end in onFailure.
 */
package contract;

import command.BaseCommand;
import messages.FeaturesMessage;
import messages.fix.FixTags;

public class ResearchCommand extends BaseCommand {
	private final ResearchCallback processor;

	public ResearchCommand( ResearchCallback processor ) {
		this.processor = processor;
	}

	@Override
	protected void onResponse( FeaturesMessage message ) {
		this.processor.onSuccess( new ResearchResponse( message ) );
	}

	@Override
	protected void onError( String str, FeaturesMessage message ) {
		// The error text comes from the reply's research result field, not from the str argument.
		String content= FixTags.RESEARCH_RESULT.getString(message.getFields());
		this.processor.onFailure( content );
	}

	@Override
	protected void onFail( String msg ) {
		this.processor.onFailure( msg );
	}

	@Override
	public String toString() {
		return "ResearchCommand[" + hashCode() + ", m_processor=" + this.processor + "]";
	}
}
