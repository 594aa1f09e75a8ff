/*
 * Drives the text views of one quote side. It writes a size, splits a price into three parts via
 * TableTextSplitter, and recolors price, size and the optional cross-size views together. The
 * label is colored separately. Repeated values are skipped by comparing with the last price or the
 * current size text.
 */
package atws.shared.activity.detail;

import android.view.View;
import android.widget.TextView;

import utils.Logger;

import atws.shared.AppResources;
import atws.shared.ui.table.TableRowSource;
import atws.shared.util.TableTextSplitter;
import atws.shared.util.ViewUtils;

/**
 * Views of one quote side: size, split price parts and label
 */
public class QuoteSideViews {
    private final TextView sizeView;
    private final TextView priceBigView;
    private final TextView priceSmallView;
    private final TextView pipView;
    private final TextView labelView;
    private final TextView askSizeCrossView;
    private final TextView bidSizeCrossView;
    /**
     * Last price string passed to setPrice, kept even when unchanged, so an equal price is not
     * split again.
     */
    private String lastValue;
    /**
     * Starts at 0, so a first setTextColor(0) does nothing.
     */
    private int color;
    /**
     * Starts at Integer.MAX_VALUE and is captured from the big price view the first time
     * Logger.isUnset reports it so; passing Integer.MAX_VALUE to setTextColor restores this color.
     */
    private int normalColor = Integer.MAX_VALUE;
    private int normalFgColor = Integer.MAX_VALUE;

    QuoteSideViews(View row, int sizeId, int priceBig, int priceSmall, int pip, int label) {
        sizeView = ViewUtils.findTextView(row, sizeId);
        priceBigView = ViewUtils.findTextView(row, priceBig);
        priceSmallView = ViewUtils.findTextView(row, priceSmall);
        pipView = ViewUtils.findTextView(row, pip);
        labelView = ViewUtils.findTextView(row, label);
        // Both cross-size views are looked up in every side's row and may be absent, so
        // setTextColor checks each for null.
        askSizeCrossView = ViewUtils.findTextView(row, AppResources.id.ask_size_cross);
        bidSizeCrossView = ViewUtils.findTextView(row, AppResources.id.bid_size_cross);

        sizeView.setText("");
        priceBigView.setText("");
        priceSmallView.setText("");
        pipView.setText("");
    }

    /**
     * Compares with the text already shown, so an equal size does not reset the view.
     */
    void setSize(String sizeStr) {
        if (!Logger.isEqual(sizeStr, sizeView.getText().toString()))
            sizeView.setText(sizeStr);
    }

    void setPrice(String priceStr, TableRowSource table) {
        if (!Logger.isEqual(priceStr, lastValue)) {
            // The row source is passed to the splitter; parts 0, 1 and 2 go to the big, small and
            // pip views.
            String[] parts = TableTextSplitter.split(priceStr, table);
            priceBigView.setText(parts[0]);
            priceSmallView.setText(parts[1]);
            pipView.setText(parts[2]);
        }
        lastValue = priceStr;
    }

    void setTextColor(int c) {
        if (c != color) {
            color = c;

            if (Logger.isUnset(normalColor))
                normalColor = priceBigView.getCurrentTextColor();
            int textColor = c != Integer.MAX_VALUE ? c : normalColor;

            priceBigView.setTextColor(textColor);
            priceSmallView.setTextColor(textColor);
            sizeView.setTextColor(textColor);
            if (askSizeCrossView != null) {
                askSizeCrossView.setTextColor(textColor);
            }
            if (bidSizeCrossView != null) {
                bidSizeCrossView.setTextColor(textColor);
            }

            if (Logger.isUnset(normalFgColor))
                normalFgColor = labelView.getCurrentTextColor();
            int haltedFgColor = ViewUtils.getColor(labelView.getContext(), AppResources.color.halted_fg);
            // The label takes the new color only when it equals the halted foreground color; any
            // other color puts back the label's captured normal color.
            labelView.setTextColor(c != haltedFgColor ? normalFgColor : c);
        }
    }
}
