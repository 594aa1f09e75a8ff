package app.parse;

import static org.junit.Assert.assertEquals;

import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.fix.FixTags;
import org.junit.Test;

public class RecordParserTest {

  /** A column configuration reply reaches the grid's listener as columns (names, groups) and key lists. */
  @Test
  public void columnsAndKeyLists() {
    FixMessageBuffer reply = new FixMessageBuffer("f");
    reply.add(FixTags.KEY.create("price"));
    reply.add(FixTags.TEXT.create("Price"));
    reply.add(FixTags.ITEM.create("last"));
    reply.add(FixTags.TEXT.create("Last price"));
    reply.add(FixTags.CATEGORY.create("quotes"));
    reply.add(FixTags.TYPE.create("R"));
    reply.add(FixTags.REDIRECT.create(true));
    reply.add(FixTags.TEXT.create("Last"));
    reply.add(FixTags.KEY.create("price"));
    reply.add(FixTags.ITEM.create("last"));
    reply.add(FixTags.CATEGORY.create("quotes"));

    final RecordParser[] loaded = new RecordParser[1];
    new ResponseAdapter(new ResultListener() {
      @Override public void onLoaded(RecordParser recordMap) { loaded[0] = recordMap; }
      @Override public void onError(String message) { throw new AssertionError(message); }
    }).handle(new FeaturesMessage(reply.encodeValue()));

    ColumnList columns = loaded[0].getEntries();
    assertEquals(1, columns.size());
    TaskRecord column = columns.getValue(columns.indexOfTag("price"));
    assertEquals("Price", column.getValue());
    assertEquals("Last price", column.getNames().findTag("last").getValue());
    assertEquals(0, column.getGroups().indexOfTag("quotes"));

    OrderList lists = loaded[0].getLists();
    assertEquals(1, lists.size());
    ParsedGroup group = lists.getOrder(0);
    assertEquals("Last", group.getLabel());
    assertEquals("price", group.getKey());
    assertEquals("last", group.getValue());
    assertEquals("quotes", group.getCategory());
  }
}
