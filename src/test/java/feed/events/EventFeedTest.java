package feed.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.fix.FixTags;
import org.junit.Test;
import utils.ObjectList;

public class EventFeedTest {

  /** The subscription names its events; the reply's key and event groups reach the listener as records. */
  @Test
  public void subscribeAndReceive() {
    ObjectList writers = new ObjectList();
    writers.add(new EventWriter("news", true));
    writers.add(new EventWriter("alerts", false));
    FeaturesMessage sent = new FeaturesMessage(EventMessage.forEvents(writers).encodeValue());
    assertEquals("N", sent.get(35));
    assertEquals(Arrays.asList("news", "alerts"), sent.getFields().getValues(FixTags.EVENT.id()));
    assertEquals(Arrays.asList("1"), sent.getFields().getValues(FixTags.WITH_VALUE.id()));

    FixMessageBuffer reply = new FixMessageBuffer("N");
    reply.add(FixTags.KEY.create("k1"));
    reply.add(FixTags.EVENT.create("news:1"));
    reply.add(FixTags.SEQUENCE.create(7L));
    final ObjectList[] received = new ObjectList[1];
    new EventDispatcher(new EventListener() {
      @Override public void onEvents(ObjectList events) { received[0] = events; }
      @Override public void onError(String error) { throw new AssertionError(error); }
    }).handle(new FeaturesMessage(reply.encodeValue()));

    assertEquals(2, received[0].size());
    EventRecord key = (EventRecord) received[0].get(0);
    EventRecord event = (EventRecord) received[0].get(1);
    assertEquals("k1", key.getKey());
    assertNull(event.getKey());
    assertEquals("news:1", event.getValue());
    assertEquals(7L, event.getSequence());
  }
}
