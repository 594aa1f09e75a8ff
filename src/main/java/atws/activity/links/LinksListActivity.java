package atws.activity.links;

import android.os.Bundle;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import account2.LinkRepository;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.base.ActivityListener;
import atws.shared.activity.base.PageType;
import atws.shared.activity.links.LinksDelegate;
import atws.shared.activity.phone.PrivateLabelActivity;

import links.Link;
import links.LinksCallback;
import privatelabel.LinkEntry;
import utils.Logger;
import utils.ObjectList;

/**
 * A list of links (research, help, account management): its delegate fills the list and opens
 * the tapped link. By default the entries are the session's private label links and phones. The
 * extra "atws.activity.links.linksType" names the kind of links listed instead (LinkRepository);
 * it is the screen's title.
 */
public class LinksListActivity extends BaseActivity<PageType<?>> implements ActivityListener {

    private LinksDelegate m_delegate;

    protected LinksDelegate createDelegate() {
        final String linksType = getIntent().getStringExtra("atws.activity.links.linksType");
        return linksType == null ? new PrivateLabelActivity() : new PrivateLabelActivity() {
            @Override
            public void requestPrivateLabelInfo() {
                LinkRepository.getInstance().requestLinks(new String[] {linksType}, new LinksCallback() {
                    @Override
                    public void onLinksLoaded(final Map<String, List<Link>> links) {
                        runInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ObjectList items = new ObjectList();
                                for (Link link : links.get(linksType)) {
                                    items.add(new LinkEntry(link.getName(), link.getUrl(), false));
                                }
                                setItems(items);
                            }
                        });
                    }

                    @Override
                    public void onLinksFailed(String errorMsg) {
                        Logger.warning("requestLinks " + linksType + " failed: " + errorMsg);
                        runInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setItems(new ObjectList());
                            }
                        });
                    }
                });
            }
        };
    }

    protected int getHelpScreenId() {
        return m_delegate.getHelpScreenId();
    }

    @Override
    protected void onCreateGuarded(Bundle savedInstanceState) {
        setContentView(R.layout.links_list);
        String linksType = getIntent().getStringExtra("atws.activity.links.linksType");
        if (linksType != null) {
            setTitle(linksType);
        }
        m_delegate = createDelegate();
        m_delegate.attach(this, (ListView) findViewById(R.id.links_list));
    }

    @Override
    protected void onDestroyGuarded() {
        if (m_delegate != null) {
            m_delegate.detach();
        }
        super.onDestroyGuarded();
    }
}
