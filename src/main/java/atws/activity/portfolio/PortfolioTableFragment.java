package atws.activity.portfolio;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import atws.shared.filter.BaseFilter;
import atws.shared.ui.table.ColumnLayout;
import atws.shared.ui.table.TableModel;
import atws.shared.ui.table.TablePresenter;
import atws.shared.ui.table.TableView;
import atws.shared.ui.table.TableViewHolder;

import data.model.rows.BaseRow;
import data.table.TableRow;

/**
 * The table of a portfolio screen (positions, option exercise): its rows are those of its presenter,
 * shown again each time the presenter's positions change. A screen made again hands in the presenter
 * it kept; else the table makes one (createRowData).
 */
public abstract class PortfolioTableFragment<R extends BaseRow> extends PortfolioTableAdapter<R> implements TableView {

    private final Activity m_activity;
    private final PortfolioPresenter m_presenter;

    protected PortfolioTableFragment(Activity activity, PortfolioPresenter presenter, int rowLayoutId, int fixedRowLayoutId,
            int headerLayoutId, ColumnLayout columnLayout) {
        super(activity, null, rowLayoutId, fixedRowLayoutId, headerLayoutId, columnLayout);
        m_activity = activity;
        inflater = LayoutInflater.from(activity);
        m_presenter = presenter != null ? presenter : (PortfolioPresenter) createRowData(null);
    }

    /**
     * The presenter of a new table.
     */
    protected abstract TablePresenter createRowData(TableModel model);

    public PortfolioPresenter getPortfolioPresenter() {
        return m_presenter;
    }

    /**
     * The positions the table shows: the filter, sort and mode of its rows.
     */
    public BaseFilter getPortfolioData() {
        return m_presenter.getModel();
    }

    @Override
    protected Activity getActivity() {
        return m_activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<R> getRows() {
        return (List<R>) (List<?>) m_presenter.getRows();
    }

    @Override
    public R getRow(int position) {
        return getRows().get(position);
    }

    public R getRowAt(int position) {
        return getRow(position);
    }

    @Override
    protected int getRowType(R row) {
        return getRowViewType(row);
    }

    protected int getRowViewType(R row) {
        return ROW_TYPE;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<TableViewHolder> buildRowHolder(boolean scrollable, View view, ColumnLayout columnLayout, int viewType) {
        return createCells(scrollable, view, columnLayout, viewType);
    }

    /**
     * The holders of a row view's cells, one per column.
     */
    @SuppressWarnings("unchecked")
    protected List<TableViewHolder> createCells(boolean fixed, View view, ColumnLayout<R> columns, int viewType) {
        return super.buildRowHolder(fixed, view, columns, viewType);
    }

    /**
     * A holder made for a row view of the type: the view keeps it.
     */
    protected void initCellHolder(View view, int viewType, TableViewHolder holder) {
        view.setTag(holder);
    }

    /**
     * Builds the rows again from the presenter's positions and shows them.
     */
    public void refreshData() {
        m_presenter.onRowsChanged();
    }

    @Override
    public void updateRow(Object row) {
        int position = getRows().indexOf(row);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }
}
