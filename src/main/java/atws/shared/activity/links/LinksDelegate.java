package atws.shared.activity.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import privatelabel.LinkEntry;
import utils.ObjectList;

/**
 * The logic of a links screen: it fills the screen's list with link entries (requestPrivateLabelInfo)
 * and opens the tapped one.
 */
public abstract class LinksDelegate {

    private Activity m_activity;
    private ItemAdapter m_adapter;
    private ObjectList m_items = new ObjectList();

    /**
     * Binds the list of the screen and asks for its entries.
     */
    public void attach(Activity activity, ListView listView) {
        m_activity = activity;
        m_adapter = createAdapter();
        listView.setAdapter(m_adapter);
        listView.setOnItemClickListener(createItemClickListener());
        requestPrivateLabelInfo();
    }

    public void detach() {
        m_activity = null;
    }

    public Activity getHostActivity() {
        return m_activity;
    }

    public abstract int getHelpScreenId();

    /**
     * Asks for the entries; they are handed to setItems.
     */
    public abstract void requestPrivateLabelInfo();

    public ItemAdapter createAdapter() {
        return new ItemAdapter(getHostActivity());
    }

    public AdapterView.OnItemClickListener createItemClickListener() {
        return new ItemClickListener();
    }

    public LinkEntry getItem(int position) {
        Object item = position >= 0 && position < m_items.size() ? m_items.get(position) : null;
        return item instanceof LinkEntry ? (LinkEntry) item : null;
    }

    public void setItems(ObjectList items) {
        m_items = items != null ? items : new ObjectList();
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
    }

    public void runInUiThread(Runnable runnable) {
        Activity activity = m_activity;
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    public void launchIntent(Intent intent) {
        Activity activity = m_activity;
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Opens a tapped link in the browser.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> av, View view, int position, long id) {
            LinkEntry entry = getItem(position);
            if (entry != null && entry.isUrl() && entry.getTarget() != null) {
                launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(entry.getTarget())));
            }
        }
    }

    /**
     * The list's rows: one text each.
     */
    public class ItemAdapter extends BaseAdapter {
        private final Context m_context;

        public ItemAdapter(Context context) {
            m_context = context;
        }

        protected String getItemText(ObjectList list, int position) {
            return String.valueOf(list.get(position));
        }

        @Override
        public int getCount() {
            return m_items.size();
        }

        @Override
        public Object getItem(int position) {
            return m_items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) LayoutInflater.from(m_context).inflate(android.R.layout.simple_list_item_1, parent, false);
            view.setText(getItemText(m_items, position));
            return view;
        }
    }
}
