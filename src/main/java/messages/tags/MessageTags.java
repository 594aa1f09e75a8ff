package messages.tags;

import messages.fix.FixTags;

/**
 * The tags of a contract record (market data and contract details). Those that other messages
 * carry too are the FixTags definitions; the record's own ones are numbered from 6401.
 */
public class MessageTags {
    public static final FixTags.Definition<String> ASK_PRICE = FixTags.ASK_PRICE;
    public static final FixTags.Definition<String> ASK_SIZE = FixTags.ASK_SIZE;
    public static final FixTags.Definition<String> AUCTION_CLOSE = FixTags.define(6401, "AUCTION_CLOSE", 'S');
    public static final FixTags.Definition<String> AUCTION_OPEN = FixTags.define(6402, "AUCTION_OPEN", 'S');
    public static final FixTags.Definition<String> AUCTION_PRICE = FixTags.define(6403, "AUCTION_PRICE", 'S');
    public static final FixTags.Definition<String> AUCTION_PRICE_NOTE = FixTags.define(6404, "AUCTION_PRICE_NOTE", 'S');
    public static final FixTags.Definition<String> AUCTION_PRICE_TEXT = FixTags.define(6405, "AUCTION_PRICE_TEXT", 'S');
    public static final FixTags.Definition<String> AUCTION_VOLUME_NOTE = FixTags.define(6406, "AUCTION_VOLUME_NOTE", 'S');
    public static final FixTags.Definition<String> AUCTION_VOLUME_TEXT = FixTags.define(6407, "AUCTION_VOLUME_TEXT", 'S');
    public static final FixTags.Definition<String> AVG_VOLUME = FixTags.define(6408, "AVG_VOLUME", 'S');
    public static final FixTags.Definition<String> AVG_VOLUME_SECONDARY = FixTags.define(6409, "AVG_VOLUME_SECONDARY", 'S');
    public static final FixTags.Definition<String> AVG_VOLUME_TEXT = FixTags.define(6410, "AVG_VOLUME_TEXT", 'S');
    public static final FixTags.Definition<String> BID_SIZE = FixTags.BID_SIZE;
    public static final FixTags.Definition<String> BOND_CALLABLE = FixTags.define(6411, "BOND_CALLABLE", 'S');
    public static final FixTags.Definition<String> BOND_COUPON = FixTags.define(6412, "BOND_COUPON", 'S');
    public static final FixTags.Definition<String> BOND_DURATION = FixTags.define(6413, "BOND_DURATION", 'S');
    public static final FixTags.Definition<String> BOND_FLAGS = FixTags.define(6414, "BOND_FLAGS", 'S');
    public static final FixTags.Definition<String> BOND_ISSUER = FixTags.define(6415, "BOND_ISSUER", 'S');
    public static final FixTags.Definition<String> BOND_JSON = FixTags.define(6416, "BOND_JSON", 'S');
    public static final FixTags.Definition<String> BOND_MATURITY = FixTags.define(6417, "BOND_MATURITY", 'S');
    public static final FixTags.Definition<String> BOND_NOTE = FixTags.define(6418, "BOND_NOTE", 'S');
    public static final FixTags.Definition<String> BOND_NOTES = FixTags.define(6419, "BOND_NOTES", 'S');
    public static final FixTags.Definition<String> BOND_PRICE = FixTags.define(6420, "BOND_PRICE", 'S');
    public static final FixTags.Definition<String> BOND_RATING = FixTags.define(6421, "BOND_RATING", 'S');
    public static final FixTags.Definition<String> BOND_SETTLE = FixTags.define(6422, "BOND_SETTLE", 'S');
    public static final FixTags.Definition<String> BOND_SPREAD = FixTags.define(6423, "BOND_SPREAD", 'S');
    public static final FixTags.Definition<String> BOND_YIELD = FixTags.define(6424, "BOND_YIELD", 'S');
    public static final FixTags.Definition<String> CALENDAR = FixTags.define(6425, "CALENDAR", 'S');
    public static final FixTags.Definition<String> CATEGORY = FixTags.CATEGORY;
    public static final FixTags.Definition<String> CLOSE_PRICE = FixTags.define(6426, "CLOSE_PRICE", 'S');
    /** A combo's legs: side, ratio and name each, "&lt;br&gt;" between (the details' legs section). */
    public static final FixTags.Definition<String> COMBO_LEGS = FixTags.define(6485, "COMBO_LEGS", 'S');
    public static final FixTags.Definition<String> COMPANY_NAME = FixTags.COMPANY_NAME;
    public static final FixTags.Definition<String> CONID_EXCHANGE = FixTags.define(6427, "CONID_EXCHANGE", 'S');
    public static final FixTags.Definition<String> CONTRACT_LABEL = FixTags.define(6428, "CONTRACT_LABEL", 'S');
    public static final FixTags.Definition<String> CURRENCY = FixTags.CURRENCY;
    public static final FixTags.Definition<String> DAILY_PNL = FixTags.define(6429, "DAILY_PNL", 'S');
    public static final FixTags.Definition<String> DESCRIPTION = FixTags.DESCRIPTION;
    public static final FixTags.Definition<String> EXCHANGE = FixTags.EXCHANGE;
    /** The full names of the record's valid exchanges, "short=full" pairs separated by ';' (the BBO exchanges dialog). */
    public static final FixTags.Definition<String> EXCHANGE_NAMES = FixTags.define(6501, "EXCHANGE_NAMES", 'S');
    public static final FixTags.Definition<String> EXTRA_DATA = FixTags.define(6430, "EXTRA_DATA", 'S');
    public static final FixTags.Definition<String> EXTRA_TEXT = FixTags.define(6431, "EXTRA_TEXT", 'S');
    public static final FixTags.Definition<String> FIFTH_NAME = FixTags.define(6432, "FIFTH_NAME", 'S');
    public static final FixTags.Definition<String> FINANCIAL_DETAIL = FixTags.define(6433, "FINANCIAL_DETAIL", 'S');
    public static final FixTags.Definition<String> FINANCIAL_NOTE = FixTags.define(6434, "FINANCIAL_NOTE", 'S');
    public static final FixTags.Definition<String> FIRST_NAME = FixTags.define(6435, "FIRST_NAME", 'S');
    public static final FixTags.Definition<String> FOURTH_NAME = FixTags.define(6436, "FOURTH_NAME", 'S');
    /** The contract's fundamentals flags (bit 1: research offered, the details' research tab). */
    public static final FixTags.Definition<Integer> FUNDAMENTALS_FLAGS = FixTags.define(6502, "FUNDAMENTALS_FLAGS", 'I');
    public static final FixTags.Definition<String> HIGH_LIMIT = FixTags.define(6437, "HIGH_LIMIT", 'S');
    public static final FixTags.Definition<String> HIGH_PRICE = FixTags.define(6438, "HIGH_PRICE", 'S');
    /** The contract's historical volatility, in percent (the details' quote rows). */
    public static final FixTags.Definition<String> HISTORICAL_VOLATILITY = FixTags.define(6504, "HISTORICAL_VOLATILITY", 'S');
    public static final FixTags.Definition<String> HISTORY_NOTE = FixTags.define(6439, "HISTORY_NOTE", 'S');
    public static final FixTags.Definition<String> INDUSTRY = FixTags.define(6440, "INDUSTRY", 'S');
    public static final FixTags.Definition<String> LABEL_PRIMARY = FixTags.define(6441, "LABEL_PRIMARY", 'S');
    public static final FixTags.Definition<String> LABEL_SECONDARY = FixTags.define(6442, "LABEL_SECONDARY", 'S');
    public static final FixTags.Definition<String> LABEL_TERTIARY = FixTags.define(6443, "LABEL_TERTIARY", 'S');
    public static final FixTags.Definition<String> LAST_PRICE = FixTags.LAST_PRICE;
    public static final FixTags.Definition<String> LAST_TRADE = FixTags.define(6444, "LAST_TRADE", 'S');
    public static final FixTags.Definition<String> LIQUID_HOURS = FixTags.LIQUID_HOURS;
    public static final FixTags.Definition<String> LISTING_EXCHANGE = FixTags.LISTING_EXCHANGE;
    public static final FixTags.Definition<String> LONG_NAME = FixTags.define(6445, "LONG_NAME", 'S');
    public static final FixTags.Definition<String> LOW_LIMIT = FixTags.define(6446, "LOW_LIMIT", 'S');
    public static final FixTags.Definition<String> LOW_PRICE = FixTags.define(6447, "LOW_PRICE", 'S');
    public static final FixTags.Definition<String> MARKET_NAME = FixTags.MARKET_NAME;
    public static final FixTags.Definition<String> MARKET_VALUE = FixTags.MARKET_VALUE;
    /** The contract's market cap, as text (a watchlist column, ColumnIds.MARKET_CAP). */
    public static final FixTags.Definition<String> MARKET_CAP = FixTags.define(6475, "MARKET_CAP", 'T');
    public static final FixTags.Definition<String> MARK_NOTE = FixTags.define(6448, "MARK_NOTE", 'S');
    public static final FixTags.Definition<String> MARK_PRICE = FixTags.define(6449, "MARK_PRICE", 'S');
    public static final FixTags.Definition<String> MIN_TICK = FixTags.MIN_TICK;
    public static final FixTags.Definition<String> NAME = FixTags.NAME;
    public static final FixTags.Definition<String> NEWS_FLAG = FixTags.define(6450, "NEWS_FLAG", 'S');
    public static final FixTags.Definition<String> NOTE = FixTags.NOTE;
    public static final FixTags.Definition<String> OPEN_PRICE = FixTags.define(6451, "OPEN_PRICE", 'S');
    public static final FixTags.Definition<String> OPTION_DATA = FixTags.define(6452, "OPTION_DATA", 'S');
    public static final FixTags.Definition<String> ORDER_TYPES = FixTags.ORDER_TYPES;
    public static final FixTags.Definition<String> POSITION = FixTags.define(6453, "POSITION", 'S');
    public static final FixTags.Definition<String> PRECISION = FixTags.define(6454, "PRECISION", 'S');
    public static final FixTags.Definition<Double> PRICE_CHANGE = FixTags.define(6455, "PRICE_CHANGE", 'D');
    /** The last price's change from the close, in percent (a watchlist column, ColumnIds.CHANGE_PERCENT). */
    public static final FixTags.Definition<String> CHANGE_PERCENT = FixTags.define(6474, "CHANGE_PERCENT", 'T');
    public static final FixTags.Definition<String> PRICE_HISTORY = FixTags.define(6456, "PRICE_HISTORY", 'S');
    public static final FixTags.Definition<Integer> PRIORITY = FixTags.define(6457, "PRIORITY", 'N');
    public static final FixTags.Definition<Integer> RANK = FixTags.RANK;
    public static final FixTags.Definition<String> RAW_DETAIL = FixTags.define(6458, "RAW_DETAIL", 'S');
    public static final FixTags.Definition<String> RECORD_DATA = FixTags.define(6459, "RECORD_DATA", 'S');
    /**
     * The account's positions related to the record's contract (those of the same underlying): their ConidEx,
     * TagBase.SEPARATOR between (the details' related positions section).
     */
    public static final FixTags.Definition<String> RELATED_POSITIONS = FixTags.define(6503, "RELATED_POSITIONS", 'S');
    public static final FixTags.Definition<String> SECOND_NAME = FixTags.define(6460, "SECOND_NAME", 'S');
    public static final FixTags.Definition<String> SEC_TYPE = FixTags.SEC_TYPE;
    public static final FixTags.Definition<String> SETTLEMENT = FixTags.SETTLEMENT;
    public static final FixTags.Definition<String> SIXTH_NAME = FixTags.define(6461, "SIXTH_NAME", 'S');
    public static final FixTags.Definition<Boolean> STATUS = FixTags.STATUS;
    public static final FixTags.Definition<String> SUBCATEGORY = FixTags.SUBCATEGORY;
    public static final FixTags.Definition<Boolean> SUBSCRIBED = FixTags.define(6462, "SUBSCRIBED", 'B');
    public static final FixTags.Definition<String> SUB_NAME = FixTags.define(6463, "SUB_NAME", 'S');
    public static final FixTags.Definition<String> SYMBOL = FixTags.SYMBOL;
    public static final FixTags.Definition<String> THIRD_NAME = FixTags.define(6464, "THIRD_NAME", 'S');
    public static final FixTags.Definition<String> TIME_ZONE = FixTags.define(6465, "TIME_ZONE", 'S');
    public static final FixTags.Definition<String> TIME_ZONE_NAME = FixTags.define(6466, "TIME_ZONE_NAME", 'S');
    public static final FixTags.Definition<String> TOOLTIP = FixTags.define(6467, "TOOLTIP", 'S');
    public static final FixTags.Definition<String> TRADE_NOTE = FixTags.define(6468, "TRADE_NOTE", 'S');
    public static final FixTags.Definition<String> TRADE_RULE = FixTags.define(6469, "TRADE_RULE", 'S');
    public static final FixTags.Definition<String> TRADING_CLASS = FixTags.TRADING_CLASS;
    public static final FixTags.Definition<String> TRADING_HOURS = FixTags.TRADING_HOURS;
    public static final FixTags.Definition<String> UNDERLYING_SYMBOL = FixTags.UNDERLYING_SYMBOL;
    public static final FixTags.Definition<String> UNDERLYING_TYPE = FixTags.define(6470, "UNDERLYING_TYPE", 'S');
    public static final FixTags.Definition<Long> UPDATE_TIME = FixTags.define(6471, "UPDATE_TIME", 'L');
    public static final FixTags.Definition<String> VALID_EXCHANGES = FixTags.VALID_EXCHANGES;
    public static final FixTags.Definition<String> VOLUME = FixTags.VOLUME;
    public static final FixTags.Definition<String> VWAP = FixTags.define(6472, "VWAP", 'S');
    public static final FixTags.Definition<String> WEEK52_HIGH = FixTags.define(6473, "WEEK52_HIGH", 'S');
}
