/*
 * Reads the call and put strike lists from a response and passes them to a StrikesCallback, or
 * passes the error text when the response reports failure.
 */
package contract;

import utils.FixGroup;
import utils.Logger;
import utils.MessageBuilder;

import callback.MessageCallback;

import messages.FeaturesMessage;
import messages.fix.FixTags;

public class FilterDataCommand implements MessageCallback {
	private final StrikesCallback sink;

	public FilterDataCommand(StrikesCallback sink) {
		this.sink = sink;
	}

	@Override
	public void onMessage(FeaturesMessage message) {
		String callSts = FixTags.CALL_STRIKES.get(message.getFields());
		String putSts = FixTags.PUT_STRIKES.get(message.getFields());
		// A missing success flag counts as success.
		boolean success = !FixTags.SUCCESS.has(message.getFields()) || FixTags.SUCCESS.get(message.getFields());
		if (!success) {
			sink.onFailure(FixTags.ERROR_TEXT.get(message.getFields()));
			return;
		}

		// An empty or absent strike list reaches the sink as null rather than as an empty group.
		FixGroup callGroup = Logger.isNotEmpty(callSts) ? MessageBuilder.split(callSts, ";") : null;
		FixGroup putGroup = Logger.isNotEmpty(putSts) ? MessageBuilder.split(putSts, ";") : null;
		sink.onStrikesChanged(callGroup, putGroup);
	}
}
