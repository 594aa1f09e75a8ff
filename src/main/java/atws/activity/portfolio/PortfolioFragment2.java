/*
 * Wraps a PortfolioTableModel for the portfolio screen and passes sort, filter, column and
 * selection changes from the screen to that model. The constructor builds a PortfolioEventRelay
 * first and hands it to the model, so account data-change events reach the screen's bridge through
 * the relay. PortfolioRow turns each contract into a tree row. When partitions are enabled, a row
 * also builds child rows from the contract's own children.
 */
package atws.activity.portfolio;

import android.os.Handler;

import account.Account;
import account.AccountEvents;

import alerts.model.AlertItem;

import atws.shared.activity.bridge.SharedActivityBridge;
import atws.shared.activity.partitions.PartitionSettings;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.portfolio.PortfolioTableModel;
import atws.shared.ui.table.TableRowSource;

import columns.ColumnSet;

import app.position.ContractItem;
import app.position.PositionData;

import account2.Control;

import datamodel.tree.rows.TreeRow;

import utils.Logger;

import sorting.SortingDirection;
import portfolio.SortMethod;

import java.util.ArrayList;
import java.util.List;

public class PortfolioFragment2 extends PortfolioPresenter {

    /**
     * Created once per presenter and shared with the model. Both the model and setColumnOrder use
     * this same instance.
     */
    private final PortfolioEventRelay relay;

    PortfolioEventRelay getRelay() {
        return relay;
    }

    PortfolioFragment2(PortfolioFragment activity, SortMethod sortingType, SortingDirection sortingDirection,
                       boolean justUpdatePrices, int topSymbolPos, int topVisibleRow, Integer detailsInternalId, Integer selectedId,
                       ColumnSet columnSet, SharedActivityBridge bridge) {
        super(activity);
        // The relay must exist before setModel, because the model constructor receives it.
        relay = new PortfolioEventRelay(bridge);
        setModel(new PortfolioTableModel(this, columnSet, sortingType, sortingDirection, justUpdatePrices, topSymbolPos,
                topVisibleRow, detailsInternalId, selectedId, relay, SharedActivityBridge.getInstance()));
    }

    public SortMethod getSortingType() {
        return getModel().getSortingType();
    }

    public Account getPortfolioData() {
        return getModel().getPortfolioData();
    }

    public SortingDirection getSortingDirection() {
        return getModel().getSortingDirection();
    }

    public void setSortingDirection(final SortingDirection sortingDirection) {
        applySortingDirection(sortingDirection, false);
    }

    /**
     * Returns true only if the direction was stored and applied. Before the model has its first
     * snapshot, the call is logged and dropped, and nothing is persisted.
     */
    boolean applySortingDirection(final SortingDirection sortingDirection, boolean fireUpdate) {
        boolean applied = false;
        if (getModel().isSnapshotReceived()) {
            // Persisted before the model re-sorts, so the saved setting matches what is shown even
            // if the model call throws.
            AppPersistentSettings.sortingSettings.saveSortingDirection(sortingDirection, fireUpdate);
            getModel().applySortingDirection(sortingDirection, fireUpdate);
            applied = true;
        } else {
            Logger.error("sortingTypeChanged ignored - snapshot not yet received");
        }
        return applied;
    }

    public void setSortingType(final SortMethod sortingType) {
        getModel().setSortingType(sortingType);
    }

    public int getSortColumn() {
        return getModel().getSortColumn();
    }

    public void setFilterText(final String filterText) {
        getModel().setFilterText(filterText);
    }

    public void refreshData() {
        getModel().refresh();
    }

    public void setColumnOrder(String[] columnNames) {
        getModel().setColumnOrder(columnNames, relay);
    }

    public void setSortField(ColumnSet sortColumn) {
        getModel().setSortField(sortColumn);
    }

    public void setSelectedSymbol(String symbol) {
        getModel().setSelectedSymbol(symbol);
    }

    @Override
    public TreeRow createRow(ContractItem contract) {
        return new PortfolioRow(contract);
    }

    /**
     * Receives account data-change callbacks on any thread and hands them to the bridge on the
     * thread that built the relay. release() and attach() swap the bridge without unregistering
     * the listener.
     */
    static class PortfolioEventRelay implements AccountEvents.Listener {
        private SharedActivityBridge bridge;
        private final Handler handler;

        PortfolioEventRelay( final SharedActivityBridge bridge ) {
            this.bridge = bridge;
            // A no-argument Handler binds to the Looper of the constructing thread, so the
            // presenter must be created on a thread that has one.
            this.handler = new Handler();
        }

        /**
         * Callbacks still in flight are then dropped, because run() checks the bridge when it
         * executes, not when it is posted.
         */
        public void release() {
            bridge = null;
        }

        public void attach( final SharedActivityBridge bridge ) {
            this.bridge = bridge;
        }

        @Override
        public void onDataChanged(final String fcmId, final String messageType, final String messageId, final String selectedAccount) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // handle the message only when it belongs to the currently selected account
                    Account currentSelectedAccount = Control.getInstance().getSelectedAccount();
                    // A null selectedAccount passes for every account. Otherwise it must equal the
                    // display name of the account selected at run time. For example, "U1" is
                    // dropped while "U2" is selected, or while no account is selected.
                    if (bridge != null && (selectedAccount == null || currentSelectedAccount != null && selectedAccount.equals(currentSelectedAccount.getDisplayName()))) {
                        bridge.onDataChanged(fcmId, messageType, messageId);
                    }
                }
            } );
        }
    }

    /**
     * A row is a partition only when it was built from PositionData, as the child rows made in
     * getChildren are.
     */
    static class PortfolioRow extends TreeRow implements TableRowSource {

        private List<PortfolioRow> children;
        private final boolean isPartition;

        @Override
        public Object getData() {
            return createAlertItem();
        }

        @Override
        public String toString() {
            return "PortfolioRow[position=" + getPosition() + "]";
        }

        @Override
        public List<PortfolioRow> getChildren() {
            // The list is created lazily and then reused. Callers get the same instance, which may
            // be cleared and refilled later.
            if (children == null) {
                children = new ArrayList<>();
            }
            ContractItem contract = getPosition().getItem();
            // Rebuilds only when partitions are on and the cached count differs from the
            // contract's child count. For example, 2 cached rows against 3 children triggers a
            // full rebuild, while equal counts return the cached rows unchanged.
            if (PartitionSettings.isPartitionsEnabled() && contract != null && (children.size() != contract.getChildren().size())) {
                children.clear();
                for (ContractItem child : contract.getChildren().values()) {
                    PositionData portfolioPositionRow = new PositionData();
                    portfolioPositionRow.setItem(child);
                    PortfolioRow treeRow = new PortfolioRow(portfolioPositionRow);
                    children.add(treeRow);
                }
            }
            return children;
        }

        @Override
        public boolean isPartition() {
            return isPartition;
        }

        @Override
        public boolean isSelectable() {
            return super.isSelectable() && !isHidden();
        }

        PortfolioRow(ContractItem item) {
            super(item);
            this.isPartition = false;
            // Fills the child list right away for top-level rows. Partition rows built by the
            // other constructor skip this.
            getChildren();
        }

        PortfolioRow(PositionData data) {
            super(data);
            this.isPartition = true;
        }

        public AlertItem createAlertItem() {
            ContractItem contract = getContract();
            // A contract with an empty symbol yields null, so getData can return null.
            return contract.isSymbolEmpty() ? null : new AlertItem(contract);
        }

        @Override
        public int getChildCount() {
            // Reports the contract's position count, which is not the size of the list getChildren
            // returns.
            return getContract().getPositionCount();
        }
    }
}
