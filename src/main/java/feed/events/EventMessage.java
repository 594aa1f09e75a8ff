/*
 * Builds outgoing event subscription messages and turns incoming feature messages into event
 * records. forEvents makes an anonymous subclass whose body is written by EventWriter.writeAll, so
 * the list it is given must hold only EventWriter items, each of which is cast. parseEvents splits
 * the message data into groups by the event and key tags and wraps each group, in order, in an
 * EventRecord.
 */
package feed.events;

import messages.FeaturesMessage;
import messages.FixFields;
import messages.FixGroups;
import messages.FixMessageBuffer;
import messages.fix.FixTags;

import utils.ObjectList;

/**
 * Event subscription message, and parser of the event groups of received messages.
 *
 * @see FixMessageBuffer
 */
public class EventMessage extends FixMessageBuffer {
    private static final int TYPES[] = new int[]{FixTags.EVENT.id(), FixTags.KEY.id()};

    private EventMessage() {
        super("N");
    }

    public static EventMessage forEvents(final ObjectList events) {
        EventMessage message = new EventMessage() {
            @Override
            public void writeBody(StringBuffer buf) {
                EventWriter.writeAll(events, buf);
            }
        };
        message.build();
        return message;
    }

    public static ObjectList parseEvents(FeaturesMessage message) {
        ObjectList parsed = new ObjectList();
        ObjectList groups = FixGroups.parse(TYPES, message.getData());
        for (int i = 0, size = groups.size(); i < size; i++) {
            parsed.add(new EventRecord((FixFields) groups.get(i)));
        }
        return parsed;
    }
}
