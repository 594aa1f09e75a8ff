package atws.shared.persistent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A watchlist page as the user's settings keep it: its name, its quotes (contract keys) and whether it is saved to the
 * cloud. Pages are written together as JSON.
 */
public class PersistentQuotesPage {

    private String m_name;
    private final List<String> m_quotes = new ArrayList<>();
    private boolean m_saved;

    public PersistentQuotesPage(String name) {
        m_name = name;
    }

    public PersistentQuotesPage(PersistentQuotesPage other) {
        m_name = other.m_name;
        m_quotes.addAll(other.m_quotes);
        m_saved = other.m_saved;
    }

    public String getName() {
        return m_name;
    }

    public List<String> getQuotes() {
        return m_quotes;
    }

    public void addQuote(String quote) {
        m_quotes.add(quote);
    }

    public boolean isSaved() {
        return m_saved;
    }

    public void setSaved(boolean saved) {
        m_saved = saved;
    }

    public static String serializeAll(List<PersistentQuotesPage> pages) {
        JSONArray array = new JSONArray();
        try {
            for (PersistentQuotesPage page : pages) {
                array.put(new JSONObject().put("name", page.m_name).put("quotes", new JSONArray(page.m_quotes)).put("saved", page.m_saved));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return array.toString();
    }

    /**
     * The pages of the text; an unreadable text gives none.
     */
    public static Vector<PersistentQuotesPage> parse(String text) {
        Vector<PersistentQuotesPage> pages = new Vector<>();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                PersistentQuotesPage page = new PersistentQuotesPage(json.optString("name"));
                JSONArray quotes = json.getJSONArray("quotes");
                for (int j = 0; j < quotes.length(); j++) {
                    page.addQuote(quotes.getString(j));
                }
                page.setSaved(json.optBoolean("saved"));
                pages.add(page);
            }
        } catch (JSONException e) {
            pages.clear();
        }
        return pages;
    }

    @Override
    public String toString() {
        return "PersistentQuotesPage[" + m_name + " " + m_quotes + (m_saved ? " saved]" : "]");
    }
}
