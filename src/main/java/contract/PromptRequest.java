/*
 * Serves both as an outgoing prompt request of message type "R" and as a parsed incoming prompt.
 * The short constructors only add request id, options and, optionally, desired amount tags to the
 * message. The FeaturesMessage constructor instead reads fields into the state behind the getters,
 * splits the id lists, and registers each next id with PromptRegistry as a side effect.
 */
package contract;

import account2.PromptRegistry;
import app.order.rules.Delimiters;
import messages.FixFields;
import messages.FixMessageBuffer;
import messages.FeaturesMessage;
import messages.TagBase;
import messages.fix.FixTags;
import utils.Logger;
import utils.MessageBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PromptRequest extends FixMessageBuffer {

    private String requestID;
    private String text;
    private String options;
    private final List<String> selectedIds = new ArrayList<>();
    private final List<String> nextIds = new ArrayList<>();
    private final List<String> extraIds = new ArrayList<>();
    private String messageId;
    private Boolean advancedPrompt;

    /**
     * The text argument is sent as the OPTIONS tag; the parsed fields stay null and the id lists
     * empty for an outgoing request.
     */
    public PromptRequest(String requestId, String text) {
        super("R");
        add(FixTags.REQUEST_ID.create(requestId));
        add(FixTags.OPTIONS.create(text));
    }

    public PromptRequest( FeaturesMessage m ) {
        super("R");
        FixFields neg = m.getFields();
        this.requestID =  FixTags.REQUEST_ID.getString(neg);
        this.text =  FixTags.TEXT.get(neg);
        this.options =  FixTags.OPTIONS.getString(neg);
        this.messageId =  FixTags.MESSAGE_ID.get(neg);
        this.advancedPrompt =  FixTags.ADVANCED_PROMPT.get(neg);
        // MESSAGE_ID is read twice: once as messageId and once, split by the id separator, as the
        // next ids that are then registered one by one.
        String nextStr =  FixTags.MESSAGE_ID.getString(m.getFields());
        if (Logger.isNotEmpty((CharSequence) nextStr)) {
            nextIds.addAll( MessageBuilder.split(nextStr, Delimiters.ID_SEPARATOR));
        }
        for (String id : nextIds) {
            PromptRegistry.register(id);
        }
        // extraIds are the TEXT field split by the tag separator; an empty or missing text leaves
        // the list empty.
        if (Logger.isNotEmpty((CharSequence) text)) {
            extraIds.addAll( MessageBuilder.split(text, TagBase.SEPARATOR));
        }
        String selStr =  FixTags.SELECTED_IDS.getString(m.getFields());
        if (Logger.isNotEmpty((CharSequence) selStr)) {
           selectedIds.addAll( MessageBuilder.split(selStr, TagBase.SEPARATOR));
        }
    }

    public String getRequestID() {
        return requestID;
    }

    public String getText() {
        return this.text;
    }

    public String getOptions() {
        return this.options;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * A missing flag counts as false.
     */
    public boolean isAdvancedPrompt() {
        return advancedPrompt != null && advancedPrompt.booleanValue();
    }

    /**
     * The internal lists are returned directly, so changes made by callers show up in this object.
     */
    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public List<String> getExtraIds() {
        return extraIds;
    }

    public List<String> getNextIds() {
        return nextIds;
    }

    public PromptRequest(String requestId, String text, int desiredAmount) {
        this(requestId, text);
        add(FixTags.DESIRED_AMOUNT.create(desiredAmount));
    }
    
	/**
	 * options must be non-null here. String.split drops trailing empty parts, so "a;b;;" gives [a,
	 * b] while "a;;b" gives [a, "", b].
	 */
	public List<String> splitOptions() {
		String[] arr = this.options.split(";");
		List<String> list = new ArrayList<String>();
		Collections.addAll(list, arr);
		return list;
	}

	public boolean hasOptions() {
		return MessageBuilder.hasText(this.options);
	}

	@Override
	public String toString() {
		return "PromptRequest [requestID=" + requestID + ", text=" + text
				+ ", options=" + options + ", messageId=" + messageId
				+ ", advancedPrompt=" + advancedPrompt + "]";
	}
}
