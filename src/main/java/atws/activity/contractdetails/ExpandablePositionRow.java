/*
 * Position row with a collapsible detail section for average price, market value, daily,
 * unrealized and realized PnL, and cost basis. A chevron, and a header if the layout has one,
 * toggle the section. Callers push values through updateRowFields, which sets the record and
 * amount through the base class, fills each field and colors the PnL-like cells by halted, delayed
 * or frozen state. clearValues blanks every field and resets the amount to zero.
 */
package atws.activity.contractdetails;

import android.view.View;

import utils.Logger;

import atws.app.AppInstance;
import atws.app.R;
import atws.shared.activity.detail.ValueLabelRow;
import atws.shared.activity.detail.ValueRow;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.ui.component.ChevronDrawable;
import atws.shared.ui.component.ChevronView;
import atws.shared.ui.table.TableRowSource;
import atws.shared.ui.table.TableRows;

import account2.ContractRecord;
import account2.Control;

public class ExpandablePositionRow extends PositionRowBase {

    /**
     * Starts true, so the first toggle collapses the section.
     */
    private boolean expanded = true;

    private final View view;
    private final ChevronView chevron;

    private final ValueRow avgPxField;
    private final ValueRow mktValField;
    /**
     * Stays null unless PnL is enabled and the layout has a daily PnL view. Every use checks for
     * null.
     */
    private ValueRow dailyPnlField;
    private ValueRow unrlPnlField;
    private final ValueRow cstBasField;
    private ValueRow rrlPnlField;

    private TableRowSource row;

    private final View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View sectionWrapper = view.findViewById(R.id.position_section_wrapper);
            // Without a wrapper view the click is ignored, and neither the flag nor the chevron
            // changes.
            if (sectionWrapper != null) {
                if (expanded) {
                    expanded = false;
                    sectionWrapper.setVisibility(View.GONE);
                    chevron.setDirection(ChevronDrawable.Direction.DOWN);
                } else {
                    expanded = true;
                    sectionWrapper.setVisibility(View.VISIBLE);
                    chevron.setDirection(ChevronDrawable.Direction.UP);
                }
            }
        }
    };

    public ExpandablePositionRow(View view) {
        super(view);
        this.view = view;
        chevron = (ChevronView) view.findViewById(R.id.position_expand_button);

        avgPxField = new ValueLabelRow(view, R.id.avg_px, R.string.AVG_PX_LABEL_LONG);
        mktValField = new ValueLabelRow(view, R.id.mkt_val, R.string.MKT_VALUE);
        if (AppInstance.getInstance().isPnlEnabled()) {
            if (view.findViewById(R.id.daily_pnl) != null) {
                // The label follows the daily PnL setting, chosen only here, so changing the
                // setting later does not relabel an existing row.
                dailyPnlField = new ValueLabelRow(view, R.id.daily_pnl, AppPersistentSettings.instance.showsDailyPnl() ? R.string.PnL : R.string.PnLSuff);
            }
        }
        unrlPnlField = new ValueLabelRow(view, R.id.unrl_pnl, R.string.UNRL_PNL_LABEL_LONG);
        rrlPnlField = new ValueLabelRow(view, R.id.rrl_pnl, R.string.RL_PNL_LABEL_LONG);
        cstBasField = new ValueLabelRow(view, R.id.cst_bas, R.string.CST_BAS_LABEL_SHORT);

        // Listeners are attached only when the chevron exists, so a layout without one cannot
        // toggle, even if it has the header.
        if (chevron != null) {
            chevron.setOnClickListener(toggleListener);
            View expandHeader = view.findViewById(R.id.position_section_header);
            if (expandHeader != null) {
                expandHeader.setOnClickListener(toggleListener);
            }
        }
    }

    private TableRowSource getRow(final ContractRecord record) {
        // The row source is created once and captures the record from the first call. Later calls
        // with another record still report the first record's priority.
        if (row == null) {
            row = new TableRowSource() {
                @Override
                public int getPriority() {
                    return record.getPriority();
                }
            };
        }
        return row;
    }

    protected void updateRowNoExtra(ContractRecord rec, int liveType, String amount, String avgPx, String mktVal, String unrlPnl, String cstBas, String rrlPnl) {
        // Passing null for daily PnL leaves the daily field's text and colors as they were.
        updateRowFields(rec, liveType, amount, avgPx, mktVal, null, unrlPnl, cstBas, rrlPnl);
    }

    protected void updateRowFields(ContractRecord rec, int liveType, String amount, String avgPx, String mktVal, String dailyPnl, String unlrPnl, String cstBas, String rrlPnl) {
        setPosition(rec);
        // A missing amount is shown as zero, so updateAmount never receives null from here.
        String pos = amount == null ? "0" : amount;
        updateAmount(pos);

        TableRows.bindValue(getRow(rec), avgPxField.getValueView(), avgPx);

        avgPxField.setValue(avgPx);
        mktValField.setValue(mktVal);
        cstBasField.setValue(cstBas);

        // Zigzag state counts only when the global setting does not ignore it.
        boolean hasZigzag = rec.hasZigzag() && !Control.getInstance().getSettings().ignoreZigzag();
        // live type 1 is delayed data, 6 is frozen data
        final boolean isDelayed = liveType == 1;
        final boolean isFrozen = liveType == 6;

        // Halted wins over delayed: a zigzag record gets the halted background whatever the live
        // type. Frozen data keeps the window background and changes only the text color.
        int bkg = hasZigzag ? haltedBg : (isDelayed ? delayedBg : windowBg);
        if (dailyPnl != null && dailyPnlField != null) {
            dailyPnlField.setValue(Logger.format(dailyPnl));
            int color = hasZigzag ? haltedFg : getPnlColor(isFrozen, dailyPnl);
            dailyPnlField.setColors(color, bkg);
        }

        updateCell(unrlPnlField, unlrPnl, isFrozen, hasZigzag, bkg);
        updateCell(rrlPnlField, rrlPnl, isFrozen, hasZigzag, bkg);

        // Market value is colored like PnL. For example, a negative frozen value gives frozenDown,
        // and a negative live value gives negativeRed.
        int mktColor = hasZigzag ? haltedFg : getPnlColor(isFrozen, mktVal);
        mktValField.setColors(mktColor, bkg);
    }

    private void updateCell(ValueRow cell, String val, boolean isFrozen, boolean hasZigzag, int bkg) {
        // A null cell is skipped entirely. Otherwise colors are set first, then the value
        // formatted through Logger.format.
        if (cell != null) {
            int color = hasZigzag ? haltedFg : getPnlColor(isFrozen, val);
            cell.setColors(color, bkg);
            cell.setValue(Logger.format(val));
        }
    }

    public void clearValues() {
        // The amount goes through updateAmount, so the position label and zigzag icon are
        // refreshed as well. Optional cells are checked for null.
        updateAmount("0");
        avgPxField.setValue("");
        mktValField.setValue("");
        if (dailyPnlField != null) {
            dailyPnlField.setValue("");
        }
        if (unrlPnlField != null) {
            unrlPnlField.setValue("");
        }
        if (rrlPnlField != null) {
            rrlPnlField.setValue("");
        }
        cstBasField.setValue("");
    }
}
