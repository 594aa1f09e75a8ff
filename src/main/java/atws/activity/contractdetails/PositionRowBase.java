/*
 * Base for position rows. It shows the long or short label with the amount, the zigzag icon for
 * the current record and, when PnL is enabled, a daily PnL value. It also resolves the theme
 * colors that subclasses use for halted, delayed and frozen states. bind sets the record, then the
 * amount, then the PnL. Subclasses override updateAmount, the labels and getSignColor to change
 * how the position is shown.
 */
package atws.activity.contractdetails;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import utils.Logger;

import atws.app.AppInstance;
import atws.app.R;
import atws.shared.activity.detail.ValueRow;
import atws.shared.resources.StringResources;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.util.ViewUtils;
import atws.shared.util.ZigzagHelper;

import account2.ContractRecord;
import account2.Control;

public class PositionRowBase {
    /**
     * Holds the record set most recently. It is read when the zigzag icon is updated and when the
     * icon is clicked, so setPosition must come before updateAmount.
     */
    private ContractRecord position;

    protected void setPosition(ContractRecord position) {
        this.position = position;
    }

    private int colorBuy;
    private int colorSell;
    private ValueRow positionLabel;
    private View zigzagView;
    private TextView pnlLabel;
    private TextView pnlValue;

    protected final int haltedFg;
    protected final int haltedBg;
    protected final int delayedBg;
    protected final int windowBg;
    protected final int positiveGreen;
    protected final int negativeRed;
    protected final int naColor;
    protected final int frozenUp;
    protected final int frozenDown;

    /**
     * Every color is resolved from the view's theme once, at construction.
     */
    public PositionRowBase(View view) {
        Context ctx = view.getContext();
        colorBuy = ViewUtils.getColor(ctx, R.attr.buy_blue_100);
        colorSell = ViewUtils.getColor(ctx, R.attr.negative_red_100);

        positionLabel = new ValueRow(view, R.id.position_label);
        zigzagView = view.findViewById(R.id.zigzagIcon);
        if (zigzagView != null) {
            zigzagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZigzagHelper.showZigzagDialog(position);
                }
            });
        }
        // With PnL disabled the PnL views are never looked up, so updatePnl has nothing to
        // display.
        if (AppInstance.getInstance().isPnlEnabled()) {
            pnlLabel = (TextView) view.findViewById(R.id.pnl_label);
            pnlValue = (TextView) view.findViewById(R.id.pnl_value);
            if (pnlLabel != null) {
                pnlLabel.setText(AppPersistentSettings.instance.showsDailyPnl() ? R.string.PnL : R.string.PnLSuff);
            }
        }
        haltedFg = ViewUtils.getColor(ctx, R.attr.halted_fg);
        haltedBg = ViewUtils.getColor(ctx, R.attr.halted_bg);
        delayedBg = ViewUtils.getColor(ctx, R.attr.delayed_bg);
        windowBg = ViewUtils.getColor(ctx, android.R.attr.windowBackground);

        positiveGreen = ViewUtils.getColor(ctx, R.attr.positive_green_100);
        negativeRed = ViewUtils.getColor(ctx, R.attr.negative_red_100);
        naColor = ViewUtils.getColor(ctx, R.attr.na_color);
        frozenUp = ViewUtils.getColor(ctx, R.attr.frozen_up);
        frozenDown = ViewUtils.getColor(ctx, R.attr.frozen_down);
    }

    protected void updatePnl(String pnl, boolean hasZigzag, int liveType) {
        // live type 1 is delayed data, 6 is frozen data
        final boolean isDelayed = liveType == 1;
        final boolean isFrozen = liveType == 6;
        // Background priority is halted, then delayed, else the window color. Frozen data affects
        // only the text color.
        int bkg = hasZigzag ? haltedBg : (isDelayed ? delayedBg : windowBg);
        if (pnlValue != null) {
            pnlValue.setText(Logger.format(pnl));
            int color = hasZigzag ? haltedFg : getPnlColor(isFrozen, pnl);
            pnlValue.setTextColor(color);
            pnlValue.setBackgroundColor(bkg);
        }
    }

    protected void updateAmount(String amount) {
        // Null is shown as zero.
        if (amount == null) {
            amount = "0";
        }
        boolean isShort = amount.startsWith("-");
        // For example, "-5" selects the short label and the sell color, giving the short label, a
        // space and -5. "5" gives the long label in the buy color.
        int strName = isShort ? getShortLabel() : getLongLabel();
        String pos = StringResources.getString(strName) + " " + amount;
        int color = getSignColor(isShort);
        positionLabel.setText(pos, color);

        // With no record set yet, the zigzag value passed to the icon update is null.
        String zigzag = (position != null ? position.getZigzag() : null);
        ZigzagHelper.updateZigzagIcon(zigzagView, zigzag);
    }

    protected int getLongLabel() {
        return R.string.LONG_2;
    }

    protected int getShortLabel() {
        return R.string.SHORT_2;
    }

    protected int getSignColor(boolean isShort) {
        return isShort ? colorSell : colorBuy;
    }

    protected int getPnlColor(boolean isFrozen, String pnl) {
        // Empty values get naColor in both modes. Otherwise a negative value gives negativeRed, or
        // frozenDown when frozen, and any other value gives positiveGreen, or frozenUp when
        // frozen.
        return isFrozen ? ViewUtils.isEmptyValue(pnl) ? naColor : (ViewUtils.isNegative(pnl) ? frozenDown : frozenUp) : ViewUtils.isEmptyValue(pnl) ? naColor : ViewUtils.isNegative(pnl) ? negativeRed : positiveGreen;
    }

    public void bind(ContractRecord rec, int liveType) {
        // The record is set first so that updateAmount shows this record's zigzag.
        setPosition(rec);
        String amount = rec.getPosition();
        updateAmount(amount);

        boolean hasZigzag = rec.hasZigzag() && !Control.getInstance().getSettings().ignoreZigzag();
        // With PnL disabled, an empty string is passed instead of the record's daily PnL.
        updatePnl(AppInstance.getInstance().isPnlEnabled() ? rec.getDailyPnl() : "", hasZigzag, liveType);
    }
}
