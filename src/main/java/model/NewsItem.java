package model;

import messages.FeaturesMessage;
import messages.fix.FixTags;
import utils.ObjectList;

/**
 * One news item as the server sends it: its id, headline, time, provider, related symbols, text and link.
 */
public class NewsItem {

    private final String m_id;
    private final String m_headline;
    private final String m_time;
    private final String m_provider;
    private final String m_text;
    private final Link m_link;
    private final ObjectList m_relatedTickers = new ObjectList();

    public NewsItem(String id, String headline, String time, String provider, String text, String url, String symbols) {
        m_id = id;
        m_headline = headline;
        m_time = time;
        m_provider = provider;
        m_text = text;
        m_link = new Link(url);
        if (symbols != null) {
            for (String symbol : symbols.split(";")) {
                if (symbol.length() > 0) {
                    m_relatedTickers.add(symbol);
                }
            }
        }
    }

    /**
     * A news message: IDENTIFIER, TITLE, TIMESTAMP, SOURCE_ID, TEXT, LOCATION (the link), SYMBOLS.
     */
    public static NewsItem from(FeaturesMessage message) {
        return new NewsItem(FixTags.IDENTIFIER.get(message.getFields()), FixTags.TITLE.get(message.getFields()),
            FixTags.TIMESTAMP.get(message.getFields()), FixTags.SOURCE_ID.get(message.getFields()),
            FixTags.TEXT.get(message.getFields()), FixTags.LOCATION.get(message.getFields()),
            FixTags.SYMBOLS.get(message.getFields()));
    }

    public String getId() { return m_id; }
    public String getHeadline() { return m_headline; }
    public String getTime() { return m_time; }
    public String getProvider() { return m_provider; }
    public String getText() { return m_text; }
    public Link getLink() { return m_link; }
    public ObjectList getRelatedTickers() { return m_relatedTickers; }

    @Override
    public String toString() {
        return m_headline;
    }

    /**
     * The link of a news item (its web page), if it has one.
     */
    public static class Link {
        private final String m_url;

        public Link(String url) {
            m_url = url;
        }

        public boolean hasUrl() {
            return m_url != null && m_url.length() > 0;
        }

        public String getUrl() {
            return m_url;
        }
    }
}
