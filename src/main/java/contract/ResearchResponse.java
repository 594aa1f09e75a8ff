/*
 * Wraps a reply and keeps only its research result field as a string, read once in the
 * constructor.
 */
package contract;

import messages.FeaturesMessage;
import messages.fix.FixTags;

public class ResearchResponse {
	private String result;

	public String getResult() {
		return this.result;
	}

	public ResearchResponse( FeaturesMessage message ) {
		parse( message );
	}

	protected void parse( FeaturesMessage message ) {
		this.result = message.get( FixTags.RESEARCH_RESULT.getTag() );
	}
}
