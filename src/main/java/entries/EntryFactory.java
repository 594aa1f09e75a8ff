package entries;

import privatelabel.LinkEntry;

/**
 * Makes the entries of a private label reply: a title with an address (link) or with a phone
 * number.
 */
public class EntryFactory {
    public static LinkEntry createByExchange(String title, String address) {
        return new LinkEntry(title, address, false);
    }

    public static LinkEntry createByConid(String title, String phoneNumber) {
        return new LinkEntry(title, phoneNumber, true);
    }
}
