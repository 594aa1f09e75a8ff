package feed.events;

import messages.fix.FixTags;

import utils.ObjectList;

/**
 * Writes event subscription entries into a message buffer:
 * the key, and the value flag when it is set.
 */
public class EventWriter {
    private final boolean hasValue;
    private final String key;

    public EventWriter(String key, boolean hasValue) {
        this.key = key;
        this.hasValue = hasValue;
    }

    /**
     * Every element must be an EventWriter, or the cast throws ClassCastException.
     */
    public static void writeAll(ObjectList events, StringBuffer buf) {
        for (int i = 0, size = events.size(); i < size; i++) {
            ((EventWriter) events.get(i)).writeTo(buf);
        }
    }

    private void writeTo(StringBuffer buf) {
        FixTags.EVENT.append(buf, key);
        // The value flag is written only when true, so a false flag is simply absent.
        if (hasValue) {
            FixTags.WITH_VALUE.append(buf, hasValue);
        }
    }
}
