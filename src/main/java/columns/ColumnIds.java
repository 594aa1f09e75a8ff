package columns;

import java.util.HashSet;
import java.util.List;

/**
 * Market-data column ids. A record is subscribed with the ids of the columns its listeners want,
 * and each id is also the tag that carries that column's value in a market-data message.
 */
public class ColumnIds {
    /** Not a column: tells listeners that every field of the record was cleared. */
    public static final int RESET = -1;

    public static final int NAME = 7001;
    public static final int DESCRIPTION = 7002;
    public static final int SYMBOL = 7003;
    public static final int EXCHANGE = 7004;
    public static final int LISTING_EXCHANGE = 7005;
    public static final int CATEGORY = 7006;
    public static final int INDUSTRY = 7007;
    public static final int SUBCATEGORY = 7008;
    public static final int TRADING_CLASS = 7009;
    public static final int CONID_EXCHANGE = 7010;
    public static final int LONG_NAME = 7011;
    public static final int COMPANY_NAME = 7012;
    public static final int CLOSE_PRICE = 7013;
    public static final int OPEN_PRICE = 7014;
    public static final int MARKET_NAME = 7015;
    public static final int MIN_TICK = 7016;
    public static final int EXTRA_TEXT = 7017;
    public static final int NEWS_FLAG = 7018;
    public static final int POSITION = 7019;
    public static final int DAILY_PNL = 7020;
    public static final int LAST_TRADE = 7021;
    public static final int LAST_PRICE = 7022;
    public static final int VOLUME = 7023;
    public static final int MARKET_VALUE = 7024;
    public static final int MARKET_VALUE_SECONDARY = 7025;
    public static final int BID_SIZE = 7026;
    public static final int ASK_SIZE = 7027;
    public static final int ASK_PRICE = 7028;
    public static final int PRIORITY = 7029;
    public static final int LABEL_PRIMARY = 7030;
    public static final int LABEL_TERTIARY = 7031;
    public static final int LABEL_SECONDARY = 7032;
    public static final int FIFTH_NAME = 7033;
    public static final int SUB_NAME = 7034;
    public static final int SIXTH_NAME = 7035;
    public static final int ORDER_TYPES = 7036;
    public static final int VALID_EXCHANGES = 7037;
    public static final int TIME_ZONE_NAME = 7038;
    public static final int AUCTION_PRICE = 7039;
    public static final int RAW_DETAIL = 7040;
    public static final int HIGH_PRICE = 7041;
    public static final int LOW_PRICE = 7042;
    public static final int VWAP = 7043;
    public static final int TRADING_HOURS = 7044;
    public static final int LIQUID_HOURS = 7045;
    public static final int UNDERLYING_SYMBOL = 7046;
    public static final int UNDERLYING_TYPE = 7047;
    public static final int SEC_TYPE = 7048;
    public static final int FOURTH_NAME = 7049;
    public static final int UPDATE_TIME = 7050;
    public static final int SECOND_NAME = 7051;
    public static final int THIRD_NAME = 7052;
    public static final int RANK = 7053;
    public static final int STATUS = 7054;
    public static final int HIGH_LIMIT = 7055;
    public static final int LOW_LIMIT = 7056;
    public static final int TIME_ZONE = 7057;
    public static final int WEEK52_HIGH = 7058;
    public static final int AVG_VOLUME = 7059;
    public static final int AVG_VOLUME_SECONDARY = 7060;
    public static final int AUCTION_PRICE_TEXT = 7061;
    public static final int AUCTION_VOLUME_TEXT = 7062;
    public static final int AUCTION_VOLUME_NOTE = 7063;
    public static final int AUCTION_OPEN = 7064;
    public static final int AUCTION_CLOSE = 7065;
    public static final int SETTLEMENT = 7066;
    public static final int MARK_PRICE = 7067;
    public static final int MARK_NOTE = 7068;
    public static final int HISTORY_NOTE = 7069;
    public static final int NOTE = 7070;
    public static final int OPTION_DATA = 7071;
    public static final int EXTRA_DATA = 7072;
    public static final int TOOLTIP = 7073;
    public static final int PRICE_CHANGE = 7074;
    public static final int CALENDAR = 7075;
    public static final int BOND_NOTE = 7076;
    public static final int TRADE_NOTE = 7077;
    public static final int TRADE_RULE = 7078;
    public static final int BOND_JSON = 7079;
    public static final int BOND_COUPON = 7080;
    public static final int BOND_MATURITY = 7081;
    public static final int BOND_ISSUER = 7082;
    public static final int BOND_RATING = 7083;
    public static final int BOND_SETTLE = 7084;
    public static final int BOND_NOTES = 7085;
    public static final int BOND_FLAGS = 7086;
    public static final int BOND_SPREAD = 7087;
    public static final int BOND_YIELD = 7088;
    public static final int BOND_PRICE = 7089;
    public static final int BOND_DURATION = 7090;
    public static final int BOND_CALLABLE = 7091;
    public static final int SUBSCRIBED = 7092;
    public static final int UNREALIZED_PNL = 7093;
    public static final int NEWS = 7094;
    public static final int NET_LIQUIDATION = 7095;
    public static final int PRICE_HISTORY = 7096;

    /**
     * True when the two lists do not hold the same ids, order and repeats aside.
     */
    public static boolean changed(List<Integer> a, List<Integer> b) {
        return !new HashSet<Integer>(a).equals(new HashSet<Integer>(b));
    }
}
