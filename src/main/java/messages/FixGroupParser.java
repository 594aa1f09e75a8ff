package messages;

/**
 * Reads the given tags of a message's text; getGroup on the result gives all values of a tag.
 */
public class FixGroupParser {
    public static FixFields parse(String text, Integer[] tags) {
        FixFields all = FixFields.parse(text);
        FixFields wanted = new FixFields();
        for (int i = 0; i < all.size(); i++) {
            for (Integer tag : tags) {
                if (tag == all.tagAt(i)) {
                    wanted.add(all.tagAt(i), all.stringAt(i));
                }
            }
        }
        return wanted;
    }
}
