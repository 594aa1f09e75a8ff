package atws.shared.news;

import model.NewsItem;

/**
 * The details screen's page: the news item shown and its link.
 */
public interface DetailsSubscriptionHolder {
    String getNewsId();

    void setNewsId(String newsId);

    NewsItem.Link getLink();
}
