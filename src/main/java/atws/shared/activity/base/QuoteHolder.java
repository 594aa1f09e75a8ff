package atws.shared.activity.base;

import atws.shared.quotes.QuoteListener;

/**
 * Keeps the quote listener of a screen's header, made once by the header.
 */
public interface QuoteHolder {

    QuoteListener getListener();

    void setListener(QuoteListener listener);
}
