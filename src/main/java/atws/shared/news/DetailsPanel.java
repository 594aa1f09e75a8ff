package atws.shared.news;

import java.util.ArrayList;
import java.util.List;

import data.quote.QuoteModel;
import model.NewsItem;

/**
 * The news of a list, in order (what the details screen steps through with next and previous), and the quote of
 * the contract they are about, if any.
 */
public class DetailsPanel {

    private final List<NewsItem> m_news = new ArrayList<>();
    private QuoteModel m_quoteModel;

    public synchronized List<NewsItem> getNews() {
        return new ArrayList<>(m_news);
    }

    public synchronized void add(NewsItem item) {
        for (int i = 0; i < m_news.size(); i++) {
            if (m_news.get(i).getId().equals(item.getId())) {
                m_news.set(i, item);
                return;
            }
        }
        m_news.add(item);
    }

    public synchronized void clear() {
        m_news.clear();
    }

    /**
     * The item of that id, or null.
     */
    public synchronized NewsItem find(String id) {
        for (NewsItem item : m_news) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The item next to the one of that id (step 1 the next, -1 the previous), or null at either end.
     */
    public synchronized NewsItem neighbour(String id, int step) {
        for (int i = 0; i < m_news.size(); i++) {
            if (m_news.get(i).getId().equals(id)) {
                int index = i + step;
                return index >= 0 && index < m_news.size() ? m_news.get(index) : null;
            }
        }
        return null;
    }

    public QuoteModel getQuoteModel() {
        return m_quoteModel;
    }

    public void setQuoteModel(QuoteModel quoteModel) {
        m_quoteModel = quoteModel;
    }
}
