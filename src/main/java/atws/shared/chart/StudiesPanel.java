package atws.shared.chart;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import atws.shared.activity.base.ChartHost;

import utils.FixGroup;

/**
 * The studies part of the chart settings sheet: the studies set up for charts of the settings key, listed while
 * the sheet's studies box is ticked. Detached while the studies flag changes, attached again after; refreshed when
 * the chart was drawn again. The listener hears of a change of the studies (none is edited here).
 */
public class StudiesPanel {

    private final ChartSettingsDialog m_dialog;
    private final String m_key;
    private final LinearLayout m_view;

    public StudiesPanel(ChartSettingsDialog dialog, String key, ChartSettingsSync.SettingsListener listener) {
        m_dialog = dialog;
        m_key = key;
        m_view = new LinearLayout(dialog.getContext());
        m_view.setOrientation(LinearLayout.VERTICAL);
        refresh();
    }

    public View getView() {
        return m_view;
    }

    /** Hidden while the studies flag changes. */
    public void detach() {
        m_view.setVisibility(View.GONE);
    }

    /** Shown again when the sheet's studies box is ticked. */
    public void attach() {
        m_view.setVisibility(m_dialog.isStudiesChecked() ? View.VISIBLE : View.GONE);
    }

    /** Lists the studies set up for the key again. */
    public void refresh() {
        m_view.removeAllViews();
        FixGroup studies = ChartHost.getStudiesConfig(m_key);
        for (int i = 0; i < studies.size(); i++) {
            TextView row = new TextView(m_view.getContext());
            row.setText(studies.getString(i));
            m_view.addView(row);
        }
        attach();
    }

    public void destroy() {
        m_view.removeAllViews();
    }
}
