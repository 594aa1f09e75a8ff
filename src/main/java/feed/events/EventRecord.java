/*
 * Reads one parsed event group. If the group carries the key tag, only the key is taken; otherwise
 * the event value and sequence are read. The fields of the branch not taken stay null or zero.
 */
package feed.events;

import messages.FixFields;
import messages.fix.FixTags;

public class EventRecord {
    private String key;
    private String value;
    private long sequence;

    public EventRecord(FixFields fields) {
        if (FixTags.KEY.has(fields)) {
            key = FixTags.KEY.get(fields);
        } else {
            value = FixTags.EVENT.get(fields);
            sequence = FixTags.SEQUENCE.get(fields);
        }
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public long getSequence() {
        return sequence;
    }
}
