package atws.shared.news;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import atws.shared.ui.table.TableModel;
import model.NewsItem;

/**
 * The news list's rows: the headlines of the list's panel; a tap opens the item's details.
 */
public class TableHelper {

    private final ListActivityHost m_host;
    private final ArrayAdapter<NewsItem> m_adapter;

    public TableHelper(ListActivityHost host) {
        m_host = host;
        m_adapter = new ArrayAdapter<>(host.getActivity(), android.R.layout.simple_list_item_1);
        host.getListView().setAdapter(m_adapter);
        host.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("atws.act.order.orderId", m_adapter.getItem(position).getId());
                m_host.openDetails(intent);
            }
        });
    }

    /**
     * The table model of the list (none: the rows are the adapter's).
     */
    public TableModel getModel() {
        return null;
    }

    /**
     * Shows the panel's news again.
     */
    public void refresh() {
        m_adapter.clear();
        DetailsSource source = m_host.getSubscription();
        if (source != null) {
            m_adapter.addAll(source.getPanel().getNews());
        }
    }

    public void saveState() {
    }

    public void prepareDialog(int id, Dialog dialog) {
    }

    public Dialog createDialog(int id) {
        return null;
    }
}
