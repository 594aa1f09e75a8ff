/*
 * Adapts an OrderRow into the text, colour and cell values a table row needs. Nearly everything is
 * read from the row's OrderData, while the title comes from the row's full name.
 */
package atws.shared.activity.liveorders;

import android.content.Context;

import atws.shared.display.DisplayContext;
import atws.shared.services.TextResolver;
import atws.shared.ui.table.RowTextProvider;
import atws.shared.ui.table.TableRowSource;
import atws.shared.util.ViewUtils;

import control.orders.model.OrderRow;

import orders.OrderData;

public class LiveOrderItem extends OrderRow implements TextResolver, TableRowSource, RowTextProvider {

    public LiveOrderItem(OrderData r, OrderRow parent) {
        super(r, parent);
    }

    @Override
    public String getSecTypeText() {
        return getOrderData().getSecType();
    }

    @Override
    public String getTitleText() {
        return getFullName();
    }

    @Override
    public String getAddInfoText() {
        return getOrderData().getAddInfo();
    }

    public String getSecondaryText() {
        return getOrderData().getSecondaryText();
    }

    public Character getTypeCode() {
        return getOrderData().getTypeCode();
    }

    public int getTextColor(Context context) {
        // The colour depends only on the order's type code, which ViewUtils looks up with the
        // given context.
        return ViewUtils.getTypeCodeColor(getOrderData().getTypeCode(), context);
    }

    @Override
    public int getDecimalDigits() {
        return getOrderData().getDecimals();
    }

    @Override
    public String getCellText(int columnId, DisplayContext context) {
        // The display context is not used; the value comes straight from OrderData by column id.
        return getOrderData().getColumnValue(columnId);
    }
}
