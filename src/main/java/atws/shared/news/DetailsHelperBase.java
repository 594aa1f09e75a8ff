package atws.shared.news;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import model.NewsItem;

/**
 * Shows a news item on the details screen: its headline as the title, its text in the screen's web view, and next
 * and previous buttons for the items around it in the list it was opened from.
 */
public abstract class DetailsHelperBase {

    protected final DetailsHost m_host;
    private NewsItem m_item;

    protected DetailsHelperBase(DetailsHost host) {
        m_host = host;
        m_host.getNextButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step(1);
            }
        });
        m_host.getPrevButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-1);
            }
        });
    }

    public NewsItem getItem() {
        return m_item;
    }

    /**
     * Shows the item of that id from the list's panel (nothing when the list does not hold it).
     */
    public void show(String newsId) {
        DetailsPanel panel = m_host.getDetailsPage();
        NewsItem item = panel != null && newsId != null ? panel.find(newsId) : null;
        if (item == null) {
            return;
        }
        m_item = item;
        m_host.getSubscription().setNewsId(newsId);
        m_host.setTitle(item.getHeadline());
        WebView webView = findWebView(m_host.getContentView());
        if (webView != null) {
            webView.loadDataWithBaseURL(null, item.getText() != null ? item.getText() : "", "text/html", "UTF-8", null);
        }
        m_host.getNextButton().setVisibility(panel.neighbour(newsId, 1) != null ? View.VISIBLE : View.GONE);
        m_host.getPrevButton().setVisibility(panel.neighbour(newsId, -1) != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the next (1) or previous (-1) item.
     */
    public void step(int step) {
        DetailsPanel panel = m_host.getDetailsPage();
        NewsItem next = panel != null && m_item != null ? panel.neighbour(m_item.getId(), step) : null;
        if (next != null) {
            show(next.getId());
        }
    }

    protected static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
