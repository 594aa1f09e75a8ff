package atws.shared.activity.quotes;

/**
 * Something that shows one quote page and can redraw it on request.
 */
public interface QuotePageHost {
    public void refresh();

    public QuotePage getPage();
}
