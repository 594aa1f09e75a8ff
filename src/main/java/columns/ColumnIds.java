package columns;

import java.util.HashSet;
import java.util.List;

/**
 * Market-data column ids. A record is subscribed with the ids of the columns its listeners want,
 * and each id is also the tag (MessageTags, FixTags) that carries that column's value in a
 * market-data message. MARKET_VALUE_SECONDARY and NEWS are columns without a tag of their own.
 */
public class ColumnIds {
    /** Not a column: tells listeners that every field of the record was cleared. */
    public static final int RESET = -1;

    public static final int NAME = 6125;
    public static final int DESCRIPTION = 6048;
    public static final int SYMBOL = 55;
    public static final int EXCHANGE = 207;
    public static final int LISTING_EXCHANGE = 6107;
    public static final int CATEGORY = 6028;
    public static final int INDUSTRY = 6440;
    public static final int SUBCATEGORY = 6193;
    public static final int TRADING_CLASS = 6208;
    public static final int CONID_EXCHANGE = 6427;
    /** The column a row keeps its record's key in. */
    public static final int ROW_KEY = CONID_EXCHANGE;
    public static final int LONG_NAME = 6445;
    public static final int COMPANY_NAME = 6035;
    public static final int CLOSE_PRICE = 6426;
    public static final int OPEN_PRICE = 6451;
    public static final int MARKET_NAME = 6117;
    public static final int MIN_TICK = 6123;
    public static final int EXTRA_TEXT = 6431;
    public static final int NEWS_FLAG = 6450;
    public static final int POSITION = 6453;
    public static final int DAILY_PNL = 6429;
    public static final int LAST_TRADE = 6444;
    public static final int LAST_PRICE = 6093;
    public static final int VOLUME = 6217;
    public static final int MARKET_VALUE = 6118;
    public static final int MARKET_VALUE_SECONDARY = 7025;
    public static final int BID_SIZE = 6025;
    public static final int ASK_SIZE = 6018;
    public static final int ASK_PRICE = 6017;
    public static final int PRIORITY = 6457;
    public static final int LABEL_PRIMARY = 6441;
    public static final int LABEL_TERTIARY = 6443;
    public static final int LABEL_SECONDARY = 6442;
    public static final int FIFTH_NAME = 6432;
    public static final int SUB_NAME = 6463;
    public static final int SIXTH_NAME = 6461;
    public static final int ORDER_TYPES = 6140;
    public static final int VALID_EXCHANGES = 6215;
    public static final int TIME_ZONE_NAME = 6466;
    public static final int AUCTION_PRICE = 6403;
    public static final int RAW_DETAIL = 6458;
    public static final int HIGH_PRICE = 6438;
    public static final int LOW_PRICE = 6447;
    public static final int VWAP = 6472;
    public static final int TRADING_HOURS = 6209;
    public static final int LIQUID_HOURS = 6106;
    public static final int UNDERLYING_SYMBOL = 6213;
    public static final int UNDERLYING_TYPE = 6470;
    public static final int SEC_TYPE = 167;
    public static final int FOURTH_NAME = 6436;
    public static final int UPDATE_TIME = 6471;
    public static final int SECOND_NAME = 6460;
    public static final int THIRD_NAME = 6464;
    public static final int RANK = 6159;
    public static final int STATUS = 6186;
    public static final int HIGH_LIMIT = 6437;
    public static final int LOW_LIMIT = 6446;
    public static final int TIME_ZONE = 6465;
    public static final int WEEK52_HIGH = 6473;
    public static final int AVG_VOLUME = 6408;
    public static final int AVG_VOLUME_SECONDARY = 6409;
    public static final int AUCTION_PRICE_TEXT = 6405;
    public static final int AUCTION_VOLUME_TEXT = 6407;
    public static final int AUCTION_VOLUME_NOTE = 6406;
    public static final int AUCTION_OPEN = 6402;
    public static final int AUCTION_CLOSE = 6401;
    public static final int SETTLEMENT = 6183;
    public static final int MARK_PRICE = 6449;
    public static final int MARK_NOTE = 6448;
    public static final int HISTORY_NOTE = 6439;
    public static final int NOTE = 6126;
    public static final int OPTION_DATA = 6452;
    public static final int EXTRA_DATA = 6430;
    public static final int TOOLTIP = 6467;
    public static final int PRICE_CHANGE = 6455;
    /** The last price's direction: the sign of its change (the PRICE_CHANGE tag). */
    public static final int PRICE_DIRECTION = PRICE_CHANGE;
    public static final int ORDER_TYPE = 40;
    public static final int CALENDAR = 6425;
    public static final int BOND_NOTE = 6418;
    public static final int TRADE_NOTE = 6468;
    public static final int TRADE_RULE = 6469;
    public static final int BOND_JSON = 6416;
    public static final int BOND_COUPON = 6412;
    public static final int BOND_MATURITY = 6417;
    public static final int BOND_ISSUER = 6415;
    public static final int BOND_RATING = 6421;
    public static final int BOND_SETTLE = 6422;
    public static final int BOND_NOTES = 6419;
    public static final int BOND_FLAGS = 6414;
    public static final int BOND_SPREAD = 6423;
    public static final int BOND_YIELD = 6424;
    public static final int BOND_PRICE = 6420;
    public static final int BOND_DURATION = 6413;
    public static final int BOND_CALLABLE = 6411;
    public static final int SUBSCRIBED = 6462;
    public static final int UNREALIZED_PNL = 6214;
    /** The unrealized P&L's id as the portfolio's P&L column names it. */
    public static final int R = UNREALIZED_PNL;
    public static final int NEWS = 7094;
    public static final int PRICE_HISTORY = 6456;

    // the watchlist's quote columns
    public static final int BID = 6024;
    public static final int ASK = ASK_PRICE;
    public static final int LAST = LAST_PRICE;
    public static final int MARK = MARK_PRICE;
    public static final int CLOSE = CLOSE_PRICE;
    public static final int CHANGE = 6032;
    public static final int HIGH = HIGH_PRICE;
    public static final int LOW = LOW_PRICE;
    public static final int CHANGE_PERCENT = 6474;
    // the quote header's columns, under the names it gives them
    public static final int lastPrice = LAST_PRICE;
    public static final int change = CHANGE;
    public static final int changePercent = CHANGE_PERCENT;
    public static final int bid = BID;
    public static final int ask = ASK;
    public static final int MARKET_CAP = 6475;
    public static final int HALTED = 6476;
    /** The column a setting adds to every watchlist. */
    public static final int OPTIONAL_SETTINGS_COLUMN = 6477;
    /** The extended columns, left out where the app allows none. */
    public static final Integer EXTENDED_PRIMARY = 6478;
    public static final Integer EXTENDED_SECONDARY = 6479;
    public static final Integer EXTENDED_TERTIARY = 6480;
    /** The columns appended to every watchlist. */
    public static final int APPENDED_PRIMARY = 6481;
    public static final int APPENDED_SECONDARY = 6482;
    /** A position's partitions (the partitioned portfolio's rows). */
    public static final int PARTITIONS = 6483;
    /** The contract details screen's fields: its orders' descriptions and status, a combo's legs ("BUY 1 X<br>SELL 2 Y"). */
    public static final int CONTRACT_DESCRIPTION = DESCRIPTION;
    public static final int ORDER_DESCRIPTION = 6484;
    public static final int ORDER_STATUS = 39;
    public static final int COMBO_LEGS = 6485;
    /** The full details of a contract (a bond's), asked for once. */
    public static final int CONTRACT_DETAILS = 6486;
    /** A live order's fields (the order tags: side, size, limit price, time in force). */
    public static final int ORDER_SIDE = 54;
    public static final int ORDER_SIZE = 6139;
    public static final int ORDER_PRICE = 6105;
    public static final int ORDER_TIME_IN_FORCE = 59;
    /** An option position's expiry, its underlying and its exercise choice (the option exercise table). */
    public static final int EXPIRY = 200;
    public static final int UNDERLYING = 6212;
    public static final int EXERCISE = 6487;
    /** The trades table's filters: the primary ones are taken out of its column set, the secondary ones put in. */
    public static final int PRIMARY_FILTER_1 = 6488;
    public static final int PRIMARY_FILTER_2 = 6489;
    public static final int PRIMARY_FILTER_3 = 6490;
    public static final int PRIMARY_FILTER_4 = 6491;
    public static final int SECONDARY_FILTER_1 = 6492;
    public static final int SECONDARY_FILTER_2 = 6493;
    /** The swift order page's quote (its contract's fields, asked for by this one id). */
    public static final int SWIFT_ORDER = 6494;
    /** The mid price the price wheel's drop-down shows beside the bid and the ask. */
    public static final int MID = 6495;

    // the order screen's quote columns
    public static final int LAST_SIZE = 6094;
    public static final int OPEN = OPEN_PRICE;
    public static final int MARKET_DATA_AVAILABILITY = 6116;
    public static final int DELTA = 6047;
    public static final int GAMMA = 6072;
    public static final int VEGA = 6216;
    public static final int IMPLIED_VOLATILITY = 6082;

    /**
     * True when the two lists do not hold the same ids, order and repeats aside.
     */
    public static boolean changed(List<Integer> a, List<Integer> b) {
        return !new HashSet<Integer>(a).equals(new HashSet<Integer>(b));
    }

    /**
     * The two sets hold the same ids, order and repeats aside.
     */
    public static boolean sameColumns(ColumnSet a, ColumnSet b) {
        return !changed(a.getItems(), b.getItems());
    }

    /**
     * The two sets do not hold the same ids (a missing set differs from any other).
     */
    public static boolean isDifferent(ColumnSet a, ColumnSet b) {
        return a == null || b == null ? a != b : !sameColumns(a, b);
    }
}
