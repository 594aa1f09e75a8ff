package messages.fix;

import java.util.HashMap;
import java.util.Map;

import messages.FixFields;
import messages.FixMessageBuffer;

import utils.Logger;

/**
 * The FIX tags the program reads and writes, each a typed Definition: its number, and how a value
 * of its type is read from received fields or a built message, and written as a FixTag. The
 * usual FIX 4.1 fields keep their standard numbers; the program's own ones are numbered from 6001
 * (and the JSON payload of the order rules is 8082).
 */
public class FixTags {
    private static final Map<Integer, Definition> BY_NUMBER = new HashMap<>();

    /** What callers know a definition as; every Definition is each of these. */
    public interface Tag {
        int tagId();

        int getId();

        /** A tag of this definition from the value as the wire holds it. */
        messages.fix.FixTag toField(String raw);

        messages.fix.FixTag parse(String raw);

        messages.fix.FixTag parseBoolean(String raw);

        messages.fix.FixTag lookup(String raw);
    }

    public interface FixTag extends Tag {
    }

    public interface FixTagDef extends Tag {
    }

    public interface TagDefinition extends Tag {
    }

    public interface TagLookup extends Tag {
    }

    public interface TagType extends Tag {
    }

    /**
     * A tag definition. The kind says how its values are read and written: 'S' text (escaped and
     * encoded, see StringTag), 'T' text as is, 'I' Integer, 'L' Long, 'D' Double, 'B' Boolean
     * ("1" or "0"), 'F' a Number that stays an Integer where it can, 'N' an Integer that is unset
     * (Integer.MAX_VALUE) when absent. Values given to the create
     * methods are written by their own type; text goes by the kind.
     */
    public static class Definition<T> implements FixTag, FixTagDef, TagDefinition, TagLookup, TagType {
        private final int number;
        private final String name;
        private final char kind;

        Definition(int number, String name, char kind) {
            this.number = number;
            this.name = name;
            this.kind = kind;
        }

        public int getNumber() { return number; }
        public String getName() { return name; }
        public int id() { return number; }
        public int getId() { return number; }
        public int tagId() { return number; }
        public int getKey() { return number; }
        public int getTag() { return number; }
        public int getTagNumber() { return number; }
        public int getTagId() { return number; }
        /** The name, as the key of the value in a record's data. */
        public String key() { return name; }

        /** The value in the fields, or null when absent. */
        @SuppressWarnings("unchecked")
        public T get(FixFields fields) {
            switch (kind) {
                case 'T': return (T) TextTag.parse(fields, number);
                case 'I': return (T) IntegerTag.parseInteger(fields, number);
                case 'N': return (T) Integer.valueOf(IntegerTag.parseInt(fields, number));
                case 'L': return (T) LongTag.parse(fields, number);
                case 'D': return (T) DoubleTag.parse(fields, number);
                case 'B': return (T) BooleanTag.parse(fields, number);
                case 'F': return (T) FractionTag.parse(fields, number, number);
                default: return (T) StringTag.parse(fields, number);
            }
        }

        public T value(FixFields fields) { return get(fields); }
        public T find(FixFields fields) { return get(fields); }
        public T valueFrom(FixFields fields) { return get(fields); }

        /** The value at that position among the tag's repeated values, or null. */
        public T getValue(FixFields fields, int index) {
            FixFields one = new FixFields();
            java.util.List<String> values = fields.getValues(number);
            if (index < values.size()) {
                one.add(number, values.get(index));
            }
            return get(one);
        }

        /** The value in a message's text. */
        public T extract(String text) { return get(FixFields.parse(text)); }
        public T extractValue(String text) { return extract(text); }

        public boolean isPresent(FixFields fields) { return fields.contains(number); }
        public boolean has(FixFields fields) { return isPresent(fields); }

        /** The value as the message holds it, without decoding. */
        public String stringValue(FixFields fields) { return fields.getString(number); }
        public String getString(FixFields fields) { return fields.getString(number); }

        /** The value of this tag in a built message, or null. */
        public T read(FixMessageBuffer buffer) { return get(wireFields(buffer)); }
        public T get(FixMessageBuffer buffer) { return read(buffer); }
        public T find(FixMessageBuffer buffer) { return read(buffer); }
        public Integer getInteger(FixMessageBuffer buffer) { return wireFields(buffer).getInteger(number); }
        public Integer readInteger(FixMessageBuffer buffer) { return getInteger(buffer); }
        public Long getLong(FixMessageBuffer buffer) { return wireFields(buffer).getLong(number); }

        /** The text of this tag in a built message: a text value as it was given, else as it is sent. */
        public String getString(FixMessageBuffer buffer) {
            return (kind == 'S' || kind == 'T') ? (String) read(buffer) : wireFields(buffer).getString(number);
        }

        /** The message's field of this tag as it is sent, read back. */
        private FixFields wireFields(FixMessageBuffer buffer) {
            messages.fix.FixTag tag = buffer.getTag(number);
            StringBuffer text = new StringBuffer();
            if (tag != null) {
                tag.appendTo(text);
            }
            return FixFields.parse(text.toString());
        }

        private FixFields fieldsOf(String value) {
            FixFields fields = new FixFields();
            if (value != null) {
                fields.add(number, value);
            }
            return fields;
        }

        /** A tag holding the value; null gives a tag that writes nothing. */
        public messages.fix.FixTag create(Object value) {
            if (value instanceof String || value == null) {
                String text = (String) value;
                if (kind == 'S') {
                    return new StringTag(this, text);
                }
                return text == null || kind == 'T' ? new TextTag(this, text) : toField(text);
            }
            if (value instanceof Integer) return new IntegerTag(this, (Integer) value);
            if (value instanceof Long) return new LongTag(this, (Long) value);
            if (value instanceof Double) return new DoubleTag(this, (Double) value);
            if (value instanceof Boolean) return new BooleanTag(this, (Boolean) value);
            if (value instanceof Character) return new CharTag(this, (Character) value);
            if (value instanceof byte[]) return new RawBytesTag(this, (byte[]) value);
            if (value instanceof Number) return new FractionTag(this, (Number) value, value.toString());
            return create(value.toString());
        }

        public messages.fix.FixTag value(Object value) { return create(value); }
        public messages.fix.FixTag withValue(Object value) { return create(value); }
        public messages.fix.FixTag make(Object value) { return create(value); }
        public messages.fix.FixTag createValue(Object value) { return create(value); }
        public messages.fix.FixTag createBoolean(boolean value) { return create(value); }
        public messages.fix.FixTag withInt(int value) { return create(value); }

        @Override
        public messages.fix.FixTag toField(String raw) {
            switch (kind) {
                case 'S': return new StringTag(this, (String) get(fieldsOf(raw)));
                case 'F': return new FractionTag(this, raw);
                case 'T': return new TextTag(this, raw);
                default: return create(get(fieldsOf(raw)));
            }
        }

        @Override public messages.fix.FixTag parse(String raw) { return toField(raw); }
        @Override public messages.fix.FixTag parseBoolean(String raw) { return toField(raw); }
        @Override public messages.fix.FixTag lookup(String raw) { return toField(raw); }

        /** Writes the field, number=value and the delimiter, to the text; null writes nothing. */
        public void append(StringBuffer text, Object value) { create(value).appendTo(text); }
        public void appendString(StringBuffer text, String value) { append(text, value); }
        public void appendInteger(StringBuffer text, int value) { append(text, value); }

        @Override
        public String toString() {
            return name + "(" + number + ")";
        }
    }

    /** A definition of another tag set (see MessageTags); numbers must not repeat. */
    public static <T> Definition<T> define(int number, String name, char kind) {
        if (BY_NUMBER.containsKey(number)) {
            throw new IllegalArgumentException("tag " + number + " is defined twice");
        }
        return def(number, name, kind);
    }

    private static <T> Definition<T> def(int number, String name, char kind) {
        Definition<T> d = new Definition<>(number, name, kind);
        BY_NUMBER.put(number, d);
        return d;
    }

    /** The definition of a tag number, or null for a tag the program does not know. */
    public static Definition byId(int number) {
        return BY_NUMBER.get(number);
    }

    public static Definition findDefinition(Integer number) {
        return byId(number);
    }

    public static Definition definitionOf(int number) {
        return byId(number);
    }

    /** The text of a built message, as it is sent. */
    public static class Encoder {
        public static String encode(FixMessageBuffer message) {
            return message.encodeValue();
        }
    }

    public static final Definition<String> ACCOUNT = def(1, "ACCOUNT", 'S');
    public static final Definition<String> ACCOUNT_ALIASES = def(6001, "ACCOUNT_ALIASES", 'S');
    public static final Definition<String> ACCOUNT_CODE = def(6002, "ACCOUNT_CODE", 'S');
    public static final Definition<String> ACCOUNT_ENTRY = def(6003, "ACCOUNT_ENTRY", 'S');
    public static final Definition<String> ACCOUNT_GROUP = def(6004, "ACCOUNT_GROUP", 'T');
    public static final Definition<String> ACCOUNT_ID = def(6005, "ACCOUNT_ID", 'S');
    public static final Definition<String> ACCOUNT_NAME = def(6006, "ACCOUNT_NAME", 'S');
    public static final Definition<String> ACCOUNT_NAMES = def(6007, "ACCOUNT_NAMES", 'S');
    public static final Definition<String> ACCOUNT_TAGS = def(6008, "ACCOUNT_TAGS", 'S');
    public static final Definition<String> ACCOUNT_TYPE = def(6009, "ACCOUNT_TYPE", 'S');
    public static final Definition<String> ACTION = def(6010, "ACTION", 'S');
    public static final Definition<Boolean> ADVANCED_PROMPT = def(6011, "ADVANCED_PROMPT", 'B');
    public static final Definition<String> AKAMAI_CHALLENGE = def(6012, "AKAMAI_CHALLENGE", 'S');
    public static final Definition<String> ALLOWED_FEATURES = def(6013, "ALLOWED_FEATURES", 'S');
    public static final Definition<String> AMOUNT = def(6014, "AMOUNT", 'S');
    public static final Definition<String> AMOUNT_DETAIL = def(6015, "AMOUNT_DETAIL", 'S');
    public static final Definition<String> ASK = def(6016, "ASK", 'S');
    public static final Definition<String> ASK_PRICE = def(6017, "ASK_PRICE", 'S');
    public static final Definition<String> ASK_SIZE = def(6018, "ASK_SIZE", 'S');
    public static final Definition<String> ASK_SIZE_TEXT = def(6019, "ASK_SIZE_TEXT", 'S');
    public static final Definition<String> ATTACHED_RULES = def(8082, "ATTACHED_RULES", 'S');
    public static final Definition<String> ATTRIBUTES = def(6020, "ATTRIBUTES", 'S');
    public static final Definition<String> AVG_COST = def(6021, "AVG_COST", 'S');
    public static final Definition<String> BASE_CURRENCY = def(6022, "BASE_CURRENCY", 'S');
    public static final Definition<String> BID = def(6023, "BID", 'S');
    public static final Definition<String> BID_PRICE = def(6024, "BID_PRICE", 'S');
    public static final Definition<String> BID_SIZE = def(6025, "BID_SIZE", 'S');
    public static final Definition<String> BID_SIZE_TEXT = def(6026, "BID_SIZE_TEXT", 'S');
    public static final Definition<String> CALL_STRIKES = def(6027, "CALL_STRIKES", 'S');
    public static final Definition<String> CATEGORY = def(6028, "CATEGORY", 'S');
    public static final Definition<String> CATEGORY_LABEL = def(6029, "CATEGORY_LABEL", 'S');
    public static final Definition<String> CHALLENGE_MESSAGE = def(6030, "CHALLENGE_MESSAGE", 'S');
    public static final Definition<Integer> CHALLENGE_NUMBER = def(6031, "CHALLENGE_NUMBER", 'I');
    public static final Definition<String> CHANGE = def(6032, "CHANGE", 'S');
    public static final Definition<String> CLOSE_TEXT = def(6033, "CLOSE_TEXT", 'S');
    public static final Definition<String> COMMENT = def(6034, "COMMENT", 'S');
    public static final Definition<String> COMPANY_NAME = def(6035, "COMPANY_NAME", 'S');
    public static final Definition<String> CONID = def(6036, "CONID", 'S');
    public static final Definition<String> CONIDEX = def(6037, "CONIDEX", 'S');
    public static final Definition<String> CONIDEX_OLD = def(6038, "CONIDEX_OLD", 'S');
    public static final Definition<String> CONIDS = def(6039, "CONIDS", 'S');
    public static final Definition<String> CONTRACT_EXPIRY = def(6040, "CONTRACT_EXPIRY", 'S');
    public static final Definition<String> CONTRACT_ID = def(6041, "CONTRACT_ID", 'S');
    public static final Definition<String> CONTRACT_KEY = def(6042, "CONTRACT_KEY", 'S');
    public static final Definition<String> CONTRACT_LIST = def(6043, "CONTRACT_LIST", 'S');
    public static final Definition<String> CURRENCY = def(15, "CURRENCY", 'S');
    public static final Definition<String> CURRENCY_CODE = def(6044, "CURRENCY_CODE", 'S');
    public static final Definition<String> CUSIP = def(6045, "CUSIP", 'S');
    public static final Definition<String> DEFAULT_SEARCH = def(6046, "DEFAULT_SEARCH", 'S');
    public static final Definition<String> DELTA = def(6047, "DELTA", 'S');
    public static final Definition<String> DESCRIPTION = def(6048, "DESCRIPTION", 'S');
    public static final Definition<String> DESCRIPTION1 = def(6049, "DESCRIPTION1", 'S');
    public static final Definition<String> DESCRIPTION2 = def(6050, "DESCRIPTION2", 'S');
    public static final Definition<Integer> DESIRED_AMOUNT = def(6051, "DESIRED_AMOUNT", 'I');
    public static final Definition<String> DISPLAY_NAME = def(6052, "DISPLAY_NAME", 'S');
    public static final Definition<String> DISPLAY_SIZE = def(6053, "DISPLAY_SIZE", 'S');
    public static final Definition<String> DISPLAY_VALUE = def(6054, "DISPLAY_VALUE", 'S');
    /** The ids of the fields a live order may still change (its key ids), a list (TagBase.LIST_SEPARATOR). */
    public static final Definition<String> EDITABLE_FIELDS = def(6282, "EDITABLE_FIELDS", 'S');
    public static final Definition<String> EQUITY = def(6055, "EQUITY", 'S');
    public static final Definition<String> ERROR = def(6056, "ERROR", 'S');
    public static final Definition<Integer> ERROR_CODE = def(6057, "ERROR_CODE", 'I');
    public static final Definition<String> ERROR_MESSAGE = def(6058, "ERROR_MESSAGE", 'S');
    public static final Definition<String> ERROR_TEXT = def(6059, "ERROR_TEXT", 'S');
    public static final Definition<String> EVENT = def(6060, "EVENT", 'S');
    public static final Definition<String> EXCHANGE = def(207, "EXCHANGE", 'S');
    public static final Definition<String> EXCHANGES = def(6061, "EXCHANGES", 'S');
    public static final Definition<String> EXPIRY = def(200, "EXPIRY", 'S');
    public static final Definition<Integer> EXPIRY_TYPE = def(6062, "EXPIRY_TYPE", 'I');
    public static final Definition<Integer> EXPIRY_TYPE_NEXT = def(6063, "EXPIRY_TYPE_NEXT", 'I');
    public static final Definition<String> EXTRA_FILTER = def(6064, "EXTRA_FILTER", 'S');
    public static final Definition<Integer> FEATURE_CODE = def(6065, "FEATURE_CODE", 'I');
    public static final Definition<String> FILTER_SPEC = def(6066, "FILTER_SPEC", 'S');
    public static final Definition<String> FIRST_GROUPS = def(6067, "FIRST_GROUPS", 'S');
    public static final Definition<Long> FLAGS = def(6068, "FLAGS", 'L');
    public static final Definition<String> FORMAT_KEY = def(6069, "FORMAT_KEY", 'S');
    public static final Definition<String> FORMAT_SOURCE = def(6070, "FORMAT_SOURCE", 'S');
    public static final Definition<String> FREQUENCY = def(6071, "FREQUENCY", 'S');
    public static final Definition<String> GAMMA = def(6072, "GAMMA", 'S');
    public static final Definition<String> GROUP = def(6073, "GROUP", 'S');
    public static final Definition<String> GROUP_LABEL = def(6074, "GROUP_LABEL", 'S');
    public static final Definition<String> GROUP_RESULT = def(6075, "GROUP_RESULT", 'S');
    public static final Definition<String> GROUP_TYPE = def(6076, "GROUP_TYPE", 'S');
    public static final Definition<String> HEADER = def(6077, "HEADER", 'S');
    public static final Definition<Double> HIDE_SIZE = def(6078, "HIDE_SIZE", 'D');
    public static final Definition<String> HIGH_TEXT = def(6079, "HIGH_TEXT", 'S');
    public static final Definition<String> IDENTIFIER = def(6080, "IDENTIFIER", 'S');
    public static final Definition<Boolean> IGNORED_FLAG = def(6081, "IGNORED_FLAG", 'B');
    public static final Definition<Double> IMPLIED_VOLATILITY = def(6082, "IMPLIED_VOLATILITY", 'D');
    public static final Definition<String> INTERVAL = def(6083, "INTERVAL", 'S');
    public static final Definition<String> ISIN = def(6084, "ISIN", 'S');
    public static final Definition<String> ISSUER = def(6085, "ISSUER", 'S');
    public static final Definition<String> ISSUER_SPEC = def(6086, "ISSUER_SPEC", 'S');
    public static final Definition<String> ITEM = def(6087, "ITEM", 'S');
    public static final Definition<String> JSON_DATA = def(6088, "JSON_DATA", 'S');
    public static final Definition<String> KEY = def(6089, "KEY", 'S');
    public static final Definition<String> KSRING = def(6090, "KSRING", 'S');
    public static final Definition<String> KSRING_BASE24 = def(6091, "KSRING_BASE24", 'S');
    public static final Definition<String> LAST = def(6092, "LAST", 'S');
    public static final Definition<String> LAST_PRICE = def(6093, "LAST_PRICE", 'S');
    public static final Definition<String> LAST_SIZE = def(6094, "LAST_SIZE", 'S');
    public static final Definition<String> LAST_TRADE_TIME = def(6095, "LAST_TRADE_TIME", 'S');
    public static final Definition<String> LEG2_PRIMARY_EXCHANGE = def(6096, "LEG2_PRIMARY_EXCHANGE", 'S');
    public static final Definition<String> LEG2_SYMBOL = def(6097, "LEG2_SYMBOL", 'S');
    public static final Definition<String> LEGACY_TEXT = def(6098, "LEGACY_TEXT", 'S');
    public static final Definition<String> LEG_CONIDEX = def(6099, "LEG_CONIDEX", 'S');
    public static final Definition<String> LEG_EXPIRY = def(6100, "LEG_EXPIRY", 'S');
    public static final Definition<String> LEG_ID = def(6101, "LEG_ID", 'S');
    public static final Definition<String> LEG_MULTIPLIER = def(6102, "LEG_MULTIPLIER", 'S');
    public static final Definition<String> LEG_RIGHT = def(6103, "LEG_RIGHT", 'S');
    public static final Definition<String> LEG_STRIKE = def(6104, "LEG_STRIKE", 'S');
    public static final Definition<Double> LIMIT_PRICE = def(6105, "LIMIT_PRICE", 'D');
    public static final Definition<String> LIQUID_HOURS = def(6106, "LIQUID_HOURS", 'S');
    public static final Definition<String> LISTING_EXCHANGE = def(6107, "LISTING_EXCHANGE", 'S');
    public static final Definition<String> LOCAL_SYMBOL = def(6108, "LOCAL_SYMBOL", 'S');
    public static final Definition<String> LOCATION = def(6109, "LOCATION", 'S');
    public static final Definition<Boolean> LOGGED_IN = def(6110, "LOGGED_IN", 'B');
    public static final Definition<String> LOGIN_PARAMS = def(6111, "LOGIN_PARAMS", 'S');
    public static final Definition<String> LOGIN_TOKEN = def(6112, "LOGIN_TOKEN", 'S');
    public static final Definition<String> LOW_TEXT = def(6113, "LOW_TEXT", 'S');
    public static final Definition<String> MAINTENANCE = def(6114, "MAINTENANCE", 'S');
    public static final Definition<String> MARGIN = def(6115, "MARGIN", 'S');
    public static final Definition<String> MARKET_DATA_AVAILABILITY = def(6116, "MARKET_DATA_AVAILABILITY", 'S');
    public static final Definition<String> MARKET_NAME = def(6117, "MARKET_NAME", 'S');
    public static final Definition<String> MARKET_VALUE = def(6118, "MARKET_VALUE", 'S');
    public static final Definition<String> MASS_RESULT = def(6119, "MASS_RESULT", 'S');
    public static final Definition<Boolean> MATCH_FLAG = def(6120, "MATCH_FLAG", 'B');
    public static final Definition<String> MESSAGE_ID = def(6121, "MESSAGE_ID", 'S');
    public static final Definition<Integer> MIN_SIZE = def(6122, "MIN_SIZE", 'I');
    public static final Definition<String> MIN_TICK = def(6123, "MIN_TICK", 'S');
    public static final Definition<String> MKT_DATA_AVAILABILITY = def(6124, "MKT_DATA_AVAILABILITY", 'S');
    public static final Definition<String> MULTIPLIER = def(231, "MULTIPLIER", 'S');
    public static final Definition<String> NAME = def(6125, "NAME", 'S');
    public static final Definition<String> NOTE = def(6126, "NOTE", 'S');
    public static final Definition<String> NOTES = def(6127, "NOTES", 'S');
    public static final Definition<String> OPEN_INTEREST = def(6128, "OPEN_INTEREST", 'S');
    public static final Definition<String> OPEN_TEXT = def(6129, "OPEN_TEXT", 'S');
    public static final Definition<String> OPTION1 = def(6130, "OPTION1", 'S');
    public static final Definition<String> OPTION2 = def(6131, "OPTION2", 'S');
    public static final Definition<String> OPTION3 = def(6132, "OPTION3", 'S');
    public static final Definition<String> OPTION4 = def(6133, "OPTION4", 'S');
    public static final Definition<String> OPTION5 = def(6134, "OPTION5", 'S');
    public static final Definition<String> OPTION6 = def(6135, "OPTION6", 'S');
    public static final Definition<String> OPTION7 = def(6136, "OPTION7", 'S');
    public static final Definition<String> OPTIONS = def(6137, "OPTIONS", 'S');
    public static final Definition<String> OPT_ACCOUNTS = def(6138, "OPT_ACCOUNTS", 'S');
    public static final Definition<Number> ORDER_SIZE = def(6139, "ORDER_SIZE", 'F');
    public static final Definition<String> ORDER_TYPE = def(40, "ORDER_TYPE", 'S');
    public static final Definition<String> ORDER_TYPES = def(6140, "ORDER_TYPES", 'S');
    public static final Definition<String> ORDER_TYPE_LIST = def(6141, "ORDER_TYPE_LIST", 'S');
    public static final Definition<Integer> PARAM_FLAG = def(6142, "PARAM_FLAG", 'I');
    public static final Definition<String> PARAM_KEY = def(6143, "PARAM_KEY", 'S');
    public static final Definition<String> PARAM_VALUE = def(6144, "PARAM_VALUE", 'S');
    public static final Definition<String> PAYLOAD = def(6145, "PAYLOAD", 'S');
    public static final Definition<String> PERFORMANCE_BENCHMARK = def(6146, "PERFORMANCE_BENCHMARK", 'S');
    public static final Definition<Integer> POSITION_COUNT = def(6147, "POSITION_COUNT", 'I');
    public static final Definition<Integer> PREVIEW = def(6148, "PREVIEW", 'I');
    public static final Definition<Integer> PRICE_DISPLAY_RULE = def(6149, "PRICE_DISPLAY_RULE", 'I');
    public static final Definition<String> PRICE_DISPLAY_VALUE = def(6150, "PRICE_DISPLAY_VALUE", 'S');
    public static final Definition<String> PRICE_INCREMENT = def(6151, "PRICE_INCREMENT", 'S');
    public static final Definition<String> PRICE_INCREMENT_LABELS = def(6152, "PRICE_INCREMENT_LABELS", 'S');
    public static final Definition<String> PRICE_INCREMENT_VALUES = def(6153, "PRICE_INCREMENT_VALUES", 'S');
    public static final Definition<Double> PRICE_VALUE = def(6154, "PRICE_VALUE", 'D');
    public static final Definition<String> PRIMARY_EXCHANGE = def(6155, "PRIMARY_EXCHANGE", 'S');
    public static final Definition<String> PRIMARY_KEY = def(6156, "PRIMARY_KEY", 'S');
    public static final Definition<String> PUT_STRIKES = def(6157, "PUT_STRIKES", 'S');
    public static final Definition<Integer> QUANTITY = def(38, "QUANTITY", 'I');
    public static final Definition<String> QUOTE_TEXT = def(6158, "QUOTE_TEXT", 'S');
    public static final Definition<Integer> RANK = def(6159, "RANK", 'I');
    public static final Definition<String> REALIZED_PNL = def(6160, "REALIZED_PNL", 'S');
    public static final Definition<Boolean> REDIRECT = def(6161, "REDIRECT", 'B');
    public static final Definition<String> REGION_HINT = def(6162, "REGION_HINT", 'S');
    public static final Definition<String> REQUEST_ID = def(6163, "REQUEST_ID", 'S');
    public static final Definition<String> REQUEST_PRIMARY_EXCHANGE = def(6164, "REQUEST_PRIMARY_EXCHANGE", 'S');
    public static final Definition<String> REQUEST_TYPE = def(6165, "REQUEST_TYPE", 'S');
    public static final Definition<Integer> REQUIRED_MULTIPLE = def(6166, "REQUIRED_MULTIPLE", 'I');
    public static final Definition<String> RESEARCH_RESULT = def(6167, "RESEARCH_RESULT", 'S');
    public static final Definition<Integer> RETURN_EXPIRED = def(6168, "RETURN_EXPIRED", 'I');
    public static final Definition<String> RIGHT = def(201, "RIGHT", 'S');
    public static final Definition<Integer> RULE_ID = def(6169, "RULE_ID", 'I');
    public static final Definition<String> SEARCH_SCOPE = def(6170, "SEARCH_SCOPE", 'S');
    public static final Definition<String> SEARCH_SYMBOL = def(6171, "SEARCH_SYMBOL", 'S');
    public static final Definition<String> SECOND_GROUPS = def(6172, "SECOND_GROUPS", 'S');
    public static final Definition<String> SECURE_FLAG = def(6173, "SECURE_FLAG", 'S');
    public static final Definition<String> SECURITY_TYPE = def(6174, "SECURITY_TYPE", 'S');
    public static final Definition<String> SEC_FILTER = def(6175, "SEC_FILTER", 'S');
    public static final Definition<String> SEC_TYPE = def(167, "SEC_TYPE", 'S');
    public static final Definition<String> SEC_TYPES = def(6176, "SEC_TYPES", 'T');
    public static final Definition<String> SELECTED_IDS = def(6177, "SELECTED_IDS", 'S');
    public static final Definition<Long> SEQUENCE = def(6178, "SEQUENCE", 'L');
    public static final Definition<String> SERVER_ID = def(6179, "SERVER_ID", 'S');
    public static final Definition<String> SERVER_KEY = def(6180, "SERVER_KEY", 'S');
    public static final Definition<String> SESSION_INFO = def(6181, "SESSION_INFO", 'S');
    public static final Definition<String> SESSION_TOKEN = def(6182, "SESSION_TOKEN", 'S');
    public static final Definition<String> SETTLEMENT = def(6183, "SETTLEMENT", 'S');
    public static final Definition<String> SIDE = def(54, "SIDE", 'S');
    public static final Definition<Integer> SIZE_INCREMENT = def(6184, "SIZE_INCREMENT", 'I');
    public static final Definition<String> SOURCE_ID = def(6185, "SOURCE_ID", 'S');
    public static final Definition<Boolean> STATUS = def(6186, "STATUS", 'B');
    public static final Definition<Integer> STATUS_CODE = def(6187, "STATUS_CODE", 'I');
    public static final Definition<String> STATUS_TEXT = def(6188, "STATUS_TEXT", 'S');
    public static final Definition<Integer> STATUS_TYPE = def(6189, "STATUS_TYPE", 'I');
    public static final Definition<Double> STOP_PRICE = def(6190, "STOP_PRICE", 'D');
    public static final Definition<String> STRIKE = def(6191, "STRIKE", 'S');
    public static final Definition<String> STRIKE_PRICE = def(202, "STRIKE_PRICE", 'S');
    public static final Definition<String> STRIKE_TEXT = def(6192, "STRIKE_TEXT", 'S');
    public static final Definition<String> SUBCATEGORY = def(6193, "SUBCATEGORY", 'S');
    public static final Definition<String> SUBTITLE = def(6194, "SUBTITLE", 'S');
    public static final Definition<String> SUB_TYPE = def(6195, "SUB_TYPE", 'S');
    public static final Definition<Boolean> SUCCESS = def(6196, "SUCCESS", 'B');
    public static final Definition<String> SUMMARY = def(6197, "SUMMARY", 'S');
    public static final Definition<String> SYMBOL = def(55, "SYMBOL", 'S');
    public static final Definition<String> SYMBOLS = def(6198, "SYMBOLS", 'S');
    public static final Definition<String> TAGGED_WARNING = def(6199, "TAGGED_WARNING", 'S');
    public static final Definition<String> TEXT = def(58, "TEXT", 'S');
    public static final Definition<String> THETA = def(6200, "THETA", 'S');
    public static final Definition<String> THIRD_GROUPS = def(6201, "THIRD_GROUPS", 'S');
    public static final Definition<Long> TIME = def(6202, "TIME", 'L');
    public static final Definition<String> TIMESTAMP = def(6203, "TIMESTAMP", 'S');
    public static final Definition<String> TIMEZONE_GROUP = def(6204, "TIMEZONE_GROUP", 'S');
    public static final Definition<String> TIME_IN_FORCE = def(59, "TIME_IN_FORCE", 'S');
    public static final Definition<String> TIME_VALUE = def(6205, "TIME_VALUE", 'S');
    public static final Definition<String> TITLE = def(6206, "TITLE", 'S');
    public static final Definition<String> TOTAL_COST = def(6207, "TOTAL_COST", 'S');
    public static final Definition<String> TRADING_CLASS = def(6208, "TRADING_CLASS", 'S');
    public static final Definition<String> TRADING_HOURS = def(6209, "TRADING_HOURS", 'S');
    public static final Definition<String> TYPE = def(6210, "TYPE", 'S');
    public static final Definition<Integer> TYPE_ID = def(6211, "TYPE_ID", 'I');
    public static final Definition<String> UNDERLYING = def(6212, "UNDERLYING", 'S');
    public static final Definition<String> UNDERLYING_SYMBOL = def(6213, "UNDERLYING_SYMBOL", 'S');
    public static final Definition<String> UNREALIZED_PNL = def(6214, "UNREALIZED_PNL", 'S');
    public static final Definition<String> VALID_EXCHANGES = def(6215, "VALID_EXCHANGES", 'S');
    public static final Definition<String> VEGA = def(6216, "VEGA", 'S');
    public static final Definition<String> VOLUME = def(6217, "VOLUME", 'S');
    public static final Definition<String> VOLUME_TEXT = def(6218, "VOLUME_TEXT", 'S');
    public static final Definition<String> WARNING = def(6219, "WARNING", 'S');
    public static final Definition<Boolean> WITH_VALUE = def(6220, "WITH_VALUE", 'B');

    // fields of the login request and reply
    public static final Definition<String> account = def(6221, "account", 'S');
    public static final Definition<String> accountName = def(6222, "accountName", 'S');
    public static final Definition<Boolean> accountUpdate = def(6223, "accountUpdate", 'B');
    public static final Definition<String> appKey = def(6224, "appKey", 'S');
    public static final Definition<String> appName = def(6225, "appName", 'S');
    public static final Definition<String> appStateId = def(6226, "appStateId", 'S');
    public static final Definition<String> authData = def(6227, "authData", 'S');
    public static final Definition<String> authToken = def(6228, "authToken", 'S');
    public static final Definition<String> authTokenAlt = def(6229, "authTokenAlt", 'S');
    public static final Definition<Integer> authType = def(6230, "authType", 'I');
    public static final Definition<String> brokerCode = def(6231, "brokerCode", 'S');
    public static final Definition<String> clientId = def(6232, "clientId", 'S');
    public static final Definition<String> clientIp = def(6233, "clientIp", 'S');
    public static final Definition<String> clientKey = def(6234, "clientKey", 'S');
    public static final Definition<String> clientName = def(6235, "clientName", 'S');
    public static final Definition<String> clientSecret = def(6236, "clientSecret", 'S');
    public static final Definition<String> company = def(6237, "company", 'S');
    public static final Definition<Integer> competingState = def(6238, "competingState", 'I');
    public static final Definition<Integer> competingStateCode = def(6239, "competingStateCode", 'I');
    public static final Definition<String> demoFlag = def(6240, "demoFlag", 'S');
    public static final Definition<Boolean> devBuildFlag = def(6241, "devBuildFlag", 'B');
    public static final Definition<String> emptyField = def(6242, "emptyField", 'S');
    public static final Definition<String> encryption = def(6243, "encryption", 'S');
    public static final Definition<Integer> errorCode = def(6244, "errorCode", 'I');
    public static final Definition<String> extraInfo = def(6245, "extraInfo", 'S');
    public static final Definition<String> extraToken = def(6246, "extraToken", 'S');
    public static final Definition<String> failureText = def(6247, "failureText", 'S');
    public static final Definition<Boolean> flag = def(6248, "flag", 'B');
    public static final Definition<Boolean> hasReasonText = def(6249, "hasReasonText", 'B');
    public static final Definition<String> host = def(6250, "host", 'S');
    public static final Definition<Integer> loginType = def(6251, "loginType", 'I');
    public static final Definition<String> options = def(6252, "options", 'S');
    public static final Definition<Boolean> paperTrading = def(6253, "paperTrading", 'B');
    public static final Definition<String> password = def(6254, "password", 'S');
    public static final Definition<String> passwordAlt = def(6255, "passwordAlt", 'S');
    public static final Definition<String> pendingId = def(6256, "pendingId", 'S');
    public static final Definition<String> placeholder = def(6257, "placeholder", 'S');
    public static final Definition<String> qualifiedUser = def(6258, "qualifiedUser", 'S');
    public static final Definition<String> rawValue = def(6259, "rawValue", 'S');
    public static final Definition<String> rawValueAlt = def(6260, "rawValueAlt", 'S');
    public static final Definition<Integer> readOnlyMode = def(6261, "readOnlyMode", 'I');
    public static final Definition<String> reasonText = def(6262, "reasonText", 'S');
    public static final Definition<String> redirectHost = def(6263, "redirectHost", 'S');
    public static final Definition<String> requestId = def(6264, "requestId", 'S');
    public static final Definition<String> responseText = def(6265, "responseText", 'S');
    public static final Definition<Integer> retryCount = def(6266, "retryCount", 'I');
    public static final Definition<Boolean> sendFlag = def(6267, "sendFlag", 'B');
    public static final Definition<String> serverName = def(6268, "serverName", 'S');
    public static final Definition<Boolean> sessionFlag = def(6269, "sessionFlag", 'B');
    public static final Definition<String> sessionId = def(6270, "sessionId", 'S');
    public static final Definition<String> sessionKey = def(6271, "sessionKey", 'S');
    public static final Definition<Long> sessionType = def(6272, "sessionType", 'L');
    public static final Definition<String> stateName = def(6273, "stateName", 'S');
    public static final Definition<String> stats = def(6274, "stats", 'S');
    public static final Definition<Integer> timeout = def(6275, "timeout", 'I');
    public static final Definition<Long> timestamp = def(6276, "timestamp", 'L');
    public static final Definition<String> token = def(6277, "token", 'S');
    public static final Definition<String> userName = def(6278, "userName", 'S');
    public static final Definition<String> username = def(6279, "username", 'S');
    public static final Definition<String> valueList = def(6280, "valueList", 'S');
    public static final Definition<Integer> version = def(6281, "version", 'I');

    /** Fields whose values are masked when a received message is logged. */
    public static final Definition[] MASKED_FIELD = {password, passwordAlt, clientSecret, sessionKey, token, authData,
        LOGIN_TOKEN, SESSION_TOKEN, SERVER_KEY, KSRING, KSRING_BASE24};
}
