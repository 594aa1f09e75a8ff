package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.fix.FixTags;
import org.junit.Test;
import privatelabel.LinkEntry;
import utils.ObjectList;

public class ScanHandlerTest {

  /** The session asks with a "W" message; each entry of the reply becomes a link (address) or a phone entry. */
  @Test
  public void sessionReply() {
    assertEquals("W", new FeaturesMessage(ScanSession.create().encodeValue()).get(35));

    FixMessageBuffer reply = new FixMessageBuffer("W");
    reply.add(FixTags.SYMBOLS.create("Help"));
    reply.add(FixTags.SYMBOLS.create("Desk"));
    reply.add(FixTags.EXCHANGES.create("https://help.example"));
    reply.add(FixTags.CONIDS.create("-"));
    reply.add(FixTags.CONIDS.create("+1 555 0100"));
    final ObjectList[] results = new ObjectList[2];
    new ScanHandler(new ScanListener() {
      @Override public void onResults(ObjectList rows, ObjectList friends) { results[0] = rows; results[1] = friends; }
      @Override public void onError(String message) { throw new AssertionError(message); }
    }).handle(new FeaturesMessage(reply.encodeValue()));

    LinkEntry link = (LinkEntry) results[0].get(0);
    LinkEntry phone = (LinkEntry) results[1].get(0);
    assertEquals(1, results[0].size());
    assertEquals(1, results[1].size());
    assertEquals("Help", link.getTitle());
    assertTrue(link.isUrl());
    assertEquals("https://help.example", link.getTarget());
    assertEquals("+1 555 0100", phone.getTarget());
    assertTrue(phone.isPhone());
  }
}
