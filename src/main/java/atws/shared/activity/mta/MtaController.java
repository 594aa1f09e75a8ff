package atws.shared.activity.mta;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import atws.shared.R;
import conditions.ConditionData;

/**
 * The trading assistant's screen: the assistant alert's name, status and conditions; the menu key opens the app's
 * menu.
 */
public abstract class MtaController {

    private final MtaHost m_host;
    private final MtaPresenterApi m_presenter;
    private ArrayAdapter<Object> m_adapter;

    public MtaController(MtaHost host, MtaPresenterApi presenter) {
        m_host = host;
        m_presenter = presenter;
        ListView list = (ListView) host.getHostActivity().findViewById(R.id.mta_conditions);
        if (list != null) {
            m_adapter = new ArrayAdapter<>(host.getHostActivity(), android.R.layout.simple_list_item_1);
            list.setAdapter(m_adapter);
        }
    }

    protected abstract void openMenu();

    public void onShow() {
        showCondition(m_presenter.getCondition());
    }

    public void showCondition(ConditionData data) {
        TextView status = (TextView) m_host.getHostActivity().findViewById(R.id.mta_status);
        if (status != null) {
            status.setText(data == null ? "" : ConditionData.format(data.getName()) + " " + ConditionData.format(data.getStatus()));
        }
        if (m_adapter != null) {
            m_adapter.clear();
            if (data != null) {
                m_adapter.addAll(data.getConditions());
            }
        }
    }

    public void updateConditions() {
        showCondition(m_presenter.getCondition());
    }

    public void saveState(Bundle outState) {
    }

    public void onRelease() {
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
    }

    public Dialog createDialog(int id) {
        return null;
    }

    public boolean onKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openMenu();
            return true;
        }
        return false;
    }

    /**
     * Whether the action may run now (true: the caller runs it); the assistant has no unsaved changes to ask about.
     */
    public boolean checkDeferred(boolean force, Runnable action) {
        return true;
    }

    public void cancelEditing() {
    }

    public void onPause() {
    }

    protected View findViewById(int id) {
        return m_host.getHostActivity().findViewById(id);
    }
}
