/*
 * Adapts the partitioned portfolio model to a RecyclerView. Each PartitionRow's type selects a
 * numeric view type, and that number in turn selects the layout, column layout and view holders
 * used to draw the row. Clicks and programmatic expand or hide requests build a
 * PartitionRowAnimation, let the model apply the change to it, and then either start it on the
 * recycler view or run it at once. A second request that arrives while one is in flight is ignored
 * or deferred. Sorting is translated into model SortKeys. setRecyclerView must be called before
 * any click, expand or hide request, because those paths read the recycler view's animation.
 */
package atws.activity.partitions;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import account2.Control;

import atws.activity.portfolio.PortfolioTableAdapter;
import atws.activity.portfolio.SymbolColumn;
import atws.activity.portfolio.UnrealizedPnlColumn;
import atws.app.R;
import atws.shared.activity.base.KeyedSubscription;
import atws.shared.activity.partitions.PartitionRow;
import atws.shared.activity.partitions.PartitionRowAnimation;
import atws.shared.activity.partitions.PartitionRowType;
import atws.shared.column.SortableColumn;
import atws.shared.ui.table.ColumnLayout;
import atws.shared.ui.table.HeaderFactory;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.ui.table.PositionData;
import atws.shared.ui.table.PositionTableViewHolder;
import atws.shared.ui.table.RowCallbacks;
import atws.shared.ui.table.RowContext;
import atws.shared.ui.table.BaseTableAdapter;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableRow;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.ui.table.adapter.RowAdapter;
import atws.shared.util.ViewUtils;

import contract.ContractId;

import data.rows.DataRow;

import app.position.ContractItem;

import rowdata.key.RowKey;

import sort.SortKey;

import utils.AppLogger;
import utils.Logger;

import java.util.ArrayList;
import java.util.List;

class PartitionedPortfolioAdapter extends PortfolioTableAdapter<PartitionRow> {

    private static final AppLogger logger = new AppLogger("PPA: ");
    /**
     * Reused from the activity when it already holds one, otherwise created here; the row
     * callbacks take their subscription from it.
     */
    private PartitionedPortfolioController controller;
    /**
     * Carries every row animation and is the source for the running-animation checks; it stays
     * null until setRecyclerView is called.
     */
    private OneWayScrollPaceableRecyclerView recyclerView;

    public PartitionedPortfolioController getController() {
        return controller;
    }

    /**
     * Casts the base page model to the partitioned model; every expansion, collapse, sort and
     * update request below goes through it.
     */
    PartitionedPortfolioModel getModel() {
        return (PartitionedPortfolioModel) getPageModel();
    }

    private PartitionedPortfolioActivity getActivity() {
        return (PartitionedPortfolioActivity) getHostActivity();
    }

    public void setRecyclerView(OneWayScrollPaceableRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean useStableIds() {
        return false;
    }

    PartitionedPortfolioAdapter(PartitionedPortfolioActivity activity, PartitionedPortfolioModel model) {
        super(activity, model, R.layout.partitioned_portfolio_position_row_new, -1, R.layout.table_header_row, HeaderFactory.getDefault());
        PartitionedPortfolioController savedController = activity.getController();
        // A controller returned by the activity takes priority, so a fresh one is built from this
        // adapter's model only when the activity has none.
        controller = savedController == null ? new PartitionedPortfolioController(getModel(), activity.getActivityType()) : savedController;
    }

    @Override
    protected RowAdapter<PartitionRow> createRowAdapter(Context context) {
        return new RowAdapter<>(context, this, false);
    }

    @Override
    protected TableRow createRow(RowContext context) {
        return new PartitionedPortfolioModel((PartitionedPortfolioAdapter) context, getActivity().getColumnSet(), 0);
    }

    @Override
    protected int getRowType(PartitionRow row) {
        // Maps each row type to a fixed view type number. getColumnLayout, onCreateViewHolder,
        // buildViewHolders and the row callbacks all switch on these same numbers, so changing one
        // means changing all of them. Types not listed fall back to the base mapping.
        PartitionRowType type = row.getRowType();
        int viewType;
        switch (type) {
            case POSITION:
                viewType = 4;
                break;
            case SECTION:
                viewType = 7;
                break;
            case SUBSECTION:
                viewType = 8;
                break;
            case PIE:
                viewType = 9;
                break;
            case WIZARD:
                viewType = 10;
                break;
            case LEG:
                viewType = 11;
                break;
            case CASH:
                viewType = 12;
                break;
            default:
                viewType = super.getRowType(row);
        }
        return viewType;
    }

    @Override
    protected ColumnLayout getColumnLayout(int viewType) {
        // Cash rows (12) get a layout from HeaderFactory.create(true), pie (9) and wizard (10)
        // rows get no column layout at all, and every other type uses the base layout.
        return viewType == 12 ? HeaderFactory.create(true) : viewType == 9 || viewType == 10 ? null : super.getColumnLayout(viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Section (7) and subsection (8) rows get a layout holder that also binds a header; pie,
        // wizard, leg and cash rows get row holders built on their own layouts; anything else,
        // including position rows (4), uses the base holder.
        switch (viewType) {
            case 9:
                holder = createRowViewHolder(parent, viewType, R.layout.partitioned_portfolio_pie_row);
                break;
            case 10:
                holder = createRowViewHolder(parent, viewType, R.layout.partitioned_portfolio_wizard_row);
                break;
            case 7:
                holder = createLayoutHolder(parent, viewType, R.layout.partitioned_portfolio_section_row);
                break;
            case 8:
                holder = createLayoutHolder(parent, viewType, R.layout.partitioned_portfolio_subsection_row);
                break;
            case 11:
                holder = createRowViewHolder(parent, viewType, R.layout.expander_leg_row);
                break;
            case 12:
                holder = createRowViewHolder(parent, viewType, R.layout.partitioned_portfolio_cash_row);
                break;
            default:
                holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    /**
     * Builds the holder for section and subsection rows. The view holders come from
     * buildViewHolders below (one section or subsection holder), and the header binder is
     * refreshed on every bind by PositionRowViewHolder.
     */
    private RecyclerView.ViewHolder createLayoutHolder(ViewGroup parent, int viewType, int layoutId) {
        ColumnLayout layout = getColumnLayout(viewType);
        View itemView = inflater.inflate(layoutId, parent, false);
        List<TableViewHolder> holders = buildViewHolders(true, itemView, layout, viewType);
        HeaderBinder headerBinder = new HeaderBinder(itemView, layout, ViewUtils.getRowFormatter());
        BaseTableAdapter<PartitionRow>.RowBinder rowBinder = createBinder(itemView, holders);
        return new PositionRowViewHolder(itemView, rowBinder, headerBinder);
    }

    @Override
    protected List<TableViewHolder> buildViewHolders(boolean isHeaderType, View itemView, ColumnLayout headerLayout, int viewType) {
        List<TableViewHolder> holders;
        // Section and subsection rows get exactly one dedicated holder each, so the base holder
        // list for those types is never built.
        switch (viewType) {
            case 7:
                holders = addRowToList(itemView, viewType, new SectionViewHolder(itemView));
                break;
            case 8:
                holders = addRowToList(itemView, viewType, new SubsectionViewHolder(itemView));
                break;
            default:
                holders = super.buildViewHolders(isHeaderType, itemView, headerLayout, viewType);
        }
        return holders;
    }

    /**
     * Registers the single holder with the base adapter through addViewHolders before returning it
     * wrapped in a one-element list.
     */
    private List<TableViewHolder> addRowToList(View itemView, int viewType, TableViewHolder holder) {
        addViewHolders(itemView, viewType, holder);
        List<TableViewHolder> holders = new ArrayList<>();
        holders.add(holder);
        return holders;
    }

    @Override
    public void refreshModel() {
        // The base refresh runs first, then the model rebuilds its partitioned rows.
        super.refreshModel();
        getModel().updateModel();
    }

    /**
     * Expands or collapses the clicked row. Clicks are dropped while a row animation is attached
     * and not ended, or while the model reports its own running animation, so two expansions never
     * overlap.
     */
    public void onRowClick(int pos) {
        if (isAnimating(recyclerView)) {
            Logger.debug(" click on row index=" + pos + " ignoring since haveRunningAnimation");
            return;
        } else if (getModel().hasRunningAnimation()) {
            Logger.debug(" click on row index=" + pos + " ignoring since animating");
            return;
        }

        PartitionRow row = getItem(pos);
        Logger.info(" click on row(index=" + pos + "): " + row);
        // A null row, for example from an index that is no longer valid, and a locked row are both
        // ignored without animating.
        if (row == null || row.isLocked()) return;

        String rowId = row.getKey();
        PartitionRowAnimation rowAnimation = new PartitionRowAnimation(rowId, recyclerView);
        // The model decides what changes and records it in rowAnimation. This path passes true,
        // while animateExpand passes false.
        getModel().applyExpansion(pos, row, rowAnimation, true);

        // Only rows that carry a contract item are also reported to the activity; section-like
        // rows only expand.
        ContractItem contractItem = row.getContractItem();
        if (contractItem != null) {
            getActivity().onRowClicked(pos, row, contractItem);
        }

        // An animation the model left with nothing to animate is applied immediately instead of
        // being started on the view.
        if (rowAnimation.isRunnable()) {
            recyclerView.startAnimation(rowAnimation);
        } else {
            rowAnimation.runNow();
        }
    }

    /**
     * True while a row animation is attached to the view and has not ended; a view with no
     * animation counts as idle.
     */
    private static boolean isAnimating(View view) {
        PartitionRowAnimation anim = (PartitionRowAnimation) view.getAnimation();
        return anim != null && !anim.hasEnded();
    }

    @Override
    protected void animateExpand(final boolean expand, final int index, final Runnable callback) {
        Logger.log("PPA animateExpand(expand=" + expand + "; index=" + index + ")", true);

        int rowsCount = getItemCount();
        if (index < 0 || index >= rowsCount) {
            Logger.warn("animateExpand(index=" + index + ") invalid index. rowsCount=" + rowsCount);
            return;
        }

        PartitionRow row = getItem(index);
        boolean isRelaxed = Control.isRelaxedMode();
        if (isRelaxed) Logger.debug(" got row: " + row);
        String rowId = row.getKey();
        PartitionedPortfolioModel model = getModel();

        // If any row animation is still running, whether for this row or another, it is cancelled,
        // and the same request is replayed once the model reports the animation finished. This
        // keeps only one row animation active at a time.
        PartitionRowAnimation anim = (PartitionRowAnimation) recyclerView.getAnimation();
        if (anim != null && !anim.hasEnded()) {
            String animationRowId = anim.getRowId();
            if (Logger.equal(animationRowId, rowId)) {
                if (isRelaxed) Logger.debug(" animation already running for this row. canceling");
            } else {
                Logger.warn("animation is running for another row. animationRowId=" + animationRowId + ", requested=" + rowId);
            }
            anim.cancel();
            model.afterAnimation(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("restarting animateExpand(index=" + index + ")");
                    animateExpand(expand, index, callback);
                }
            });
            return;
        } else if (isRelaxed) {
            Logger.debug(" no animation already running - fine");
        }

        // Lets the model ready the row before the expansion is recorded into the new animation.
        model.prepareRow(index);

        anim = new PartitionRowAnimation(rowId, recyclerView);
        model.applyExpansion(index, row, anim, false);

        // The callback runs only as the end action of this animation, so a caller's follow-up work
        // waits until the rows have settled.
        anim.setEndAction(callback);

        if (anim.isRunnable()) {
            recyclerView.startAnimation(anim);
        } else {
            anim.runNow();
        }
    }

    /**
     * Collapses the section or subsection identified by rowId. The request is silently dropped
     * while another row animation is running, and when no matching row is on screen.
     */
    void hidePositions(PartitionRow.RowIdentity rowId) {
        PartitionRowAnimation anim = (PartitionRowAnimation) recyclerView.getAnimation();
        if (anim == null || anim.hasEnded()) {

            int index = findRowPosition(rowId);
            if (index != -1) {
                PartitionRow row = getItem(index);
                String rowKey = row.getKey();
                anim = new PartitionRowAnimation(rowKey, recyclerView);
                getModel().collapseRow(index, row, anim);

                if (anim.isRunnable()) {
                    recyclerView.startAnimation(anim);
                } else {
                    anim.runNow();
                }
            }
        }
    }

    @Override
    public boolean applySort(TableColumn<PartitionRow> column, Boolean isAscending) {
        if (column instanceof SymbolColumn) {
            // The model's second argument is true only for an explicit Boolean.FALSE: null and
            // TRUE both give false. Symbol and unrealized P&L columns have fixed keys; other
            // sortable columns derive a key from their non-empty sort id and order.
            return getModel().sortBy(SortKey.SYMBOL, isAscending != null && !isAscending);
        } else if (column instanceof UnrealizedPnlColumn) {
            return getModel().sortBy(SortKey.UPNL, isAscending != null && !isAscending);
        } else if (column instanceof SortableColumn) {
            SortableColumn sc = (SortableColumn) column;
            String sortId = sc.getSortId();
            if (Logger.isNotEmpty(sortId)) {
                SortKey key = SortKey.forColumn(sortId, sc.getSortOrder());
                return getModel().sortBy(key, isAscending != null && !isAscending);
            }
        }
        // Any column that reached no model sort, including a sortable column with an empty sort
        // id, is reported as unsupported by returning false.
        Logger.debug("Portfolio doesn't support sorting by column with id=" + column.getColumnId() + " & Column Name=" + column.getName());
        return false;
    }

    void applyModelUpdate(PartitionRow.PositionRow model) {
        getModel().applyModelUpdate(model);
    }

    /**
     * Matches rowId's key only against section and subsection rows, scanning top to bottom and
     * returning the first hit; position and other rows are never matched, and -1 means not found.
     */
    private int findRowPosition(PartitionRow.RowIdentity rowId) {
        String id = rowId.getKey();
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            PartitionRow row = getItem(i);
            PartitionRowType type = row.getRowType();
            if (type == PartitionRowType.SUBSECTION) {
                if (Logger.equal(id, row.getSubsection().getKey())) {
                    return i;
                }
            } else if (type == PartitionRowType.SECTION) {
                if (Logger.equal(id, row.getSection().getKey())) {
                    return i;
                }
            }
        }
        return -1;
    }

    void setPortfolioPaused(final boolean isPaused) {
        // Deferred through postAction, and skipped if the adapter is no longer alive by the time
        // it runs, so the activity is not touched after teardown.
        postAction(new Runnable() {
            @Override
            public void run() {
                if (isAlive()) {
                    getActivity().setPaused(isPaused);
                }
            }
        });
    }

    @Override
    public boolean setFireDataChangedEventPaused(boolean isPaused, boolean fireIfResume) {
        if (Control.isRelaxedMode()) logger.info("setFireDataChangedEventPaused(" + isPaused + " allowNotify:" + fireIfResume + ")");
        if (isPaused && isAnimating(recyclerView)) {
            if (Control.isRelaxedMode()) logger.info(" pause FireDataChangedEvent cancelled - haveRunningAnimation");
            return false;
        } else {
            return super.setFireDataChangedEventPaused(isPaused, fireIfResume);
        }
    }

    @Override
    protected RowCallbacks<PartitionRow, ContractId, RowKey> createCallbacks() {
        return new PartitionedRowCallbacks();
    }

    /**
     * Row callbacks. Only POSITION rows get a per-row holder, view type 4 additionally gets
     * the legs holder, and the pie's (9) the row spec's holder.
     */
    private class PartitionedRowCallbacks extends RowCallbacks<PartitionRow, ContractId, RowKey> {

        @Override
        protected TableViewHolder createRowHolder(View itemView, PartitionRow row) {
            return row.getRowType() == PartitionRowType.POSITION ? new PositionTableViewHolder(itemView) : null;
        }

        @Override
        protected TableViewHolder createRowHolderForType(View itemView, int viewType) {
            return viewType == 4 ? createLegsHolder(itemView) : viewType == 9 ? new PartitionedPortfolioRowSpec().createViewHolder(itemView) : null;
        }

        @Override
        protected KeyedSubscription<?, ContractId, RowKey> getSubscription() {
            return controller.getSubscription();
        }

        @Override
        public void onRefresh() {
            refreshRows();
        }

        @Override
        public void onRowUpdated(PartitionRow row) {
            handleRowUpdate(row);
        }

        @Override
        public boolean onRowsUpdated(int model, List<PartitionRow> rows) {
            boolean hasColumnLayoutChanges = super.onRowsUpdated(model, rows);
            getModel().setSortIndex(getSortIndex());
            return hasColumnLayoutChanges;
        }

        private PositionTableViewHolder createLegsHolder(View itemView) {
            // The legs label lives in the item view's parent, not in the item itself, and is
            // looked up once when the holder is created. On each bind it is shown only when the
            // bound position reports legs; a null data object hides it.
            View legsLabelView = ((ViewGroup) itemView.getParent()).findViewById(R.id.legs_label);
            return new PositionTableViewHolder(itemView) {
                @Override
                public void bindRow(DataRow<PositionData, RowKey> row) {
                    super.bindRow(row);
                    PositionData positionData = row.getData();
                    boolean hasLegs = positionData != null && (positionData.getRow()).getPosition().hasLegs();
                    ViewUtils.setVisible(legsLabelView, hasLegs);
                }
            };

        }

    }

    /**
     * Holder for section and subsection rows that carries a header binder next to the row binder.
     */
    private class PositionRowViewHolder extends BaseTableAdapter<PartitionRow>.ViewHolderBase {
        private final BaseTableAdapter<PartitionRow>.HeaderBinder callback;

        PositionRowViewHolder(View itemView, BaseTableAdapter<PartitionRow>.RowBinder rowBinder, BaseTableAdapter<PartitionRow>.HeaderBinder callback) {
            super(itemView, rowBinder, null);
            this.callback = callback;
        }

        @Override
        public void bind(PartitionRow data, int modelColumnCount) {
            // The header is updated after each row bind, so a recycled holder never shows the
            // previous row's header.
            super.bind(data, modelColumnCount);
            callback.update();

        }
    }
}
