package atws.shared.news;

/**
 * A page holding a news list (the news screen's list, a contract's news page): its panel gives the news in order.
 */
public interface DetailsSource {
    DetailsPanel getPanel();
}
