package messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.parse.BooleanLine;
import messages.fix.FixTags;
import messages.fix.StringTag;
import org.junit.Test;
import utils.ObjectList;

public class FixMessageTest {
  private static final char SOH = '\u0001';

  /** A built message carries FIX 4.1, its body length and checksum, and parses back to its fields. */
  @Test
  public void buildAndParse() {
    String text = BooleanLine.create(true).encodeValue();
    assertTrue(text, text.startsWith("8=FIX.4.1" + SOH + "9="));
    int checksumAt = text.lastIndexOf(SOH + "10=") + 1;
    int sum = 0;
    for (int i = 0; i < checksumAt; i++) {
      sum += text.charAt(i);
    }
    assertEquals(String.format("10=%03d%c", sum % 256, SOH), text.substring(checksumAt));
    int bodyStart = text.indexOf(SOH, text.indexOf("9=")) + 1;
    assertEquals(checksumAt - bodyStart, Integer.parseInt(text.substring(text.indexOf("9=") + 2, bodyStart - 1)));

    FeaturesMessage parsed = new FeaturesMessage(text);
    assertEquals("p", parsed.get(35));
    assertEquals(Boolean.TRUE, FixTags.REDIRECT.get(parsed.getFields()));
  }

  /** Text values keep the field intact: control characters, backslashes and non-ASCII are escaped, and read back. */
  @Test
  public void tagEscaping() {
    String value = "a" + SOH + "b\\c \u00e9$";
    StringBuffer sb = new StringBuffer();
    new StringTag(FixTags.SYMBOL, value).appendTo(sb);
    assertEquals("55=a\\u0001b\\u005cc \\u00e9$" + SOH, sb.toString());

    FixFields fields = FixFields.parse(sb.toString());
    assertEquals(value, FixTags.SYMBOL.get(fields));
    // a value that starts with "$" is not taken for the prefixed form
    sb.setLength(0);
    new StringTag(FixTags.SYMBOL, "$5").appendTo(sb);
    assertEquals("$5", FixTags.SYMBOL.get(FixFields.parse(sb.toString())));
  }

  /** Groups start at their tags; fields before the first group are left out, repeated tags keep every value. */
  @Test
  public void groupParsing() {
    String text = "35=x" + SOH + "6001=a" + SOH + "55=A" + SOH + "6001=b" + SOH + "55=B" + SOH + "15=USD" + SOH;
    ObjectList groups = MessageGroups.find(new int[] {6001}, text);
    assertEquals(2, groups.size());
    assertEquals("A", ((FixFields) groups.get(0)).getString(55));
    assertEquals("USD", ((FixFields) groups.get(1)).getString(15));
    assertEquals(null, ((FixFields) groups.get(0)).getString(35));
    assertEquals(java.util.Arrays.asList("A", "B"), FixFields.parse(text).getValues(55));
  }

  /** Fields added to a message read back as their types, whatever type they were given in. */
  @Test
  public void readsBackBuiltFields() {
    FixMessageBuffer message = new FixMessageBuffer("u");
    message.add(FixTags.REDIRECT.create(true));
    message.add(FixTags.FLAGS.create("5"));
    message.add(FixTags.SYMBOL.create("\u00e9t\u00e9"));
    assertEquals(Boolean.TRUE, FixTags.REDIRECT.read(message));
    assertEquals(Long.valueOf(5), FixTags.FLAGS.read(message));
    assertEquals("\u00e9t\u00e9", FixTags.SYMBOL.getString(message));
    assertEquals(null, FixTags.TITLE.read(message));
  }
}
