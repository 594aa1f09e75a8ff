package core.data.format;

import java.util.Calendar;

import trade.Trade;

import utils.TimeFormatter;

/**
 * The texts of a trade's details: its time, commission, net amount and realized P&L; null where
 * the trade has no such value.
 */
public class TradeFormatter {

    public static String formatTime(Trade trade, Calendar calendar) {
        return trade.getTimeMillis() > 0 ? TimeFormatter.format(trade.getTimeMillis(), calendar) : null;
    }

    public static String formatCommission(Trade trade) {
        Double commission = trade.getCommission();
        return commission != null ? commission.toString() : null;
    }

    public static String formatNetAmount(Trade trade) {
        return trade.getNetAmount();
    }

    public static String formatRealizedPnl(Trade trade) {
        return trade.getRealizedPnl();
    }
}
