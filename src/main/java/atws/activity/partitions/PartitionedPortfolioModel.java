package atws.activity.partitions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.position.ContractItem;
import app.position.PositionData;

import atws.activity.portfolio.PortfolioPresenter;
import atws.shared.activity.partitions.PartitionRow;
import atws.shared.activity.partitions.PartitionRowAnimation;
import atws.shared.activity.partitions.PartitionRowType;
import atws.shared.activity.partitions.PieData;
import atws.shared.chart.ChartStyle;
import atws.shared.ui.table.BaseTableAdapter;
import atws.shared.ui.table.RowCallbacks;
import atws.shared.ui.table.TableRow;
import atws.shared.ui.table.TableView;
import atws.shared.portfolio.PortfolioTableModel;

import columns.ColumnSet;

import data.PositionHolder;

import messages.fix.FixTags;
import messages.tags.MessageTags;

import position.PositionPartition;

import sort.SortKey;

import ui.color.ColorParser;

import utils.Logger;
import utils.NumberParser;

/**
 * The rows of the partitioned portfolio: sections, their subsections and positions, pies and the
 * wizard. It keeps them all and hands its table those whose section (and subsection) are expanded; a row's
 * expansion or collapse is applied when its animation ends, and requests that come meanwhile wait
 * for it. Positions are sorted within their subsection.
 */
public class PartitionedPortfolioModel extends TableRow<ColumnSet, String> {
    private final List<PartitionRow> m_allRows = new ArrayList<>();
    private final List<PartitionRow> m_visibleRows = new ArrayList<>();
    private final List<Runnable> m_afterAnimation = new ArrayList<>();
    private int m_runningAnimations;
    private SortKey m_sortKey;
    private boolean m_descending;
    private int m_sortIndex;
    /** the selected account's positions (the portfolio's positions stream), a position row each */
    private final PortfolioPresenter m_positions;

    PartitionedPortfolioModel(PartitionedPortfolioAdapter adapter, ColumnSet columnSet, int sortIndex) {
        super((TableView) adapter);
        setRowModel(columnSet);
        m_sortIndex = sortIndex;
        m_positions = new PortfolioPresenter((TableView) adapter) {
            {
                setModel(new PortfolioTableModel(this, columnSet, null, null, false, 0, 0, null, null, null, null));
            }

            /**
             * A position row each: a position held in partitions (its row's PRICE_HISTORY) under each of its partitions'
             * sections, with that partition's amount, market value and unrealized P&L; the others before the sections;
             * first the partitions' pie, each partition's share of their market value in its colour.
             */
            @Override
            public void onRowsChanged() {
                final List<PartitionRow> rows = new ArrayList<>();
                Map<String, List<PartitionRow>> sections = new LinkedHashMap<>();
                Map<String, Double> shares = new LinkedHashMap<>();
                Map<String, Integer> colors = new LinkedHashMap<>();
                for (ContractItem item : getModel().getPositions()) {
                    String entries = item.getValue(MessageTags.PRICE_HISTORY.tagId());
                    if (entries == null) {
                        rows.add(positionRow(item, item.getSymbol(), null));
                        continue;
                    }
                    PositionHolder partitions = new PositionHolder();
                    partitions.update(entries);
                    for (PositionPartition partition : partitions.getPartitions()) {
                        ContractItem part = new ContractItem();
                        part.add(item);
                        part.set(FixTags.POSITION_COUNT.create((int) Math.round(NumberParser.parseDouble(partition.getPosition()))));
                        part.set(FixTags.MARKET_VALUE.create(partition.getMarketValue()));
                        part.set(FixTags.UNREALIZED_PNL.create(partition.getUnrealizedPnl()));
                        shares.merge(partition.getName(), NumberParser.parse(partition.getMarketValue()), Double::sum);
                        colors.put(partition.getName(), ColorParser.parse(partition.getColor()));
                        List<PartitionRow> section = sections.get(partition.getName());
                        if (section == null) {
                            section = new ArrayList<>();
                            sections.put(partition.getName(), section);
                        }
                        section.add(positionRow(part, partition.getName() + "/" + item.getSymbol(), new PartitionRow.RowIdentity(partition.getName(), true)));
                    }
                }
                if (!shares.isEmpty()) {
                    PartitionRow pie = new PartitionRow(PartitionRowType.PIE, "pie", null, null, null, null);
                    pie.setPie(PieData.create(ChartStyle.fromContext(adapter.getHostActivity()), new ArrayList<>(shares.keySet()),
                            new ArrayList<>(shares.values()), new ArrayList<>(colors.values())));
                    rows.add(0, pie);
                }
                for (Map.Entry<String, List<PartitionRow>> section : sections.entrySet()) {
                    PartitionRow heading = new PartitionRow(PartitionRowType.SECTION, section.getKey(), null, new PartitionRow.RowIdentity(section.getKey(), true), null, null);
                    heading.onExpandedChanged(!collapsed(section.getKey()));
                    rows.add(heading);
                    rows.addAll(section.getValue());
                }
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        setRows(rows);
                    }
                });
            }
        };
    }

    private static PartitionRow positionRow(ContractItem item, String key, PartitionRow.RowIdentity section) {
        PositionData position = new PositionData();
        position.setItem(item);
        return new PartitionRow(PartitionRowType.POSITION, key, position, section, null, null);
    }

    /**
     * Whether the user collapsed the section of that name (its rows come again with each change of the positions).
     */
    private boolean collapsed(String section) {
        synchronized (m_allRows) {
            for (PartitionRow row : m_allRows) {
                if (row.getRowType() == PartitionRowType.SECTION && section.equals(row.getKey())) {
                    return !row.isExpanded();
                }
            }
        }
        return false;
    }

    /**
     * Asks for the positions again; their rows come with the answer.
     */
    @Override
    public void loadRows() {
        m_positions.refresh();
    }

    public List<PartitionRow> getVisibleRows() {
        return m_visibleRows;
    }

    /**
     * The rows the server sent, in order: each section before its rows.
     */
    public void setRows(List<PartitionRow> rows) {
        synchronized (m_allRows) {
            m_allRows.clear();
            m_allRows.addAll(rows);
        }
        updateModel();
    }

    /**
     * Rebuilds the visible rows from the expansion of the sections and subsections.
     */
    public void updateModel() {
        List<PartitionRow> visible = new ArrayList<>();
        boolean sectionOpen = true;
        boolean subsectionOpen = true;
        synchronized (m_allRows) {
            for (PartitionRow row : m_allRows) {
                PartitionRowType type = row.getRowType();
                if (type == PartitionRowType.SECTION) {
                    visible.add(row);
                    sectionOpen = row.isExpanded();
                    subsectionOpen = true;
                } else if (type == PartitionRowType.SUBSECTION) {
                    if (sectionOpen) {
                        visible.add(row);
                    }
                    subsectionOpen = row.isExpanded();
                } else if (sectionOpen && subsectionOpen) {
                    visible.add(row);
                }
            }
        }
        sortPositions(visible);
        synchronized (m_visibleRows) {
            m_visibleRows.clear();
            m_visibleRows.addAll(visible);
        }
        // the table shows the visible rows (its row callbacks take them)
        TableView table = getTableView();
        if (table instanceof BaseTableAdapter) {
            @SuppressWarnings("unchecked")
            RowCallbacks<PartitionRow, ?, ?> callbacks = ((BaseTableAdapter<PartitionRow>) table).getCallbacks();
            if (callbacks != null) {
                callbacks.onRowsUpdated(0, visible);
            }
        }
    }

    public boolean hasRunningAnimation() {
        return m_runningAnimations > 0;
    }

    /**
     * Runs the action once no row animation is running (at once when none is).
     */
    public void afterAnimation(Runnable action) {
        if (hasRunningAnimation()) {
            m_afterAnimation.add(action);
        } else {
            action.run();
        }
    }

    public void prepareRow(int index) {
        if (index < 0 || index >= m_visibleRows.size()) {
            Logger.warn("prepareRow: no row " + index);
        }
    }

    /**
     * Expands a collapsed section or subsection, or collapses an expanded one, when its animation
     * ends.
     */
    public void applyExpansion(int index, final PartitionRow row, PartitionRowAnimation animation, boolean userClick) {
        if (row.isExpandable()) {
            setExpanded(row, !row.isExpanded(), animation);
        }
    }

    public void collapseRow(int index, PartitionRow row, PartitionRowAnimation animation) {
        if (row.isExpanded()) {
            setExpanded(row, false, animation);
        }
    }

    private void setExpanded(final PartitionRow row, final boolean expanded, PartitionRowAnimation animation) {
        m_runningAnimations++;
        animation.addAction(new Runnable() {
            @Override
            public void run() {
                row.onExpandedChanged(expanded);
                updateModel();
                refreshRows();
                m_runningAnimations--;
                if (m_runningAnimations == 0) {
                    List<Runnable> waiting = new ArrayList<>(m_afterAnimation);
                    m_afterAnimation.clear();
                    for (Runnable action : waiting) {
                        action.run();
                    }
                }
            }
        });
    }

    /**
     * Sorts the positions by the key; false when the table is sorted so already.
     */
    public boolean sortBy(SortKey key, boolean descending) {
        if (key.equals(m_sortKey) && descending == m_descending) {
            return false;
        }
        m_sortKey = key;
        m_descending = descending;
        updateModel();
        refreshRows();
        return true;
    }

    private void sortPositions(List<PartitionRow> rows) {
        final SortKey key = m_sortKey;
        if (key == null) {
            return;
        }
        Comparator<PartitionRow> comparator = new Comparator<PartitionRow>() {
            @Override
            public int compare(PartitionRow a, PartitionRow b) {
                int result = SortKey.SYMBOL.equals(key) ? String.valueOf(a.getLabel()).compareTo(String.valueOf(b.getLabel()))
                        : Double.compare(NumberParser.parse(a.getContract().getUnrealizedPnl()), NumberParser.parse(b.getContract().getUnrealizedPnl()));
                return m_descending ? -result : result;
            }
        };
        int start = 0;
        while (start < rows.size()) {
            while (start < rows.size() && rows.get(start).getRowType() != PartitionRowType.POSITION) {
                start++;
            }
            int end = start;
            while (end < rows.size() && rows.get(end).getRowType() == PartitionRowType.POSITION) {
                end++;
            }
            Collections.sort(rows.subList(start, end), comparator);
            start = end;
        }
    }

    /**
     * A position's data changed: its row is shown again.
     */
    public void applyModelUpdate(PartitionRow.PositionRow position) {
        synchronized (m_visibleRows) {
            for (PartitionRow row : m_visibleRows) {
                if (Logger.isEqual(row.getKey(), position.getKey())) {
                    getTableView().updateRow(row);
                }
            }
        }
    }

    public void setSortIndex(int sortIndex) {
        m_sortIndex = sortIndex;
    }

    public int getSortIndex() {
        return m_sortIndex;
    }

    /**
     * Drops the rows and loads them again.
     */
    public void refresh() {
        synchronized (m_allRows) {
            m_allRows.clear();
        }
        updateModel();
        loadRows();
        refreshRows();
    }
}
