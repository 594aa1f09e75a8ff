package atws.shared.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import account.Account;
import account.AccountEvents;

import account2.Control;

import app.position.ContractItem;
import app.position.PositionHandler;

import atws.activity.portfolio.PortfolioPresenter;
import atws.shared.activity.bridge.SharedActivityBridge;
import atws.shared.persistent.AppPersistentSettings;

import columns.ColumnSet;

import messages.FeaturesMessage;
import messages.FixFields;
import messages.FixMessageBuffer;
import messages.fix.FixTags;

import portfolio.PortfolioMode;
import portfolio.SortMethod;

import sorting.SortColumn;
import sorting.SortOrder;
import sorting.SortingDirection;

import utils.Logger;
import utils.NumberParser;

/**
 * The positions a portfolio table shows: it asks the server for the positions stream (FIX message
 * type o, the query of appendFilterQuery in EXTRA_FILTER), keeps a position a row (the first answer
 * lists them, each later message brings new or changed ones), and gives its presenter the rows that
 * pass the filter text, in the order of the sort method and direction, at most getRowLimit of them.
 */
public abstract class BaseFilter {
    private static final int ROW_LIMIT = 50;

    private final PortfolioPresenter m_presenter;
    private final List<ContractItem> m_positions = new ArrayList<>();
    private final Set<Integer> m_checkedRows = new HashSet<>();
    private final AccountEvents.Listener m_accountListener;
    private final SharedActivityBridge m_bridge;
    private ColumnSet m_columnSet;
    private SortColumn m_sortColumn;
    private SortOrder m_sortOrder;
    private boolean m_sortByColumn;
    private SortingDirection m_sortingDirection = SortingDirection.ASCENDING;
    private ColumnSet m_sortField;
    private String[] m_columnOrder;
    private String m_filterText = "";
    private String m_selectedSymbol;
    private PortfolioMode m_portfolioMode = PortfolioMode.STANDARD;
    private int m_rowToScrollTo;
    private volatile boolean m_subscribed;
    private volatile boolean m_snapshotReceived;

    private final PositionHandler m_handler = new PositionHandler() {
        @Override
        public void onMessage(FeaturesMessage message) {
            onPositions(message.getFields());
        }
    };

    protected BaseFilter(PortfolioPresenter presenter, ColumnSet columnSet, SortColumn sortColumn, SortOrder sortOrder, boolean sortClicked,
            int rowToScrollTo, int offsetFromTop, Integer scrolledReqId, Integer visibleDialogReqId, AccountEvents.Listener accountListener,
            SharedActivityBridge bridge) {
        m_presenter = presenter;
        m_columnSet = columnSet;
        m_sortColumn = sortColumn;
        m_sortOrder = sortOrder;
        m_rowToScrollTo = rowToScrollTo;
        m_accountListener = accountListener;
        m_bridge = bridge;
        if (bridge != null) {
            bridge.setListener(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
        if (sortClicked && sortOrder == SortOrder.DESCENDING) {
            m_sortingDirection = SortingDirection.DESCENDING;
        }
    }

    /**
     * Appends this table's part of the subscription query (terms joined by the field separator).
     */
    protected abstract void appendFilterQuery(StringBuilder query);

    /**
     * Whether the table shows only the default filter's rows; null when it has no default filter.
     */
    protected abstract Boolean getDefaultFilter();

    /**
     * The selected account's term of the query.
     */
    protected void appendBaseFilter(StringBuilder query) {
        Account account = getPortfolioData();
        if (account != null) {
            query.append("ACCT=").append(account.getName());
        }
    }


    public Account getPortfolioData() {
        return Control.getInstance().getSelectedAccount();
    }

    public ColumnSet getColumnSet() {
        return m_columnSet;
    }

    public void setColumnSet(ColumnSet columnSet) {
        m_columnSet = columnSet;
    }

    /**
     * Asks for the positions once; later messages update the rows.
     */
    public void subscribe() {
        if (!m_subscribed) {
            m_subscribed = true;
            FixMessageBuffer request = new FixMessageBuffer("o");
            StringBuilder query = new StringBuilder();
            appendFilterQuery(query);
            if (query.length() > 0) {
                request.add(FixTags.EXTRA_FILTER.create(query.toString()));
            }
            Control.getInstance().send(request, m_handler);
        }
    }

    public void unsubscribe() {
        m_subscribed = false;
    }

    /**
     * Drops the rows and asks for the positions again.
     */
    public void refresh() {
        synchronized (m_positions) {
            m_positions.clear();
        }
        m_snapshotReceived = false;
        m_subscribed = false;
        subscribe();
    }

    public boolean isSnapshotReceived() {
        return m_snapshotReceived;
    }

    private void onPositions(FixFields fields) {
        if (!m_subscribed) {
            return;
        }
        String error = FixTags.ERROR_TEXT.get(fields);
        if (error != null) {
            Logger.warn("portfolio: " + error);
            return;
        }
        int symbolTag = FixTags.SYMBOL.tagId();
        ContractItem item = null;
        List<ContractItem> items = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            int tag = fields.tagAt(i);
            if (tag == symbolTag) {
                item = new ContractItem();
                items.add(item);
            }
            if (item != null) {
                item.add(FixTags.definitionOf(tag).toField(fields.stringAt(i)));
            }
        }
        synchronized (m_positions) {
            for (ContractItem position : items) {
                int index = indexOf(position.getSymbol(), position.getAccount());
                if (index >= 0) {
                    m_positions.set(index, position);
                } else {
                    m_positions.add(position);
                }
            }
        }
        m_snapshotReceived = true;
        m_presenter.onRowsChanged();
    }

    private int indexOf(String symbol, String account) {
        for (int i = 0; i < m_positions.size(); i++) {
            ContractItem position = m_positions.get(i);
            if (Logger.isEqual(symbol, position.getSymbol()) && Logger.isEqual(account, position.getAccount())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The positions the table shows: those whose symbol holds the filter text (any case), zero
     * positions only when they are shown, sorted, and at most getRowLimit of them.
     */
    public List<ContractItem> getPositions() {
        List<ContractItem> rows = new ArrayList<>();
        String filter = m_filterText.toUpperCase(Locale.US);
        boolean zeroShown = AppPersistentSettings.INSTANCE.isZeroPositionsShown();
        synchronized (m_positions) {
            for (ContractItem position : m_positions) {
                String label = Logger.isEmpty(position.getLocalSymbol()) ? position.getSymbol() : position.getLocalSymbol();
                if (!label.toUpperCase(Locale.US).contains(filter)) {
                    continue;
                }
                if (!zeroShown && position.getPositionCount() == 0) {
                    continue;
                }
                rows.add(position);
            }
        }
        Collections.sort(rows, comparator(getSortMethod()));
        if (m_sortingDirection == SortingDirection.DESCENDING) {
            Collections.reverse(rows);
        }
        return rows.size() > getRowLimit() ? rows.subList(0, getRowLimit()) : rows;
    }

    private static Comparator<ContractItem> comparator(final SortMethod method) {
        return new Comparator<ContractItem>() {
            @Override
            public int compare(ContractItem a, ContractItem b) {
                if (method == SortMethod.SYMBOL) {
                    return String.valueOf(a.getLocalSymbol()).compareTo(String.valueOf(b.getLocalSymbol()));
                }
                return Double.compare(valueOf(b, method), valueOf(a, method));
            }
        };
    }

    private static double valueOf(ContractItem item, SortMethod method) {
        String text = method == SortMethod.MARKET_VALUE ? item.getMarketValue()
                : method == SortMethod.UNREALIZED_PNL ? item.getUnrealizedPnl()
                : method == SortMethod.DAILY_PNL ? item.getRealizedPnl()
                : String.valueOf(item.getPositionCount());
        double value = NumberParser.parseDouble(text);
        return value == Double.MAX_VALUE ? 0 : value;
    }

    public int getRowLimit() {
        return ROW_LIMIT;
    }

    public void setFilterText(String filterText) {
        m_filterText = filterText == null ? "" : filterText.trim();
        m_presenter.onRowsChanged();
    }


    public SortMethod getSortMethod() {
        return AppPersistentSettings.INSTANCE.getSortMethod();
    }

    public void setSortMethod(SortMethod sortMethod) {
        AppPersistentSettings.INSTANCE.setSortMethod(sortMethod);
        m_presenter.onRowsChanged();
    }


    public void setPortfolioMode(PortfolioMode portfolioMode) {
        m_portfolioMode = portfolioMode;
        m_presenter.onRowsChanged();
    }


    public void setRowChecked(int position, boolean checked) {
        if (checked) {
            m_checkedRows.add(position);
        } else {
            m_checkedRows.remove(position);
        }
    }



    /**
     * The sort method the rows are ordered by (kept in the app settings).
     */
    public SortMethod getSortingType() {
        return getSortMethod();
    }

    /**
     * Sorts by the method from now on, no longer by a clicked column; the rows are shown again at the next change.
     */
    public void setSortingType(SortMethod sortingType) {
        if (sortingType != null) {
            AppPersistentSettings.INSTANCE.setSortMethod(sortingType);
        }
        m_sortByColumn = false;
    }

    public SortingDirection getSortingDirection() {
        return m_sortingDirection;
    }

    public void applySortingDirection(SortingDirection sortingDirection, boolean fireUpdate) {
        m_sortingDirection = sortingDirection;
        if (fireUpdate) {
            m_presenter.onRowsChanged();
        }
    }

    /**
     * The index of the column the table is sorted by, in the column order; -1 when it is sorted by
     * its sort method.
     */
    public int getSortColumn() {
        if (!m_sortByColumn || m_sortField == null || m_columnSet == null) {
            return -1;
        }
        return m_columnSet.getItems().indexOf(m_sortField.getItems().isEmpty() ? null : m_sortField.getItems().get(0));
    }

    public void setSortField(ColumnSet sortField) {
        m_sortField = sortField;
        m_sortByColumn = true;
    }

    public void setColumnOrder(String[] columnNames, AccountEvents.Listener listener) {
        m_columnOrder = columnNames;
    }


    public void setSelectedSymbol(String symbol) {
        m_selectedSymbol = symbol;
    }




}
