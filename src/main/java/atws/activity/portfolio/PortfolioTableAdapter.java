/*
 * Base adapter for portfolio tables. It switches to leg row layouts when partitioned and always
 * has a header. Each row gets a view holder that wraps only a scrollable row holder. It also
 * supplies a P&L info row that can be dismissed, stays dismissed through a persisted flag, and is
 * then bound with zero height. Leg clicks go through openLegDetails to the host
 * BasePortfolioActivity's contract-details launch.
 */
package atws.activity.portfolio;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import utils.Logger;

import app.position.ContractItem;

import atws.app.R;
import atws.shared.activity.partitions.PartitionUtils;
import atws.shared.resources.StringResources;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.ui.table.BaseTableAdapter;
import atws.shared.ui.table.ColumnLayout;
import atws.shared.ui.table.TableConfig;
import atws.shared.ui.table.TableModel;
import atws.shared.ui.table.TableRowAdapter;
import atws.shared.util.ViewUtils;
import atws.uiutil.ActivityHelper;

import data.model.rows.BaseRow;

import data.table.TableRow;

public abstract class PortfolioTableAdapter<RowType extends BaseRow> extends TableRowAdapter<RowType> {

    public PortfolioTableAdapter(Activity activity, atws.shared.ui.table.TableRow pageModel,
            int fixedColumnsAmount, int scrollColumnsAmount, int visibleRowsAmount,
            ColumnLayout columnLayout) {
        super(activity, pageModel, fixedColumnsAmount, scrollColumnsAmount, visibleRowsAmount, columnLayout);
    }

    /** The screen of the table. */
    Activity getActivity() {
        return getHostActivity();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void bindRowData(final TableRow tableRow) {
        // Binding is left to the base adapter; leg details open only from openLegDetails.
        super.bindRowData(tableRow);
        
    }

    /**
     * Inflates the given row layout and builds a scrollable row holder (true) for the column
     * layout of columnSettingsId. It wraps that holder and passes null for the second holder.
     */
    protected RecyclerView.ViewHolder createRowViewHolder(ViewGroup parent, int columnSettingsId, int rowLayoutId) {
        ColumnLayout<RowType> columnLayout = getColumnLayout(columnSettingsId);
        View view = inflater.inflate(rowLayoutId, parent, false);
        BaseTableAdapter<RowType>.FixedRowHolder scrollableRowHolder = wrapRowHolder(view, buildRowHolder(true, view, columnLayout, columnSettingsId));
        return new BaseTableAdapter.RowViewHolder(view, scrollableRowHolder, null);
    }

    @Override
    protected int getScrollableRowId() { return R.id.row_scrollable; }
    @Override
    protected int getRowLayoutId() { return PartitionUtils.isPartitioned() ? R.layout.leg_row_layout_scrollable : super.getRowLayoutId(); }
    @Override
    protected int getFixedRowLayoutId() { return PartitionUtils.isPartitioned() ? R.layout.leg_row_layout_fixed : super.getFixedRowLayoutId(); }
    @Override
    protected boolean hasHeader() { return true; }

    /**
     * Contracts that are null are skipped. The host activity must be a BasePortfolioActivity for
     * the cast, and a failed package lookup is only logged.
     */
    protected void openLegDetails(RowType row) {
        ContractItem contract = row.getContract();
        if (contract != null) {
            try {
                ((BasePortfolioActivity)getActivity()).openContractDetails(contract);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error("Failed to open contract details for leg.", e);
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createPnlInfoViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.pnl_info, parent, false);
        return new PnlInfoViewHolder(view);
    }

    @Override
    protected void bindPnlInfoViewHolder(RecyclerView.ViewHolder holder) { ((PnlInfoViewHolder)holder).bindPnlText(); }

    private class PnlInfoViewHolder  extends RecyclerView.ViewHolder {
        PnlInfoViewHolder(View view) {
            super(view);
            // Width is 98% of the screen. For example, 1080 pixels gives 1058 after the int cast.
            // Both measure specs are size 0 in mode 0, which is UNSPECIFIED.
            this.itemView.getLayoutParams().width = (int)(ViewUtils.getScreenWidth() * 0.98D);
            int measureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
            view.measure(measureSpec, measureSpec);
            TextView settingsText = (TextView)this.itemView.findViewById(R.id.settingsText);
            // The settings text is shown underlined through HTML, and tapping it runs the timezone
            // runnable for the host.
            settingsText.setText(ActivityHelper.toHtml("<u>" + StringResources.getString(R.string.PNL_INFO_SETTINGS_TEXT) + "</u>"));
            settingsText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ActivityHelper.createTimezoneRunnable(getActivity()).run();
                }
            });
            ((Button) this.itemView.findViewById(R.id.gotItBtn)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Persists the dismissal, then notifies the whole data set so bindPnlText
                    // collapses this row.
                    AppPersistentSettings.INSTANCE.setPnlInfoDismissed(true);
                    notifyDataSetChanged();
                }
            });
        }

        void bindPnlText() {
            // When dismissed, the row stays in the list with zero height and its text is not
            // updated. Otherwise the rolling text or the info text with the host's P&L info is
            // shown.
            if (AppPersistentSettings.INSTANCE.isPnlInfoDismissed()) {
                this.itemView.getLayoutParams().height = 0;
            } else {
                TextView textView = (TextView)itemView.findViewById(R.id.pnlText);
                String text = ViewUtils.isRollingPnl() ? StringResources.getString(R.string.PNL_ROLLING_INFO_TEXT)
                        : StringResources.getString(R.string.PNL_INFO_TEXT, new Object[] { ActivityHelper.getPnlInfo((Context) getActivity(), true) });
                textView.setText(text);
            }
        }
    }    
}
