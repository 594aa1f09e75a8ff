/*
 * Base for live-order table columns that show one text value per order. Subclasses supply
 * getCellText and may return a different value for sorting through getCellValue. The column
 * registers itself as its own sort value provider, and its CellHolder binds the text, gravity and
 * fixed font size of each cell.
 */
package atws.shared.activity.liveorders;

import android.view.View;
import android.widget.TextView;

import utils.NumberParser;

import atws.shared.AppResources;
import atws.shared.ui.table.FixedColumnTextView;
import atws.shared.ui.table.FontSizeListener;
import atws.shared.ui.table.SortValueProvider;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.ui.table.TextCellHolder;

import control.rows.RowItem;

public abstract class LiveOrderTextColumn extends TableColumn implements SortValueProvider {
    public LiveOrderTextColumn(String id, int minW, int maxW, String header) {
        super(id, minW, maxW, AppResources.IdRes.COLUMN_0, new String[] {header});
        // Because the column registers itself here, sorting always calls getSortValue, which
        // defaults to the cell text.
        setSortValueProvider(this);
    }

    protected abstract String getCellText(LiveOrderItem item);

    protected Object getCellValue(LiveOrderItem item) {
        return getCellText(item);
    }

    @Override
    public TableViewHolder createViewHolder(View v) {
        int align = getAlignment();
        return new CellHolder(v, align, getMainSize());
    }

    @Override
    public Object getSortValue(RowItem model) {
        // Rows that are not a LiveOrderItem sort with a null value.
        return (model instanceof LiveOrderItem) ? getCellValue((LiveOrderItem) model) : null;
    }

    protected Double getNumericValue(RowItem m) {
        // Callers must pass a LiveOrderItem; any parse failure, such as text that is not a number,
        // yields null instead of an exception.
        String s = getCellText((LiveOrderItem) m);
        Double rv = null;
        try {
            rv = NumberParser.parseDouble(s);
        } catch (Exception ignored) {
        }

        return rv;
    }

    public class CellHolder extends TextCellHolder implements FontSizeListener {

        public CellHolder(View view, int textStyle, int mainSize) {
            super(view, textStyle, mainSize);
        }

        @Override
        protected String getText(RowItem model) {
            String rv = null;
            if (model instanceof LiveOrderItem) {
                LiveOrderItem item = (LiveOrderItem) model;
                // Items without OrderData show null text and never reach getCellText.
                if (item.getOrderData() != null) {
                    rv = LiveOrderTextColumn.this.getCellText(item);
                }
            }
            return rv;
        }

        @Override
        public void bind(RowItem item) {
            super.bind(item);
            // Gravity is applied after the base bind, on every bind, from the column's setting.
            getTextView().setGravity(LiveOrderTextColumn.this.getGravity());
        }

        @Override
        public void onFontSizeChanged(int fontSize) {
            TextView textView = getTextView();
            // Only FixedColumnTextView cells follow font size changes; other text views keep their
            // size.
            if (textView instanceof FixedColumnTextView) {
                ((FixedColumnTextView) textView).setFixedFontSize(fontSize);
            }
        }
    }
}
