package atws.shared.persistent;

import android.os.Parcelable;

import atws.shared.activity.quotes.QuotePage;

import contract.ContractId;
import data.contract.ContractDetails;
import data.quotes.QuoteEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Vector;

/**
 * A watchlist page as the user's settings keep it: its name, its quotes, its column layout's name, whether it is
 * synced with the cloud, changed (dirty) or deleted there. Pages are written together as JSON, a quote as its
 * contract key.
 */
public class PersistentQuotesPage {

    private String m_name;
    private final Vector<ContractDetails> m_quotes = new Vector<>();
    private boolean m_saved;
    private boolean m_dirty;
    private boolean m_deleted;
    private String m_tableModelName;
    private Parcelable m_savedState;

    public PersistentQuotesPage(String name) {
        m_name = name;
    }

    public PersistentQuotesPage(PersistentQuotesPage other) {
        m_name = other.m_name;
        m_quotes.addAll(other.m_quotes);
        m_saved = other.m_saved;
        m_dirty = other.m_dirty;
        m_deleted = other.m_deleted;
        m_tableModelName = other.m_tableModelName;
        m_savedState = other.m_savedState;
    }

    public PersistentQuotesPage(QuotePage page) {
        m_name = page.getName();
        for (QuoteEntry quote : page.getQuotes()) {
            m_quotes.add((ContractDetails) quote);
        }
        m_dirty = page.isDirtyFlag();
        m_savedState = page.getSavedState();
        m_tableModelName = page.getTableModel() != null ? page.getTableModel().getName() : null;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public Vector<ContractDetails> getContracts() {
        return getQuotes();
    }

    public Vector<ContractDetails> getQuotes() {
        return m_quotes;
    }

    public void setQuotes(Vector<ContractDetails> quotes) {
        m_quotes.clear();
        m_quotes.addAll(quotes);
    }

    /**
     * Saved to the cloud as it is.
     */
    public boolean isSaved() {
        return m_saved;
    }

    public void setSynced(boolean synced) {
        m_saved = synced;
    }

    public boolean isDirty() {
        return m_dirty;
    }

    public void setDirty(boolean dirty) {
        m_dirty = dirty;
    }

    public boolean isDeleted() {
        return m_deleted;
    }

    public String getTableModelName() {
        return m_tableModelName;
    }

    /**
     * The scroll state of the page's table; kept while the app runs, not written.
     */
    public Parcelable getSavedState() {
        return m_savedState;
    }

    public static Vector<PersistentQuotesPage> copyPages(Vector<PersistentQuotesPage> pages) {
        Vector<PersistentQuotesPage> copies = new Vector<>();
        for (PersistentQuotesPage page : pages) {
            copies.add(new PersistentQuotesPage(page));
        }
        return copies;
    }

    /**
     * The pages as a new storage takes them: not yet synced with the cloud.
     */
    public static Vector<PersistentQuotesPage> toStorable(Vector<PersistentQuotesPage> pages) {
        for (PersistentQuotesPage page : pages) {
            page.m_saved = false;
        }
        return pages;
    }

    public static String serialize(List<PersistentQuotesPage> pages) {
        return serializeAll(pages);
    }

    public static String serializeAll(List<PersistentQuotesPage> pages) {
        JSONArray array = new JSONArray();
        try {
            for (PersistentQuotesPage page : pages) {
                JSONArray quotes = new JSONArray();
                for (ContractDetails quote : page.m_quotes) {
                    quotes.put(quote.getKey());
                }
                array.put(new JSONObject().put("name", page.m_name).put("quotes", quotes).put("saved", page.m_saved)
                        .put("dirty", page.m_dirty).put("deleted", page.m_deleted).putOpt("layout", page.m_tableModelName));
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
                    page.m_quotes.add(new ContractDetails(new ContractId(quotes.getString(j), false)));
                }
                page.m_saved = json.optBoolean("saved");
                page.m_dirty = json.optBoolean("dirty");
                page.m_deleted = json.optBoolean("deleted");
                page.m_tableModelName = json.optString("layout", null);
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
