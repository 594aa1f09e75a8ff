package atws.shared.dialogs;

import atws.shared.resources.StringResources;

/**
 * The app's own texts for server messages: a string resource named after a message's id takes the place of the
 * text the server sent.
 */
public class MessageTexts {

    private MessageTexts() {
    }

    public static Entry find(String messageId) {
        if (messageId == null || !messageId.matches("\\w+") || !StringResources.isAvailable()) {
            return null;
        }
        String placeholder = "${" + messageId + "}";
        String text = StringResources.replacePlaceholders(placeholder);
        return placeholder.equals(text) ? null : new Entry(messageId, text);
    }

    public static class Entry {
        private final String m_id;
        private final String m_text;

        Entry(String id, String text) {
            m_id = id;
            m_text = text;
        }

        public String getId() {
            return m_id;
        }

        public String getText() {
            return m_text;
        }
    }
}
