package atws.shared.activity.quotes;

import java.util.ArrayList;

/**
 * Gives the shared page state plus every page host currently shown.
 */
public interface QuotePagesSource {
    public QuotePagesState getQuotePagesState();

    public ArrayList<QuotePageHost> getPages();
}
