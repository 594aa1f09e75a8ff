/*
 * Builds three things from one features message: its title, a list of MessageList groups with
 * their nested entries, and a list of account entries taken from three parallel separated fields.
 */
package account;

import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.MessageParser;
import messages.TagBase;
import messages.TagValue;
import messages.fix.FixTags;
import utils.Logger;
import utils.ObjectList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Parses a features message into message lists and account entries.
 */
public class AccountList {

    /**
     * Holds the name, alias and tag found at the same position in the three lists; alias and tag
     * may be null.
     */
    public static class AccountEntry {
        private final String m_name;
        public String getName() {
            return m_name;
        }

        private final String m_alias;
        public String getAlias() {
            return m_alias;
        }

        private final String m_tag;

        AccountEntry(String name, String alias, String tag) {
        	m_name = name;
        	m_alias = alias;
        	m_tag = tag;
        }
    }

    private final ObjectList     m_messages = new ObjectList();
    private final List<AccountEntry> m_accounts = new ArrayList<AccountList.AccountEntry>();
    private final String         m_title;

    /**
     * @param message parses features message
     */
    public AccountList(FeaturesMessage message) {
        m_title = FixTags.TITLE.valueFrom(message.getFields());

        // Group and entry tags come back as a flat run of TagValue vectors. The loop rebuilds the
        // nesting from the order in which group and entry tags appear.
        ObjectList l = MessageParser.parseGroups(new int[] { FixTags.ACCOUNT_GROUP.getId(), FixTags.ACCOUNT_ENTRY.getId()}, message.getData(), false);
        FixMessageBuffer t1 = null;
        MessageList t2 = null;

        for (int i = 0, cnt = l.size(); i < cnt; i++) {
            Vector v = (Vector) l.elementAt(i);
            for (int j = 0, len = v.size(); j < len; j++) {
                TagValue d = (TagValue) v.elementAt(j);
                FixTags.FixTag t = FixTags.byId(d.getTag());
                if (t == FixTags.ACCOUNT_GROUP) {
                    // A group tag opens a new MessageList and also makes it the current target, so
                    // the group's own tags go into the list itself until an entry tag appears.
                    t1 = t2 = new MessageList();
                    m_messages.addElement(t1);
                } else if (t == FixTags.ACCOUNT_ENTRY) {
                    // An entry that comes before any group is filled with its tags but is not
                    // added to any list.
                    t1 = new FixMessageBuffer("");
                    if (t2 != null) {
                        t2.addItem(t1);
                    }
                }

                // Tags before the first group or entry, and tags the table does not know, are dropped.
                if (t1 != null && t != null) {
                    t1.add(t.parseBoolean(d.getValue()));
                }
            }
        }

        // A missing field becomes an empty string, which splits into one empty name that the
        // isNotEmpty check skips. The names drive the loop: with names A and B and only alias x,
        // the entries are A with x and B with null, and any extra aliases or tags are ignored.
        List<String> names = new ArrayList<String>(Arrays.asList(Logger.nullToEmpty(FixTags.ACCOUNT_NAMES.valueFrom(message.getFields())).split(TagBase.LIST_SEPARATOR))); 
        List<String> aliases = new ArrayList<String>(Arrays.asList(Logger.nullToEmpty(FixTags.ACCOUNT_ALIASES.valueFrom(message.getFields())).split(TagBase.LIST_SEPARATOR))); 
        List<String> tags = new ArrayList<String>(Arrays.asList(Logger.nullToEmpty(FixTags.ACCOUNT_TAGS.valueFrom(message.getFields())).split(TagBase.LIST_SEPARATOR)));
        for (int i = 0; i < names.size(); ++i) {
        	String alias = aliases.size() > i ? aliases.get(i) : null; 
        	String tag = tags.size() > i ? tags.get(i) : null;
        	String name = names.get(i);
        	if (Logger.isNotEmpty((CharSequence) name)) {
                m_accounts.add(new AccountEntry(name, alias, tag)); 
        	}
        }
    }

    /**
     * @return A list of message list Object.
     */
    public ObjectList getMessageLists() {
        return m_messages;
    }

    /**
     * @return A list of account entries.
     */
    public List<AccountEntry> getAccounts() {
        return m_accounts;
    }

    public String getTitle() {
        return m_title;
    }
}
